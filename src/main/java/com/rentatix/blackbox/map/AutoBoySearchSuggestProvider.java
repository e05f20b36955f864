/*
 * Stores and suggests recent search queries through the platform's recent-suggestions provider,
 * registered under a fixed authority with queries-only mode.
 */
package com.rentatix.blackbox.map;

import android.content.SearchRecentSuggestionsProvider;

public class AutoBoySearchSuggestProvider extends
                                                 SearchRecentSuggestionsProvider
{
   public final static String AUTHORITY = "com.rentatix.blackbox.map.AutoBoySearchSuggestProvider";
   public final static int MODE = DATABASE_MODE_QUERIES;

   public AutoBoySearchSuggestProvider ()
   {
      // The authority and mode passed here must match those used when saving queries, or the
      // suggestions will not be found.
      setupSuggestions (AUTHORITY, MODE);
   }
}
