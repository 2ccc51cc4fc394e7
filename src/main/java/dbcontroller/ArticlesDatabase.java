/*
 * Builds the articles table the first time the database file is opened and fills it from the raw
 * file, one row per line; after that, rows are only read. A version change drops the table and
 * loads it again from the same file, so the file is the only source of the rows.
 */
package dbcontroller;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cybelio.religionsoftheworld.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The search database: one row per article, with its title, description, full link and the
 * keyword that finds it. The rows come from res/raw/filedb, one line each:
 * keyword|title|description|link.
 */
public class ArticlesDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "articles.db";
	private static final int DATABASE_VERSION = 1;
	public static final String TABLE_ARTICLES = "articles";
	public static final String COLUMN_ID = "_id";
	/**
	 * Title and description use the column names that Android's search suggestions read, so a
	 * cursor over this table carries them without aliases.
	 */
	public static final String COLUMN_TITLE = SearchManager.SUGGEST_COLUMN_TEXT_1;
	public static final String COLUMN_DESCRIPTION = SearchManager.SUGGEST_COLUMN_TEXT_2;
	public static final String COLUMN_LINK = "link";
	public static final String COLUMN_KEYWORD = "keyword";
	/**
	 * Includes _id, which cursor adapters such as SimpleCursorAdapter require.
	 */
	public static final String[] ALLCOLUMNS = { COLUMN_ID, COLUMN_TITLE,
			COLUMN_DESCRIPTION, COLUMN_LINK, COLUMN_KEYWORD };

	private final Context context;

	public ArticlesDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_ARTICLES + " (" + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_TITLE
				+ " TEXT, " + COLUMN_DESCRIPTION + " TEXT, " + COLUMN_LINK
				+ " TEXT, " + COLUMN_KEYWORD + " TEXT)");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getResources().openRawResource(R.raw.filedb),
				StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Each line needs at least four fields, and any after the fourth are ignored.
				// split drops trailing empty strings, so a line such as k|t|d| gives three fields
				// and fails at fields[3], and an empty line gives one.
				String[] fields = line.split("\\|");
				ContentValues values = new ContentValues();
				values.put(COLUMN_KEYWORD, fields[0]);
				values.put(COLUMN_TITLE, fields[1]);
				values.put(COLUMN_DESCRIPTION, fields[2]);
				values.put(COLUMN_LINK, fields[3]);
				db.insert(TABLE_ARTICLES, null, values);
			}
		} catch (IOException e) {
			// onCreate cannot throw a checked exception, so a failed read is rethrown unchecked to
			// whoever opened the database.
			throw new IllegalStateException("Can't read filedb", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when DATABASE_VERSION is raised above the stored version; rows are not
		// migrated, they are reloaded from the file.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLES);
		onCreate(db);
	}
}
