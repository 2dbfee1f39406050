/*
 * Read-only ContentProvider that turns the last path segment of a query URI into a place search.
 * It sends a request through the global Volley queue, blocks until the answer arrives, and returns
 * a MatrixCursor with search-suggestion columns plus coordinates and warning data. Regular places
 * come first and ski places after them. Ski rows get a second icon, and each row gets a flag icon
 * when a matching drawable exists. delete, insert and update change nothing.
 */
package com.jaldavia.app.views.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.android.volley.toolbox.RequestFuture;
import com.jaldavia.app.api.LocationByNameSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.weerplaza.app.R;

public class SearchSuggestionProvider extends ContentProvider {

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Base URI used by the search fragments, which append the query as its last path segment.
	 */
	static final Uri searchUri = Uri.parse("content://nl.weerplaza.app.search");

	/**
	 * Static name-to-id cache shared by every instance. Misses are stored as 0, so each country's
	 * drawable is looked up only once.
	 */
	private static final ArrayMap<String, Integer> drawableIdCache = new ArrayMap<>(256);

	private int getFlagResourceId(String countryCode) {
		// The name is built in lowercase; for example, "NL" becomes "vlag_nl".
		String name = "vlag_" + countryCode.toLowerCase(Locale.US);
		Integer resourceId = drawableIdCache.get(name);
		if (resourceId == null) {
			resourceId = getContext().getResources().getIdentifier(name, "drawable", getContext().getPackageName());
			drawableIdCache.put(name, resourceId);
		}
		return resourceId;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

		// Column order must match the value order in addRow. The fragments read these columns by
		// name.
		String[] cols = new String[]{
				"_id",
				SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_ICON_1,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
				SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
				"countryCode",
				SearchManager.SUGGEST_COLUMN_INTENT_DATA,
				"latitude",
				"longitude",
				"warningIdentifier",
				SearchManager.SUGGEST_COLUMN_ICON_2
		};

		MatrixCursor matrixCursor = new MatrixCursor(cols);
		// The bare searchUri, which has no query segment, returns an empty cursor without sending
		// a request.
		if (uri.getLastPathSegment() == null) {
			return matrixCursor;
		}
		String searchTerm = uri.getLastPathSegment().toLowerCase();

		// The future is both the response listener and the error listener. get() blocks the
		// calling thread with no timeout until either answer arrives.
		RequestFuture<LocationByNameSearchRequest.Result> future = RequestFuture.newFuture();

		LocationByNameSearchRequest request = new LocationByNameSearchRequest(searchTerm,
				future,
				future);
		GlobalRequestQueue.get().add(request);

		try {
			LocationByNameSearchRequest.Result results = future.get();

			Uri resourceUri = Uri.parse("android.resource://" + getContext().getPackageName());
			// URI of the icon used for ski rows, built from the app's resource URI and the
			// drawable's id.
			String placeResource = resourceUri.buildUpon().appendPath("" + R.drawable.log_norants).build().toString();

			// copy the places to the result list
			List<LocationByNameSearchRequest.Place> resultList = new ArrayList<>(results.places);

			// Add ski-specific places from the ski-place list to the suggestion list
			resultList.addAll(results.skiPlaces);

			// Because ski places follow the regular ones, i >= places.size() marks a ski row. For
			// example, with 3 places and 2 ski places, rows 3 and 4 get the ski icon.
			for (int i = 0; i < resultList.size(); i++) {
				LocationByNameSearchRequest.Place place = resultList.get(i);
				Uri.Builder geoIdUri = Uri.parse("geoid://result").buildUpon().appendEncodedPath(place.countryCode);

				int flagResourceId = getFlagResourceId(place.countryCode);
				// A flag id of 0, meaning no matching drawable, leaves the icon column null.
				String flagResource = flagResourceId > 0 ? resourceUri.buildUpon().appendPath("" + flagResourceId).build().toString() : null;
				// Flag drawable resource

				String warningIcon = i >= results.places.size() ? placeResource : null;

				// The name is stripped of HTML and used both as the shown text and as the extra
				// data passed with the intent.
				String displayName = Html.fromHtml(place.displayName).toString();

				matrixCursor.addRow(new Object[]{
						i,
						displayName,
						flagResource, // drawable resource
						place.geoId,
						displayName,
						place.countryCode,
						geoIdUri.build().toString(),
						place.lat,
						place.lon,
						place.warningIdentifier,
						warningIcon // drawable resource

				});
			}
		} catch (Exception e) {
			// Any failure, such as an error response or an interrupted wait, is logged. Rows added
			// before it stay in the returned cursor.
			Log.e("SearchSuggProvider", "Search failed", e);
		}

		return matrixCursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
