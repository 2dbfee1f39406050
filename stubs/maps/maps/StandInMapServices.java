package maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.IBinder;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PinConfig;
import com.google.android.gms.maps.model.VisibleRegion;

import com.jaldavia.app.api.volley.OkHttpStack;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Stand-in for the parts of Play services the map library calls into: on a device Play services
 * installs the delegates behind {@link CameraUpdateFactory} and {@link BitmapDescriptorFactory}
 * (without them both throw) and builds each {@link Projection}. Here a camera update carries a
 * {@link CameraChange} the stand-in map applies, a bitmap descriptor carries what it was made from
 * (a resource id, a bitmap, a path...), and a projection is Web Mercator around the camera. The
 * delegate hooks ({@code zza}) and the obfuscated method names are those of play-services-maps
 * 19.2.0.
 */
final class StandInMapServices {
	private static boolean installed;

	private StandInMapServices() {
	}

	static synchronized void install() {
		if (installed) return;
		installed = true;
		CameraUpdateFactory.zza(new CameraUpdates());
		BitmapDescriptorFactory.zza(new BitmapDescriptors());
		routeTileUrls();
	}

	/**
	 * The app's {@code UrlTileProvider}s open their https URLs themselves (java.net, not the app's
	 * OkHttp stack): like {@code OkHttpStack}, hosts under ".example" are asked of the stand-in
	 * server where {@code weather.hosts} is set; other https URLs open as before. A JVM takes one
	 * such factory, so a later map (another Robolectric sandbox) finds it in place.
	 */
	private static void routeTileUrls() {
		try {
			java.lang.reflect.Field field = URL.class.getDeclaredField("handler");
			field.setAccessible(true);
			URLStreamHandler https = (URLStreamHandler) field.get(new URL("https://tiles.example/"));
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				@Override
				protected URLConnection openConnection(URL url) throws IOException {
					URL target = OkHttpStack.pointAtStandIn(url);
					return target != url ? target.openConnection() : new URL(null, url.toExternalForm(), https).openConnection();
				}
			});
		} catch (ReflectiveOperationException | IOException | RuntimeException | Error e) {
			// already set by an earlier sandbox in this JVM, or java.net not open to reflection
		}
	}

	/** What a camera update does to the camera of a map of the given size in pixels. */
	interface CameraChange {
		CameraPosition apply(CameraPosition current, int width, int height, float density);
	}

	static Projection projection(CameraPosition camera, int width, int height, float density) {
		try {
			Constructor<Projection> constructor = Projection.class.getDeclaredConstructor(IProjectionDelegate.class);
			constructor.setAccessible(true);
			return constructor.newInstance(new Mercator(camera, width, height, density));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** World size in pixels at a zoom: 256 dp tiles. */
	static double worldSize(float zoom, float density) {
		return 256.0 * density * Math.pow(2, zoom);
	}

	static double[] toWorld(LatLng latLng, double world) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latLng.latitude))));
		double x = (latLng.longitude + 180.0) / 360.0 * world;
		double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
		return new double[]{x, y};
	}

	private static LatLng fromWorld(double x, double y, double world) {
		double lng = x / world * 360.0 - 180.0;
		double n = Math.PI - 2 * Math.PI * y / world;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		return new LatLng(lat, lng);
	}

	private static final class Mercator implements IProjectionDelegate {
		private final double world;
		private final double[] center;
		private final int width;
		private final int height;

		Mercator(CameraPosition camera, int width, int height, float density) {
			world = worldSize(camera.zoom, density);
			center = toWorld(camera.target, world);
			this.width = width;
			this.height = height;
		}

		@Override
		public IObjectWrapper toScreenLocation(LatLng latLng) {
			double[] p = toWorld(latLng, world);
			return ObjectWrapper.wrap(new Point((int) Math.round(p[0] - center[0] + width / 2.0), (int) Math.round(p[1] - center[1] + height / 2.0)));
		}

		@Override
		public IObjectWrapper toScreenLocationWithAltitude(LatLng latLng, float altitude) {
			return toScreenLocation(latLng);
		}

		@Override
		public LatLng fromScreenLocation(IObjectWrapper wrapped) {
			Point point = ObjectWrapper.unwrap(wrapped);
			return fromWorld(center[0] + point.x - width / 2.0, center[1] + point.y - height / 2.0, world);
		}

		@Override
		public VisibleRegion getVisibleRegion() {
			LatLng nearLeft = fromWorld(center[0] - width / 2.0, center[1] + height / 2.0, world);
			LatLng nearRight = fromWorld(center[0] + width / 2.0, center[1] + height / 2.0, world);
			LatLng farLeft = fromWorld(center[0] - width / 2.0, center[1] - height / 2.0, world);
			LatLng farRight = fromWorld(center[0] + width / 2.0, center[1] - height / 2.0, world);
			return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	private static final class CameraUpdates implements ICameraUpdateFactoryDelegate {
		private static IObjectWrapper wrap(CameraChange change) {
			return ObjectWrapper.wrap(change);
		}

		private static CameraPosition at(CameraPosition c, LatLng target, float zoom) {
			return new CameraPosition(target, zoom, c.tilt, c.bearing);
		}

		@Override
		public IObjectWrapper newCameraPosition(CameraPosition position) {
			return wrap((c, w, h, d) -> position);
		}

		@Override
		public IObjectWrapper newLatLng(LatLng latLng) {
			return wrap((c, w, h, d) -> at(c, latLng, c.zoom));
		}

		@Override
		public IObjectWrapper newLatLngZoom(LatLng latLng, float zoom) {
			return wrap((c, w, h, d) -> at(c, latLng, zoom));
		}

		@Override
		public IObjectWrapper newLatLngBounds(LatLngBounds bounds, int padding) {
			return wrap((c, w, h, d) -> fit(c, bounds, w, h, padding, d));
		}

		@Override
		public IObjectWrapper newLatLngBoundsWithSize(LatLngBounds bounds, int width, int height, int padding) {
			return wrap((c, w, h, d) -> fit(c, bounds, width, height, padding, d));
		}

		/** The largest zoom at which the bounds fit the size less the padding, centred on them. */
		private static CameraPosition fit(CameraPosition c, LatLngBounds bounds, int width, int height, int padding, float density) {
			double[] sw = toWorld(bounds.southwest, worldSize(0, density));
			double[] ne = toWorld(bounds.northeast, worldSize(0, density));
			double spanX = Math.abs(ne[0] - sw[0]);
			double spanY = Math.abs(sw[1] - ne[1]);
			double zoomX = Math.log((width - 2.0 * padding) / spanX) / Math.log(2);
			double zoomY = Math.log((height - 2.0 * padding) / spanY) / Math.log(2);
			return at(c, bounds.getCenter(), (float) Math.min(zoomX, zoomY));
		}

		@Override
		public IObjectWrapper scrollBy(float x, float y) {
			return wrap((c, w, h, d) -> {
				double world = worldSize(c.zoom, d);
				double[] p = toWorld(c.target, world);
				return at(c, fromWorld(p[0] + x, p[1] + y, world), c.zoom);
			});
		}

		@Override
		public IObjectWrapper zoomBy(float amount) {
			return wrap((c, w, h, d) -> at(c, c.target, c.zoom + amount));
		}

		@Override
		public IObjectWrapper zoomByWithFocus(float amount, int x, int y) {
			return wrap((c, w, h, d) -> {
				// The point under the focus stays where it is.
				double world = worldSize(c.zoom, d);
				double[] p = toWorld(c.target, world);
				LatLng focus = fromWorld(p[0] + x - w / 2.0, p[1] + y - h / 2.0, world);
				double newWorld = worldSize(c.zoom + amount, d);
				double[] f = toWorld(focus, newWorld);
				return at(c, fromWorld(f[0] - x + w / 2.0, f[1] - y + h / 2.0, newWorld), c.zoom + amount);
			});
		}

		@Override
		public IObjectWrapper zoomIn() {
			return zoomBy(1f);
		}

		@Override
		public IObjectWrapper zoomOut() {
			return zoomBy(-1f);
		}

		@Override
		public IObjectWrapper zoomTo(float zoom) {
			return wrap((c, w, h, d) -> at(c, c.target, zoom));
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}

	/** Each descriptor carries the thing it was made from; the stand-in map draws nothing. */
	private static final class BitmapDescriptors implements zzk {
		@Override
		public IObjectWrapper zzd() {
			return ObjectWrapper.wrap("default marker");
		}

		@Override
		public IObjectWrapper zze(float hue) {
			return ObjectWrapper.wrap(hue);
		}

		@Override
		public IObjectWrapper zzf(String assetName) {
			return ObjectWrapper.wrap(assetName);
		}

		@Override
		public IObjectWrapper zzg(Bitmap bitmap) {
			return ObjectWrapper.wrap(bitmap);
		}

		@Override
		public IObjectWrapper zzh(String fileName) {
			return ObjectWrapper.wrap(fileName);
		}

		@Override
		public IObjectWrapper zzi(String path) {
			return ObjectWrapper.wrap(path);
		}

		@Override
		public IObjectWrapper zzj(PinConfig pinConfig) {
			return ObjectWrapper.wrap(pinConfig);
		}

		@Override
		public IObjectWrapper zzk(int resourceId) {
			return ObjectWrapper.wrap(resourceId);
		}

		@Override
		public IBinder asBinder() {
			return null;
		}
	}
}
