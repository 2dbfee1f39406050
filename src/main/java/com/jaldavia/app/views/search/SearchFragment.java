/*
 * Live place search inside a list fragment. The search view in the options menu saves each text
 * change into query and restarts loader 0. That loader reads SearchSuggestionProvider at searchUri
 * with the query appended as a path segment. Rows are bound by column name, with an optional flag
 * icon. A tap builds a JaldaViaLocation from the row and hands it to the host, which must be a
 * SelectPlaceActivity. No loader is started until the text first changes.
 */
package com.jaldavia.app.views.search;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jaldavia.app.location.JaldaViaLocation;

import nl.weerplaza.app.R;

public class SearchFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	private CursorAdapter resultAdapter;
	/**
	 * The current search text, read by buildQueryUri whenever the loader is created or restarted.
	 */
	private String query = "";

	public SearchFragment() {
		// Set in the constructor so the search menu is inflated for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Starts with no cursor; rows appear once onLoadFinished swaps one in.
		resultAdapter = new CursorAdapter(getActivity(), null, 0) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView textView = (TextView) view;
				String searchTerm = cursor.getString(cursor.getColumnIndex("suggest_intent_extra_data"));
				String icon1Uri = cursor.getString(cursor.getColumnIndex("suggest_icon_1"));
				int resourceId = icon1Uri != null ? (int) ContentUris.parseId(Uri.parse(icon1Uri)) : 0;

				textView.setCompoundDrawablesWithIntrinsicBounds(resourceId != 0 ? context.getResources().getDrawable(resourceId) : null, null, null, null);

				textView.setText(searchTerm);
			}

			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return LayoutInflater.from(context).inflate(R.layout.search_result, parent, false);
			}
		};

		setListAdapter(resultAdapter);
	}

	private Uri buildQueryUri() {
		return SearchSuggestionProvider.searchUri.buildUpon().appendPath(query).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The loader id and args are ignored; every column of the provider's cursor is requested.
		return new CursorLoader(this.getActivity(), buildQueryUri(), null, null, null, null);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.select_place, menu);
		MenuItem searchItem = menu.findItem(R.id.menu_search);

		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		// Keeps the search field expanded instead of collapsing to an icon.
		searchView.setIconifiedByDefault(false);

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Returning true consumes the close action, so the search view does not clear and
				// collapse itself.
				return true;
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting is consumed and does nothing extra; results already follow every text
				// change.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				query = newText;
				// Every keystroke restarts loader 0, which drops the previous load so only the
				// latest query's cursor is delivered.
				getLoaderManager().restartLoader(0, null, SearchFragment.this);

				return true;
			}
		});
		searchView.setQueryHint(getString(R.string.search_hint));

		searchView.requestFocus();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For a CursorAdapter, getItem returns the cursor already moved to this row.
		Cursor cursor = (Cursor) resultAdapter.getItem(position);

		// it looks like something exploded over here, but it actually is a proper search result
		String geoId = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		String placeName = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
		String countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));

		JaldaViaLocation location = new JaldaViaLocation();
		location.id = geoId;
		location.name = placeName;
		location.countryCode = countryCode;
		// These column names must match the ones SearchSuggestionProvider builds its cursor with.
		location.warningId = cursor.getString(cursor.getColumnIndex("warningIdentifier"));
		location.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
		location.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

		((SelectPlaceActivity)getActivity()).onPlaceSelected(location);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The empty text is set when a load finishes, so the no-results message appears only after
		// a search has run.
		setEmptyText(getString(R.string.no_search_results));
		// swapCursor does not close the old cursor; the loader owns and closes the cursors it
		// delivers.
		resultAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes its cursor.
		resultAdapter.swapCursor(null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Draws the custom list selector above the rows and makes this fragment the click handler.
		getListView().setDrawSelectorOnTop(true);
		getListView().setSelector(R.drawable.list_selector);
		getListView().setOnItemClickListener(this);
	}
}
