package maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Stand-in for the map renderer (a Google map fragment needs Play services, which a device has and
 * Robolectric has not). Its view is a plain empty frame of the map's size; the map it hands out
 * ({@link StandInMap}) keeps the camera, markers and overlays the app gives it and reports camera
 * moves like the renderer, without drawing anything. Creating one installs the stand-in factories
 * Play services would install (see {@link StandInMapServices}).
 */
public class MapHostFragment extends Fragment {
	static {
		StandInMapServices.install();
	}

	private final StandInMap map = new StandInMap(this);

	public static MapHostFragment newInstance() {
		return new MapHostFragment();
	}

	/** Like the renderer, answers later on the main thread, never inside this call. */
	public void getMapAsync(MapReadyListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onMapReady(map));
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}
}
