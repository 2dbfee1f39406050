package app.weather.ui;

import com.jaldavia.app.location.JaldaViaLocation;

/** A screen that keeps the user's favourite places: the feed's favourite switch reports to it. */
public interface FavoriteContract {
    void onFavoriteChanged(boolean isFavorite, JaldaViaLocation location);
}
