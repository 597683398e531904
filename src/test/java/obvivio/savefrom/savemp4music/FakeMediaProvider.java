/*
 * Every provider call ignores its URI and runs straight against a single SQLite table, passing
 * selection, arguments and sort order through unchanged.
 */
package obvivio.savefrom.savemp4music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/**
 * The host's media store for the tests: one table of files, its first columns _id and _data as
 * on a device. Deleting a row deletes its file, as the media provider does.
 */
public class FakeMediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, empty on each provider start and gone with the
        // process.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT,"
                + " date_modified INTEGER, datetaken INTEGER, duration INTEGER, _size INTEGER, resolution TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("files", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLite's row id becomes the last URI segment; a failed insert returns -1, giving a URI
        // ending in /-1.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Paths are read before the rows go, since afterwards they can no longer be found; a file
        // that is already missing is passed over, as File.delete just returns false.
        try (Cursor cursor = db.query("files", new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        // Returns the number of rows removed, which is what the caller of delete gets back.
        return db.delete("files", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
