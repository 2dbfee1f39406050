/*
 * Adds a place to the favourites through the search box's suggestion click and removes it again by
 * a swipe, checking four AlertSubscriber stores each time. The suggestions come from a query of
 * the app's content provider run off the main thread, wrapped in a SimpleCursorAdapter and set on
 * the SearchView. A second EditFavoritesActivity then shows the stored list, and its
 * ItemTouchHelper callback is called directly for the swipe.
 */
package com.jaldavia.app.views.settings

import android.app.SearchManager
import android.database.Cursor
import android.net.Uri
import android.os.Looper
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.cursoradapter.widget.SimpleCursorAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.weather.AlertSubscriber
import nl.weerplaza.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import standin.StandInServerRule
import java.time.Duration
import java.util.concurrent.Executors

/** Favourites: a place added through the search box's suggestions, and removed by a swipe, with its alert subscriptions. */
@RunWith(RobolectricTestRunner::class)
class EditFavoritesActivityTest {
    @get:Rule
    val standIn = StandInServerRule()

    /**
     * Each name opens one AlertSubscriber store; adding must write the place to all four, and
     * removing must clear it from all four.
     */
    private val stores = listOf("my_locations", "flash", "splash", "warning")

    @Test
    fun aSuggestedPlaceIsAddedWithItsAlertsAndASwipeRemovesThemAll() {
        val activity = Robolectric.buildActivity(EditFavoritesActivity::class.java).setup().get()
        // the search box's suggestions for "gen" from the app's provider (Robolectric has no searchable settings to join them)
        val query = Executors.newSingleThreadExecutor().submit<Cursor> {
            activity.contentResolver.query(Uri.parse("content://nl.weerplaza.app.search/gen"), null, null, null, null)
        }
        while (!query.isDone) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        val searchView = activity.findViewById<SearchView>(R.id.searchTextView)
        searchView.suggestionsAdapter = SimpleCursorAdapter(activity, android.R.layout.simple_list_item_1, query.get(),
            arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1), intArrayOf(android.R.id.text1), 0)
        // Calls the text field's item listener for position 0 as the suggestion popup would,
        // without showing the popup, so the first suggestion is the place added.
        searchView.findViewById<AutoCompleteTextView>(R.id.search_src_text).onItemClickListener.onItemClick(null, null, 0, 0)
        stores.forEach { assertTrue(it, AlertSubscriber(activity, it).contains("1000202")) }
        // The warning store also keeps data per place; its warningId for this place must be
        // "BE-VOV".
        assertEquals("BE-VOV", AlertSubscriber(activity, "warning").getLocation("1000202").warningId)

        // A new activity reads the favourites afresh, so its list includes the place just added.
        val again = Robolectric.buildActivity(EditFavoritesActivity::class.java).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val list = again.findViewById<RecyclerView>(R.id.list)
        // The place's row is at position 3, and four rows must remain after it is swiped away; the
        // !! throws if that row is not laid out.
        val row = list.findViewHolderForAdapterPosition(3)!!
        // The ItemTouchHelper is attached as an item decoration, and single() requires exactly
        // one; its private mCallback is read by reflection so onSwiped can be called without a
        // touch gesture.
        val swipe = ReflectionHelpers.getField<ItemTouchHelper.Callback>(
            (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single(), "mCallback")
        swipe.onSwiped(row, ItemTouchHelper.END)
        stores.forEach { assertFalse(it, AlertSubscriber(again, it).contains("1000202")) }
        assertEquals(4, list.adapter!!.itemCount)
    }
}
