package maps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/** A marker on the map; it carries the data object its options were given. */
public interface MapMarker {
	void setIcon(BitmapDescriptor icon);

	LatLng getPosition();

	void setPosition(LatLng position);

	void setVisible(boolean visible);

	void setAlpha(float alpha);

	void remove();

	Object getData();
}
