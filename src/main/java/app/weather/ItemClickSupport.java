/*
 * Adds item click callbacks to a RecyclerView. get stores one instance in the view's tag, so
 * repeated calls return the same object. That instance watches children as they attach and gives
 * each one a click listener while an item listener is set. A click looks up the child's view
 * holder and passes its adapter position to the listener.
 */
package app.weather;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import nl.weerplaza.app.R;

public class ItemClickSupport {
    private final RecyclerView recyclerView;

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport get(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);

        if (support == null) {
            support = new ItemClickSupport(recyclerView);
        }

        return support;
    }

    private OnItemClickListener listener;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checked again on click, since the listener may be replaced or set to null after
            // children attached.
            if (listener != null) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
                // getAdapterPosition can return RecyclerView.NO_POSITION while the adapter is
                // updating.
                listener.onItemClicked(recyclerView, viewHolder.getAdapterPosition(), view);
            }
        }
    };

    // Never attached to a view.
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };

    private RecyclerView.OnChildAttachStateChangeListener attachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Children already attached when setOnItemClickListener is first called get no click
            // listener until they attach again.
            if (listener != null) {
                view.setOnClickListener(clickListener);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
    }
}
