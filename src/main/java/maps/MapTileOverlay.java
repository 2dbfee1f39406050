package maps;

/** A layer of tiles over the map. */
public interface MapTileOverlay {
	void setTransparency(float transparency);

	void setZIndex(float zIndex);

	void setVisible(boolean visible);

	void clearTileCache();

	void remove();
}
