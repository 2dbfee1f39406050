/*
 * Builds a new marker's position, anchor, icon, alpha and data through chained setters that return
 * this. Getters hand these values back to the code that adds the marker.
 */
package maps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

/** What a new marker looks like and the data object it carries. */
public class MapMarkerOptions {
	private LatLng position;
	private float anchorU = 0.5f;
	/**
	 * The default anchor (0.5, 1) puts the icon's bottom centre on the position, so a pin's tip
	 * marks the spot.
	 */
	private float anchorV = 1f;
	private BitmapDescriptor icon;
	/**
	 * The marker is fully opaque unless alpha is called.
	 */
	private float alpha = 1f;
	private Object data;

	public MapMarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MapMarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MapMarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MapMarkerOptions alpha(float alpha) {
		this.alpha = alpha;
		return this;
	}

	public MapMarkerOptions data(Object data) {
		this.data = data;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public float getAlpha() {
		return alpha;
	}

	public Object getData() {
		return data;
	}
}
