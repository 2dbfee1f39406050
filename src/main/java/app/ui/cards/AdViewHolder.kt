/*
 * Wraps an ad in a feed cell whose container stays hidden until the ad loads. The factory builds a
 * full-width, wrap-height frame, and the constructor inflates the ad into it at once, using a
 * request built from the target zone, location and weather data. The listener then shows the frame
 * when the ad loads. Bind does no work, so a recycled holder keeps the ad it was built with.
 */
package app.ui.cards

import android.content.Context
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.weather.feed.ComposeSpacing
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder
import com.google.android.gms.ads.AdListener
import com.jaldavia.app.ads.Ads
import com.jaldavia.app.model.LocationData

class AdViewHolder(itemView: FrameLayout, parent: ViewGroup?, context: Context, zone: Int, tag: Any, targetZone: Ads.TargetZone, locationData: LocationData, weatherData: Map<String, String>) : ItemViewHolder<HomeItem.MarkerItem>(itemView) {
    internal class AdVisibilityListener(private val layout: FrameLayout) : AdListener() {
        override fun onAdLoaded() {
            layout.visibility = View.VISIBLE
        }

    }

    companion object AdViewHolderFactory {
        public fun create(context: Context, parent: ViewGroup?, zone: Int, tag: Any, targetZone: Ads.TargetZone, locationData: LocationData, weatherData: Map<String, String>): AdViewHolder {
            val layout: FrameLayout = FrameLayout(context)
            layout.setLayoutParams(FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            return AdViewHolder(layout, parent, context, zone, tag, targetZone, locationData, weatherData)
        }
    }

    init {
        // Converts the ad spacing from dp to pixels and truncates the result; at density 2.0, 8 dp
        // gives 16 px.
        val spacing: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ComposeSpacing.adSpacing(), context.getResources().displayMetrics).toInt()
        itemView.setVisibility(View.GONE)
        // The zone resource id is resolved to a string for the ad, and the spacing goes only into
        // the Rect's last value.
        itemView.addView(Ads.inflateAdView(context, Ads.createAdRequestWithoutContentUrl(context, targetZone, locationData, weatherData), parent, context.getString(zone), tag, AdVisibilityListener(itemView), Rect(0, 0, 0, spacing)))
    }

    override fun bind(item: HomeItem.MarkerItem) {
    }
}
