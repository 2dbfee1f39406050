/*
 * Shows results for the "query" extra of the host activity's intent. Loader 0 on the activity's
 * loader manager is started once in onActivityCreated and reads SearchSuggestionProvider. Each row
 * shows the place name with an optional flag icon. A tap opens LocationDetailActivity for that
 * place and finishes the host activity.
 */
package com.jaldavia.app.views.search;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.jaldavia.app.views.localweather.LocationDetailActivity;

import java.util.Locale;

import nl.weerplaza.app.R;

public class SearchResultsFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

	/**
	 * Created with a null cursor in onActivityCreated; rows appear when onLoadFinished supplies
	 * the loaded cursor.
	 */
	private CursorAdapter resultAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		resultAdapter = new CursorAdapter(getActivity(), null, 0) {
			@Override
			public void bindView(View view, Context context, Cursor cursor) {
				TextView textView = (TextView) view;
				String searchTerm = cursor.getString(cursor.getColumnIndex("suggest_intent_extra_data"));
				String icon1Uri = cursor.getString(cursor.getColumnIndex("suggest_icon_1"));
				// A null icon URI maps to 0, and 0 means no left drawable; any other value is the
				// drawable id taken from the URI's last segment.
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

		// initLoader reuses an existing loader with id 0, so recreating the activity does not run
		// the search again.
		getActivity().getSupportLoaderManager().initLoader(0, null, this);
	}

	private Uri buildSearchUri() {
		String query = this.getActivity().getIntent().getStringExtra("query");
		// Without a "query" extra the bare searchUri is used. That URI has no last path segment,
		// so the provider returns an empty cursor.
		return query == null ? SearchSuggestionProvider.searchUri : SearchSuggestionProvider.searchUri.buildUpon().appendPath(query).build();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this.getActivity(), buildSearchUri(), null, null, null, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns the adapter's cursor already positioned on the tapped row.
		Cursor cursor = (Cursor) resultAdapter.getItem(position);

		// it looks like something exploded over here, but it actually is a proper search result
		String geoId = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
		String placeName = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
		String countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));


		Intent forecastIntent = new Intent(getActivity(), LocationDetailActivity.class);
		forecastIntent.putExtra("geo_id", geoId);
		forecastIntent.putExtra("name", placeName);
		// Lowercasing with Locale.US keeps the code independent of the device locale.
		// LocationDetailActivity builds the "vlag_" flag name from it.
		forecastIntent.putExtra("country_code", countryCode.toLowerCase(Locale.US));

		startActivity(forecastIntent);
		// Finishing the host means back from the detail screen skips the results list.
		getActivity().finish();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Setting the empty text here means "no results" appears only after the search has
		// finished.
		setEmptyText(getString(R.string.no_search_results));
		resultAdapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter's reference so the loader can close its cursor.
		resultAdapter.swapCursor(null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDrawSelectorOnTop(true);
		getListView().setSelector(R.drawable.list_selector);
		getListView().setOnItemClickListener(this);
	}
}
