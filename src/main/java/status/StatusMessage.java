package status;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import nl.weerplaza.app.R;

/**
 * A short status line with an icon shown over a map fragment's content (top, left or right, moved in by
 * xOffset pixels) for 3.5 seconds; one at a time. Asked for before the screen has settled
 * (delayElapsed false), it appears 2 seconds later.
 */
public final class StatusMessage {
	private static final long SHOW_MILLIS = 3500;
	private static final long SETTLE_MILLIS = 2000;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static View current;

	private StatusMessage() {
	}

	public static void show(Fragment fragment, @DrawableRes int icon, String text, int xOffset, boolean rightJustified, boolean delayElapsed) {
		Activity activity = fragment.getActivity();
		if (activity == null) return;
		dismiss();
		TextView view = new TextView(activity);
		view.setText(text);
		view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
		view.setCompoundDrawablePadding(8);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setBackgroundColor(0xE6FFFFFF);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | (rightJustified ? Gravity.END : Gravity.START));
		if (rightJustified) {
			params.rightMargin = xOffset;
		} else {
			params.leftMargin = xOffset;
		}
		current = view;
		handler.postDelayed(() -> {
			// over the fragment's map area, below its toolbar
			View root = fragment.getView();
			ViewGroup content = root == null ? null : root.findViewById(R.id.content);
			if (content == null || activity.isFinishing()) return;
			content.addView(view, params);
			handler.postDelayed(StatusMessage::dismiss, SHOW_MILLIS);
		}, delayElapsed ? 0 : SETTLE_MILLIS);
	}

	public static void dismiss() {
		handler.removeCallbacksAndMessages(null);
		if (current != null && current.getParent() instanceof ViewGroup) {
			((ViewGroup) current.getParent()).removeView(current);
		}
		current = null;
	}
}
