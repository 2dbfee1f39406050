package maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the renderer's map (see {@link MapHostFragment}): keeps the camera, markers, ground
 * and tile overlays it is given; projects with Web Mercator over the map view's size (256 dp
 * tiles, as the renderer); after each camera change reports move started, move and idle on the
 * main thread. Like the renderer, it asks each visible tile overlay's provider for the tiles of the
 * viewport at the camera's zoom, on a background thread, whenever the camera comes to rest or an
 * overlay is added, shown or cleared. Nothing is drawn: the map view's content description tells
 * what it shows (the tile layers, numbered as added, that are visible and not fully transparent,
 * with their tiles; the ground overlays' images, numbered as first given; the markers).
 */
final class StandInMap implements MapController {
	private final MapHostFragment host;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<MapMarker> markers = new ArrayList<>();
	private final List<GroundOverlay> groundOverlays = new ArrayList<>();
	private final List<TileOverlay> tileOverlays = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0f, 0f, 0f);
	private float maxZoom = 21f;
	private int mapType = 1;
	private CameraIdleListener idleListener;
	private CameraMoveStartedListener moveStartedListener;
	private CameraMoveListener moveListener;
	private final ExecutorService fetcher = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "stand-in map tiles");
		thread.setDaemon(true);
		return thread;
	});
	private final List<Object> images = new ArrayList<>();
	private int tileOverlaysAdded;
	private DisplayMetrics metrics;

	StandInMap(MapHostFragment host) {
		this.host = host;
	}

	@Override
	public CameraPosition getCameraPosition() {
		return camera;
	}

	@Override
	public Projection getProjection() {
		return StandInMapServices.projection(camera, viewWidth(), viewHeight(), density());
	}

	@Override
	public MapUiSettings getUiSettings() {
		return uiSettings;
	}

	@Override
	public void setMaxZoomPreference(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void setMapType(int type) {
		mapType = type;
	}

	@Override
	public MapTileOverlay addTileOverlay(MapTileOverlayOptions options) {
		TileOverlay overlay = new TileOverlay(options.getTileProvider(), options.getZIndex());
		tileOverlays.add(overlay);
		fetchTiles();
		return overlay;
	}

	@Override
	public MapGroundOverlay addGroundOverlay(MapGroundOverlayOptions options) {
		GroundOverlay overlay = new GroundOverlay(options.getImage(), options.getBounds());
		groundOverlays.add(overlay);
		describe();
		return overlay;
	}

	@Override
	public MapMarker addMarker(MapMarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		describe();
		return marker;
	}

	/** A copy, so callers may remove markers while walking it. */
	@Override
	public List<MapMarker> getMarkers() {
		return new ArrayList<>(markers);
	}

	@Override
	public void moveCamera(CameraUpdate update) {
		changeCamera(update, 0, null);
	}

	@Override
	public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
		changeCamera(update, durationMs, callback);
	}

	@Override
	public void setOnCameraIdleListener(CameraIdleListener listener) {
		idleListener = listener;
	}

	@Override
	public void setOnCameraMoveStartedListener(CameraMoveStartedListener listener) {
		moveStartedListener = listener;
	}

	@Override
	public void setOnCameraMoveListener(CameraMoveListener listener) {
		moveListener = listener;
	}

	/** The new camera is taken at once (the renderer jumps or animates there); listeners hear of it after durationMs. */
	private void changeCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
		StandInMapServices.CameraChange change = ObjectWrapper.unwrap(update.zza());
		CameraPosition next = change.apply(camera, viewWidth(), viewHeight(), density());
		camera = new CameraPosition(next.target, Math.min(next.zoom, maxZoom), next.tilt, next.bearing);
		handler.post(() -> {
			if (moveStartedListener != null) moveStartedListener.onMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
			if (moveListener != null) moveListener.onMove();
		});
		handler.postDelayed(() -> {
			if (callback != null) callback.onFinish();
			if (idleListener != null) idleListener.onIdle();
			fetchTiles();
		}, durationMs);
	}

	/** Asks each visible tile overlay's provider, off the main thread, for the viewport's tiles it lacks at the camera's zoom. */
	private void fetchTiles() {
		int zoom = (int) Math.max(0, Math.floor(camera.zoom));
		double world = StandInMapServices.worldSize(camera.zoom, density()), tile = world / (1 << zoom);
		double[] center = StandInMapServices.toWorld(camera.target, world);
		int last = (1 << zoom) - 1;
		int x0 = Math.max(0, (int) Math.floor((center[0] - viewWidth() / 2.0) / tile)), x1 = Math.min(last, (int) Math.floor((center[0] + viewWidth() / 2.0) / tile));
		int y0 = Math.max(0, (int) Math.floor((center[1] - viewHeight() / 2.0) / tile)), y1 = Math.min(last, (int) Math.floor((center[1] + viewHeight() / 2.0) / tile));
		for (TileOverlay overlay : tileOverlays) {
			if (!overlay.visible || overlay.provider == null) continue;
			for (int x = x0; x <= x1; x++) {
				for (int y = y0; y <= y1; y++) {
					String key = zoom + "/" + x + "/" + y;
					if (!overlay.requested.add(key)) continue;
					int tx = x, ty = y;
					fetcher.execute(() -> {
						Tile result = overlay.provider.getTile(tx, ty, zoom);
						handler.post(() -> {
							if (result == null) overlay.requested.remove(key); // the renderer asks again later
							else overlay.tiles.put(key, result);
							describe();
						});
					});
				}
			}
		}
		describe();
	}

	/** What the map shows, as the map view's content description. */
	private void describe() {
		View view = host.getView();
		if (view == null) return;
		String zoom = Integer.toString((int) Math.max(0, Math.floor(camera.zoom)));
		StringBuilder text = new StringBuilder("map at zoom ").append(camera.zoom).append("; tile layers shown:");
		for (TileOverlay overlay : tileOverlays) {
			if (!overlay.visible || overlay.transparency >= 1f) continue;
			int count = 0;
			for (String key : overlay.tiles.keySet()) if (key.startsWith(zoom + "/")) count++;
			text.append(' ').append(overlay.number).append(" (").append(count).append(" tiles)");
		}
		text.append("; ground images shown:");
		for (GroundOverlay overlay : groundOverlays) {
			if (overlay.visible && overlay.transparency < 1f) text.append(" image ").append(overlay.imageNumber());
		}
		view.setContentDescription(text.append("; markers: ").append(markers.size()).toString());
	}

	/** The screen's metrics; like the renderer's view, the map keeps them after its fragment is detached. */
	private DisplayMetrics metrics() {
		if (host.getContext() != null) metrics = host.getResources().getDisplayMetrics();
		return metrics;
	}

	private float density() {
		return metrics().density;
	}

	/** The map view's size; before it is laid out, the screen's. */
	private int viewWidth() {
		View view = host.getView();
		if (view != null && view.getWidth() > 0) return view.getWidth();
		return metrics().widthPixels;
	}

	private int viewHeight() {
		View view = host.getView();
		if (view != null && view.getHeight() > 0) return view.getHeight();
		return metrics().heightPixels;
	}

	private static final class UiSettings implements MapUiSettings {
		boolean toolbarEnabled = true;
		boolean compassEnabled = true;

		@Override
		public void setMapToolbarEnabled(boolean enabled) {
			toolbarEnabled = enabled;
		}

		@Override
		public void setCompassEnabled(boolean enabled) {
			compassEnabled = enabled;
		}
	}

	private final class Marker implements MapMarker {
		private LatLng position;
		private BitmapDescriptor icon;
		private float alpha;
		private boolean visible = true;
		private final Object data;

		Marker(MapMarkerOptions options) {
			position = options.getPosition();
			icon = options.getIcon();
			alpha = options.getAlpha();
			data = options.getData();
		}

		@Override
		public void setIcon(BitmapDescriptor icon) {
			this.icon = icon;
		}

		@Override
		public LatLng getPosition() {
			return position;
		}

		@Override
		public void setPosition(LatLng position) {
			this.position = position;
		}

		@Override
		public void setVisible(boolean visible) {
			this.visible = visible;
		}

		@Override
		public void setAlpha(float alpha) {
			this.alpha = alpha;
		}

		@Override
		public void remove() {
			markers.remove(this);
			describe();
		}

		@Override
		public Object getData() {
			return data;
		}
	}

	private final class GroundOverlay implements MapGroundOverlay {
		private BitmapDescriptor image;
		private LatLngBounds bounds;
		private float transparency;
		private float zIndex;
		private boolean visible = true;

		GroundOverlay(BitmapDescriptor image, LatLngBounds bounds) {
			this.image = image;
			this.bounds = bounds;
		}

		@Override
		public void setImage(BitmapDescriptor image) {
			this.image = image;
			describe();
		}

		/** The image's number among those the map was given, counted from 1. */
		int imageNumber() {
			Object what = image == null ? null : ObjectWrapper.unwrap(image.zza());
			if (!images.contains(what)) images.add(what);
			return images.indexOf(what) + 1;
		}

		@Override
		public void setPositionFromBounds(LatLngBounds bounds) {
			this.bounds = bounds;
		}

		@Override
		public void setTransparency(float transparency) {
			this.transparency = transparency;
			describe();
		}

		@Override
		public void setZIndex(float zIndex) {
			this.zIndex = zIndex;
		}

		@Override
		public void setVisible(boolean visible) {
			this.visible = visible;
			describe();
		}

		@Override
		public void remove() {
			groundOverlays.remove(this);
			describe();
		}
	}

	private final class TileOverlay implements MapTileOverlay {
		private final TileProvider provider;
		private final int number = ++tileOverlaysAdded;
		private final Map<String, Tile> tiles = new HashMap<>();
		private final Set<String> requested = new HashSet<>();
		private float zIndex;
		private float transparency;
		private boolean visible = true;

		TileOverlay(TileProvider provider, float zIndex) {
			this.provider = provider;
			this.zIndex = zIndex;
		}

		@Override
		public void setTransparency(float transparency) {
			this.transparency = transparency;
			describe();
		}

		@Override
		public void setZIndex(float zIndex) {
			this.zIndex = zIndex;
		}

		@Override
		public void setVisible(boolean visible) {
			this.visible = visible;
			fetchTiles();
		}

		/** The tiles are dropped and asked for again. */
		@Override
		public void clearTileCache() {
			tiles.clear();
			requested.clear();
			fetchTiles();
		}

		@Override
		public void remove() {
			tileOverlays.remove(this);
			describe();
		}
	}
}
