/*
 * Draws precipitation for a location on the map, plus a range image around it. refresh updates the
 * visibility of existing layers, then queues an asynchronous SplashRequest. Its success callback
 * picks the precipitation frame matching the current time and shows it either as a URL tile layer
 * or as a single ground image. It then places the range overlay and the location marker through
 * FlashMarkers. The map and FlashMarkers are injected with setMap and setFlashMarkers; while map
 * is null, no overlay is created.
 */
package app.map.weather

import android.graphics.Bitmap
import androidx.fragment.app.FragmentActivity
import app.map.BaseMapFragment
import app.weather.WeatherUnits
import app.weather.WeatherUnits.DistanceUnit
import com.android.volley.VolleyError
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.UrlTileProvider
import com.jaldavia.app.ZoomOverlayTileProvider
import com.jaldavia.app.api.SplashRequest
import com.jaldavia.app.api.volley.GlobalRequestQueue
import com.jaldavia.app.location.JaldaViaLocation
import com.jaldavia.app.model.Splash
import maps.MapController
import maps.MapGroundOverlay
import maps.MapGroundOverlayOptions
import maps.MapTileOverlay
import maps.MapTileOverlayOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min
import nl.weerplaza.app.R

internal class PrecipOverlay(
    private val activity: FragmentActivity,
    private val googleMapsFragment: BaseMapFragment,
) {
    private var map: MapController? = null
    private var flashMarkers: FlashMarkers? = null
    /**
     * URL template from the last splash response, read by the tile provider on each tile request.
     */
    private var endpoint: String? = null
    private var tileOverlay: MapTileOverlay? = null
    private var radarOverlay: MapGroundOverlay? = null
    private var rangeCircle: MapGroundOverlay? = null
    /**
     * Distance unit the range image was built for; a change forces the image to be rebuilt.
     */
    private var unitSystem: DistanceUnit? = null

    fun setMap(map: MapController?) {
        this.map = map
    }

    fun setFlashMarkers(flashMarkers: FlashMarkers?) {
        this.flashMarkers = flashMarkers
    }

    /**
     * Shows the range image only below zoom 10; for example, it is hidden at zoom 12 and visible
     * at zoom 8.
     */
    fun updateRangeVisibility() {
        if (map == null) {
            return
        }
        if (rangeCircle != null) {
            rangeCircle!!.setVisible(map!!.cameraPosition.zoom < 10.0f)
        }
    }

    /**
     * Visibility is applied to existing layers at once: the ground image needs both showRadar and
     * showRange, and the tile layer needs showRange without showRadar. Clearing the tile cache
     * makes the tile layer fetch its tiles again. A null location stops here, so no request is
     * sent and no range is drawn.
     */
    fun refresh(
        location: JaldaViaLocation?,
        showImage: Boolean,
        showRadar: Boolean,
        showRange: Boolean,
    ) {
        if (radarOverlay != null) {
            radarOverlay!!.setVisible(showRadar && showRange)
        }
        if (tileOverlay != null) {
            tileOverlay!!.clearTileCache()
            tileOverlay!!.setVisible(!showRadar && showRange)
        }
        if (location == null) {
            return
        }
        val request: SplashRequest = SplashRequest(
            location,
            showRadar,
            { response: Splash ->
                onSplashLoaded(
                    this,
                    showRadar,
                    showRange,
                    showImage,
                    location,
                    response
                )
            },
            { error: VolleyError? ->
                onSplashError(
                    this,
                    location,
                    error
                )
            })
        // The callbacks run later, and the layers they build replace the current ones only when
        // the response arrives.
        GlobalRequestQueue.get().add(request)
    }

    /**
     * showRadar selects which layer is toggled: the ground image when true, the tile layer
     * otherwise.
     */
    fun setRadarVisible(visible: Boolean, showRadar: Boolean) {
        if (showRadar) {
            if (radarOverlay != null) {
                radarOverlay!!.setVisible(visible)
            }
        } else if (tileOverlay != null) {
            tileOverlay!!.clearTileCache()
            tileOverlay!!.setVisible(visible)
        }
    }

    private fun updateRange(location: LatLng) {
        // Identity check on the current unit. When it differs, the old image is dropped so it is
        // recreated below with the km or miles drawable.
        if (WeatherUnits.distanceUnit !== unitSystem) {
            if (rangeCircle != null) {
                rangeCircle!!.remove()
                rangeCircle = null
            }
        }
        unitSystem = WeatherUnits.distanceUnit
        flashMarkers?.updateLocation(location)
        val boundsAround: LatLngBounds = boundsAround(location)
        // An existing image is only moved to the new bounds and keeps its drawable.
        if (rangeCircle != null) {
            rangeCircle!!.setPositionFromBounds(boundsAround)
            return
        }
        rangeCircle = if (map != null) map!!.addGroundOverlay(
            MapGroundOverlayOptions().image(
                BitmapDescriptorFactory.fromResource(
                    if (WeatherUnits.distanceUnit === DistanceUnit.METERS) R.drawable.range_radius_km else R.drawable.range_radius_miles
                )
            )
                .positionFromBounds(boundsAround).anchor(0.0f, 1.0f)
        ) else null
        // Z index 5 keeps the range image above the precipitation layers at 1.
        if (rangeCircle != null) {
            rangeCircle!!.setZIndex(5.0f)
        }
    }

    /**
     * Builds a box around the location in metres and converts it to degrees. The half width is
     * 1.25 × 50 000 = 62 500 m, so the latitude span is 62 500 / 6 378 137 rad, about 0.561°. The
     * longitude span is divided by cos(latitude), so at 52° N it is about 0.561 / 0.616, roughly
     * 0.912°.
     */
    private fun boundsAround(location: LatLng): LatLngBounds {
        val expectedRatio: Double = 1.25
        val distanceInMetres: Long = 50000
        val halfWidthInMetres: Double = expectedRatio * distanceInMetres
        val earthRadius: Double = 6378137.0
        val deltaLngRadians: Double = halfWidthInMetres / (earthRadius * cos(PI * location.latitude / 180.0))
        val deltaLat: Double = halfWidthInMetres / earthRadius * 180.0 / PI
        val deltaLng: Double = deltaLngRadians * 180.0 / PI
        return LatLngBounds(
            LatLng(location.latitude - deltaLat, location.longitude - deltaLng),
            LatLng(location.latitude + deltaLat, location.longitude + deltaLng)
        )
    }

    /**
     * Requires a non-null bitmap. Any previous ground image is removed first, and the new one
     * spans the fragment's southWest to northEast bounds at z index 1, below the range image.
     */
    private fun drawRadar(bitmap: Bitmap?, showRadar: Boolean) {
        val descriptor: BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap!!)
        if (radarOverlay != null) {
            radarOverlay!!.remove()
        }
        radarOverlay = if (map != null) map!!.addGroundOverlay(
            MapGroundOverlayOptions().image(descriptor).anchor(0.0f, 1.0f)
                .positionFromBounds(LatLngBounds(googleMapsFragment.southWest, googleMapsFragment.northEast))
        ) else null
        if (radarOverlay != null) {
            radarOverlay!!.setZIndex(1.0f)
        }
        if (radarOverlay != null) {
            radarOverlay!!.setVisible(showRadar)
        }
    }

    /**
     * Does nothing once the activity is finishing, or when the frame has no layerNameHD. A .gif
     * URL is loaded as a GIF and only its first frame is drawn; any other URL is loaded as a plain
     * bitmap. drawRadar runs when Glide delivers the image.
     */
    private fun loadLayerImage(splash: Splash, showRadar: Boolean) {
        if (activity.isFinishing) {
            return
        }
        val precipIndex: Int = currentPrecipIndex(splash)
        val url: String = splash.precip[precipIndex].layerNameHD ?: return
        if (url.endsWith(".gif")) {
            Glide.with(activity).load(url).asGif()
                .into(object : SimpleTarget<GifDrawable?>() {
                    override fun onResourceReady(resource: GifDrawable?, glideAnimation: GlideAnimation<in GifDrawable?>?) {
                        drawRadar(resource?.getFirstFrame(), showRadar)
                    }
                })
        } else {
            Glide.with(activity).load(url).asBitmap()
                .into(object : SimpleTarget<Bitmap?>() {
                    public override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap?>?) {
                        drawRadar(resource, showRadar)
                    }
                })
        }
    }

    /**
     * Uses the same time-matched frame as loadLayerImage but reads its layerName; without one, no
     * tile layer is built.
     */
    private fun loadTileLayer(splash: Splash, showRadar: Boolean) {
        val precipIndex: Int = currentPrecipIndex(splash)
        val layerName: String = splash.precip[precipIndex].layerName ?: return
        val overlayTileProvider: ZoomOverlayTileProvider =
            ZoomOverlayTileProvider(object : UrlTileProvider(256, 256) {
                @Synchronized
                override fun getTileUrl(x: Int, y: Int, zoom: Int): URL {
                    // Substitutes the layer and tile coordinates into the stored template; for
                    // example, {t}/{z}/{x}/{y} with layer p1, zoom 7, x 65 and y 42 becomes
                    // p1/7/65/42. endpoint is read at request time, so a later response changes
                    // this provider's URLs too.
                    val tileUrl: String? =
                        endpoint?.replace("{t}", layerName)
                            ?.replace("{z}", zoom.toString())
                            ?.replace("{x}", x.toString())?.replace("{y}", y.toString())
                    try {
                        // A string that does not form a valid URL surfaces as an AssertionError
                        // instead of a checked exception.
                        return URL(tileUrl)
                    } catch (e: MalformedURLException) {
                        throw AssertionError(e)
                    }
                }
            }, googleMapsFragment)

        // The previous tile layer is removed before the new one is added, so only one stays on the
        // map.
        if (tileOverlay != null) {
            tileOverlay!!.remove()
        }
        tileOverlay = if (map != null) map!!.addTileOverlay(MapTileOverlayOptions().tileProvider(overlayTileProvider)) else null
        if (tileOverlay != null) {
            tileOverlay!!.setVisible(showRadar)
        }
        if (tileOverlay != null) {
            tileOverlay!!.setZIndex(1.0f)
        }
    }

    private companion object {
        /**
         * Counts entries dated at or before now and clamps the count to the last index. With five
         * entries, three of them past, it returns 3, which is the first upcoming entry when the
         * list is in time order. With all five past it returns 4, and with none past it returns 0.
         * Entries without a date are not counted.
         */
        fun currentPrecipIndex(splash: Splash): Int {
            var index: Int = 0
            val now: Long = System.currentTimeMillis()
            val precip = splash.precip
            for (entry: Splash.Precip in precip) {
                val date: Date? = entry.getDateTime()
                if (date != null && date.time <= now) {
                    index++
                }
            }
            return min(splash.precip.size - 1, index)
        }

        fun onSplashLoaded(
            overlay: PrecipOverlay,
            showRadar: Boolean,
            showRange: Boolean,
            showImage: Boolean,
            location: JaldaViaLocation,
            response: Splash,
        ) {
            // A missing or empty list returns before anything is drawn, so currentPrecipIndex is
            // never called on an empty list and no range is placed.
            if (response.precip == null || response.precip.size == 0) {
                return
            }

            // Stored before loadTileLayer, so the new tile provider reads this response's
            // template.
            overlay.endpoint = response.metadata.endpoint
            // The second argument passed here is showRange, so a new layer's starting visibility
            // follows showRange, while the layer type follows showRadar.
            if (!showRadar) {
                overlay.loadTileLayer(response, showRange)
            } else {
                overlay.loadLayerImage(response, showRange)
            }

            val loc: LatLng
            // The range is centred on the request location when showImage is set, and otherwise on
            // the coordinates in the response summary.
            if (showImage) {
                loc = location.toLatLng()
            } else {
                loc = LatLng(response.summary.lat.toDouble(), response.summary.lon.toDouble())
            }
            overlay.updateRange(loc)
        }

        /**
         * On failure only the range and the location marker are updated, at the request location;
         * the precipitation layers stay as they were.
         */
        fun onSplashError(overlay: PrecipOverlay, location: JaldaViaLocation, error: VolleyError?) {
            overlay.updateRange(location.toLatLng())
        }
    }
}
