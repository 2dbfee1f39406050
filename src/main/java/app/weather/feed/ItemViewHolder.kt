package app.weather.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the feed, which shows one kind of item. */
abstract class ItemViewHolder<T : HomeItem>(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: T)
}
