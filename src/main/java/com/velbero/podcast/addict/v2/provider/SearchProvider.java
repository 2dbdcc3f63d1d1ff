package com.velbero.podcast.addict.v2.provider;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.velbero.podcast.addict.v2.PodcastAddictApplication;
import com.velbero.podcast.addict.v2.database.PodcastDatabase;

import java.util.HashSet;
import java.util.Set;

/**
 * ContentProvider that handles Search results
 *
 */
public class SearchProvider extends ContentProvider {

	// Used for the UriMatcher
	private static final int SEARCH = 0;
	private static final int SUGGESTIONS = 1;
	public static final Uri CONTENT_URI = Uri.parse("content://com.velbero.podcast.addict.v2.searchProvider/podcasts");
	private static final UriMatcher URI_MATCHER = buildUriMatcher();
	
	/** Builds up a UriMatcher for search suggestion queries. */
    private static UriMatcher buildUriMatcher() {
        // Any URI not added below yields NO_MATCH and reaches the default branch of query, which
        // throws IllegalArgumentException.
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Only the search-suggestion path under this authority maps to SEARCH; query reads the
        // search text from selectionArgs[0].
        matcher.addURI("com.velbero.podcast.addict.v2.searchProvider", SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH);
        
        return matcher;
    }
    
	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Use the UriMatcher to see what kind of query we have
        Cursor cursor = null;
        switch (URI_MATCHER.match(uri)) {
        	case SEARCH:
            	// Only a null array is rejected here; an empty array fails at selectionArgs[0]
            	// with ArrayIndexOutOfBoundsException.
            	if (selectionArgs == null) {
                	throw new IllegalArgumentException("selectionArgs must be provided for the Uri: " + uri);
            	}
            	cursor = searchPodcasts(selectionArgs[0]);
            	break;
	        case SUGGESTIONS:
	        	cursor = queryUri(uri);
	        	break;
	        default:
	            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }     
        
        return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Writes are not supported: insert returns null and delete and update report zero rows.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values,
			String selection, String[] selectionArgs) {
		return 0;
	}

	  /**
     * Performs a database query for entries matching the lower-cased query,
     * restricted to subscribed podcasts.
     * @return Cursor The cursor holding the data for our search
     */
    private Cursor searchPodcasts(String query) {
    	// Generate search terms
    	query = query.toLowerCase();
        // The whole lower-cased query is one term and is not split; "Tech News" becomes the single
        // term "tech news".
        Set<String> mSearchTerms = new HashSet<String>();
        mSearchTerms.add(query);

        // The subscribed filter is ANDed onto the term clauses, so episodes of unsubscribed
        // podcasts never match.
        String selection = PodcastAddictApplication.getInstance().getDatabase().buildSearchClauses(mSearchTerms) + " AND " + PodcastDatabase.SUBSCRIBED_PODCAST_FILTER;
        Cursor names = PodcastAddictApplication.getInstance().getDatabase().queryEpisodeNames(selection);
        // The search UI reads _id, the text to show and the query a picked row searches for.
        MatrixCursor suggestions = new MatrixCursor(new String[]{BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_QUERY});
        if (names != null) {
            try {
                long id = 0;
                while (names.moveToNext()) {
                    String name = names.getString(0);
                    suggestions.addRow(new Object[]{id++, name, name});
                }
            } finally {
                names.close();
            }
        }
        return suggestions;
    }
    
	  /**
     * Queries for a given URI. No URI query is supported, so this returns null.
     *
     * @return Cursor always null
     */
    private Cursor queryUri(Uri uri) {
 	  return null;
    }
}
