package app.ui.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder
import nl.weerplaza.app.R

class FavoriteHolders(itemView: View, private val isFavorite: Boolean, private val toggled: (Boolean) -> Unit) : ItemViewHolder<HomeItem.FavoriteItem>(itemView) {
    private val alertText: TextView = itemView.findViewById(R.id.alert_text)
    private val favoriteSwitch: SwitchCompat = itemView.findViewById(R.id.favorite)

    override fun bind(itemType: HomeItem.FavoriteItem) {
        alertText.setText(R.string.set_location_favorite)
        // The state comes from the constructor, not the item, so every bind of this holder shows
        // the same value.
        favoriteSwitch.isChecked = isFavorite
        // Attached after the state is set, so the first bind does not report a toggle. On later
        // binds, the previous listener is still attached when isChecked changes.
        favoriteSwitch.setOnCheckedChangeListener { _, checked -> toggled(checked) }
    }

    companion object FavoriteHolderFactory {
        public fun create(layoutInflater: LayoutInflater, parent: ViewGroup?, favorite: Boolean, toggled: (Boolean) -> Unit): FavoriteHolders {
            return FavoriteHolders(layoutInflater.inflate(R.layout.location_favorite_switch, parent, false), favorite, toggled)
        }
    }
}
