package maps;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

/**
 * The app's map: a Google map whose markers carry data and which lists its markers. The map
 * screens reach the renderer only through this type ({@link MapHostFragment} hands it out).
 */
public interface MapController {
	interface CameraIdleListener {
		void onIdle();
	}

	interface CameraMoveStartedListener {
		void onMoveStarted(int reason);
	}

	interface CameraMoveListener {
		void onMove();
	}

	CameraPosition getCameraPosition();

	Projection getProjection();

	MapUiSettings getUiSettings();

	void setMaxZoomPreference(float maxZoom);

	void setMapType(int type);

	MapTileOverlay addTileOverlay(MapTileOverlayOptions options);

	MapGroundOverlay addGroundOverlay(MapGroundOverlayOptions options);

	MapMarker addMarker(MapMarkerOptions options);

	List<MapMarker> getMarkers();

	void moveCamera(CameraUpdate update);

	void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback);

	void setOnCameraIdleListener(CameraIdleListener listener);

	void setOnCameraMoveStartedListener(CameraMoveStartedListener listener);

	void setOnCameraMoveListener(CameraMoveListener listener);
}
