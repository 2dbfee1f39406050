package listeners;

import android.view.View;

/**
 * Click listener of a bound view: it reports the click to the binding with the view's source id.
 */
public class ItemClickListener implements View.OnClickListener {
    public interface ItemClickCallback {
        void onItemClick(int sourceId, View view);
    }

    private final ItemClickCallback callback;
    private final int sourceId;

    public ItemClickListener(ItemClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.onItemClick(sourceId, view);
    }
}
