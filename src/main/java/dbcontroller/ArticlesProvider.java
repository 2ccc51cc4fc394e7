/*
 * Passes each query, as the caller gave it, to the articles table of one ArticlesDatabase. The URI
 * picks no table or row and only sets where change notices are watched. Inserts, updates and
 * deletes all throw.
 */
package dbcontroller;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Read-only provider of the search database: a query runs its caller's projection, selection and
 * arguments on the articles table.
 */
public class ArticlesProvider extends ContentProvider {
	public static final String AUTHORITY = "com.cybelio.religionsoftheworld.articles";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + ArticlesDatabase.TABLE_ARTICLES);

	private ArticlesDatabase database;

	@Override
	public boolean onCreate() {
		// Only constructs the helper; the database file is opened, and on first use filled from
		// the raw file, when query first calls getReadableDatabase.
		database = new ArticlesDatabase(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// The caller's selection and its ? arguments are used unchanged; no grouping or having
		// clause is applied.
		Cursor cursor = database.getReadableDatabase().query(
				ArticlesDatabase.TABLE_ARTICLES, projection, selection,
				selectionArgs, null, null, sortOrder);
		// Ties the cursor to the caller's URI, so observers of that URI are told of changes to it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("The articles are read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The articles are read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("The articles are read-only");
	}
}
