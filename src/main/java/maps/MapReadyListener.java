package maps;

/** Called with the map once the renderer has it ready. */
public interface MapReadyListener {
	void onMapReady(MapController map);
}
