/*
 * Recent-search suggestions provider registered under AUTHORITY in query-only mode, set up in the
 * constructor.
 */
package brivinia.praise.util;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Search History
 */

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "brivinia.praise.MySuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public MySuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
