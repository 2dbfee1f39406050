/*
 * Receives failures from the nearby-location search; it keeps a reference to the fragment but does
 * nothing with an error.
 */
package com.jaldavia.app.views.settings;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class FavoritesErrorListener implements Response.ErrorListener {

    final EditFavoritesFragment fragment;

    FavoritesErrorListener(EditFavoritesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Errors are ignored
    }

}
