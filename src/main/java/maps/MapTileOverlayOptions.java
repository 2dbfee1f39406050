package maps;

import com.google.android.gms.maps.model.TileProvider;

/** Where a new tile layer gets its tiles, and how it is stacked and shown. */
public class MapTileOverlayOptions {
	private TileProvider tileProvider;
	private float zIndex;
	private boolean fadeIn = true;

	public MapTileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}

	public MapTileOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}

	public MapTileOverlayOptions fadeIn(boolean fadeIn) {
		this.fadeIn = fadeIn;
		return this;
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public float getZIndex() {
		return zIndex;
	}

	public boolean getFadeIn() {
		return fadeIn;
	}
}
