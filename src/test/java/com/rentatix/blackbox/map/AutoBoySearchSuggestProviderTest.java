/*
 * Checks that the package manager resolves AutoBoySearchSuggestProvider.AUTHORITY to that provider
 * class, then writes one recent query through the content resolver and reads it back as a search
 * suggestion for a typed prefix.
 */
package com.rentatix.blackbox.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search suggestion provider is declared with its authority and keeps the recent queries. */
@RunWith(RobolectricTestRunner.class)
public class AutoBoySearchSuggestProviderTest {

	@Test
	public void declaredWithItsAuthorityAndSuggestsRecentQueries() throws Exception {
		ProviderInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveContentProvider(AutoBoySearchSuggestProvider.AUTHORITY, 0);
		// resolveContentProvider gives null when no provider is declared for the authority, so
		// this catches a missing manifest entry.
		assertNotNull(info);
		assertEquals(AutoBoySearchSuggestProvider.class.getName(), info.name);

		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("display1", "Gangnam station");
		values.put("query", "Gangnam station");
		values.put("date", System.currentTimeMillis());
		// The row is written on the /suggestions path with display1, query and date columns.
		resolver.insert(Uri.parse("content://" + AutoBoySearchSuggestProvider.AUTHORITY + "/suggestions"), values);

		Cursor cursor = resolver.query(Uri.parse("content://" + AutoBoySearchSuggestProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY),
				null, null, new String[] { "Gang" }, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// The suggestion is read from the SUGGEST_COLUMN_QUERY column.
		assertEquals("Gangnam station", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
		cursor.close();
	}
}
