/*
 * Collects a ground overlay's image, anchor and bounds through chained setters that each return
 * the same object. Getters then hand these values to whatever creates the overlay.
 */
package maps;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLngBounds;

/** The image of a new ground overlay and the region it covers. */
public class MapGroundOverlayOptions {
	private BitmapDescriptor image;
	/**
	 * Both anchor fractions start at 0.5, the image's centre, until anchor is called.
	 */
	private float anchorU = 0.5f;
	private float anchorV = 0.5f;
	private LatLngBounds bounds;

	public MapGroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public MapGroundOverlayOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MapGroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public float getAnchorU() {
		return anchorU;
	}

	public float getAnchorV() {
		return anchorV;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}
}
