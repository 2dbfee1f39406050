package maps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLngBounds;

/** An image laid over a region of the map. */
public interface MapGroundOverlay {
	void setImage(BitmapDescriptor image);

	void setPositionFromBounds(LatLngBounds bounds);

	void setTransparency(float transparency);

	void setZIndex(float zIndex);

	void setVisible(boolean visible);

	void remove();
}
