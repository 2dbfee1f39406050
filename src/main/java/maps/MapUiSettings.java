package maps;

/** The map's on-screen controls. */
public interface MapUiSettings {
	void setMapToolbarEnabled(boolean enabled);

	void setCompassEnabled(boolean enabled);
}
