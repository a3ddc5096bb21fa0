// Stand-in for the host's media store, which Robolectric lacks; registered for the "media"
// authority by the README's start and the tests: Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each inserted row in memory; row N gets the uri <collection>/N and the file media/N.png
 * under the cache dir, named in its "_data" column. Only what PostPicture calls: insert,
 * openFile, update by id; query by id, with a projection, reads a row back.
 */
public class MediaStoreProvider extends ContentProvider {
    private final List<ContentValues> mRows = new ArrayList<ContentValues>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        mRows.add(row);
        File dir = new File(getContext().getCacheDir(), "media");
        dir.mkdirs();
        row.put("_data", new File(dir, mRows.size() + ".png").getAbsolutePath());
        return ContentUris.withAppendedId(uri, mRows.size());
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(row(uri).getAsString("_data"));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        row(uri).putAll(values);
        return 1;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        ContentValues row = row(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            values[i] = row.get(projection[i]);
        }
        cursor.addRow(values);
        return cursor;
    }

    /**
     * PostPicture.removeTemp deletes by the "_data" of its share files, which are never rows here.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private ContentValues row(Uri uri) {
        return mRows.get((int)ContentUris.parseId(uri) - 1);
    }
}
