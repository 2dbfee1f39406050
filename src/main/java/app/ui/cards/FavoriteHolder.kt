package app.ui.cards

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.weather.feed.HomeItem
import app.weather.feed.ItemViewHolder
import nl.weerplaza.app.R

class FavoriteHolder(itemView: View, private var isFavorite: Boolean, private val toggled: (Boolean) -> Unit) : ItemViewHolder<HomeItem.FavoriteItem>(itemView) {
    private val alertText: TextView = itemView.findViewById(R.id.alert_text)
    private val favoriteSwitch: SwitchCompat = itemView.findViewById(R.id.favorite)

    override fun bind(item: HomeItem.FavoriteItem) {
        alertText.setText(R.string.set_location_favorite)
        // The state starts from the constructor and follows the user's toggles, so a rebind shows
        // the switch as it was and does not report a toggle.
        favoriteSwitch.isChecked = isFavorite
        favoriteSwitch.setOnCheckedChangeListener { _, checked -> isFavorite = checked; toggled(checked) }
    }

    companion object FavoriteHolderFactory {
        public fun create(layoutInflater: LayoutInflater, parent: ViewGroup?, favorite: Boolean, toggled: (Boolean) -> Unit): FavoriteHolder {
            return FavoriteHolder(layoutInflater.inflate(R.layout.location_favorite_switch, parent, false), favorite, toggled)
        }
    }
}
