// Stand-in for the device's contacts provider (ContactsContract) under Robolectric: answers
// queries on ContactsContract.CommonDataKinds.Phone.CONTENT_URI from an in-memory list of phone
// rows (_id, display name, number, photo thumbnail Uri), sorted by the sort order's column.
// Use: FakeContactsProvider.register() once per test, then addContact(...) (or insert rows through
// the ContentResolver); clear() empties the list.
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FakeContactsProvider extends ContentProvider {
    private static final String[] COLUMNS = {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_THUMBNAIL_URI};
    private static final List<Map<String, Object>> ROWS = new CopyOnWriteArrayList<>();

    /** Registers the provider under ContactsContract.AUTHORITY for the running Robolectric test. */
    public static FakeContactsProvider register() {
        return Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Adds a phone row; photoThumbnailUri may be null. */
    public static void addContact(String displayName, String number, String photoThumbnailUri) {
        Map<String, Object> row = new TreeMap<>();
        row.put(Phone._ID, (long) ROWS.size() + 1);
        row.put(Phone.DISPLAY_NAME, displayName);
        row.put(Phone.NUMBER, number);
        row.put(Phone.PHOTO_THUMBNAIL_URI, photoThumbnailUri);
        ROWS.add(row);
    }

    public static void clear() {
        ROWS.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Other Uris, Contacts.CONTENT_URI among them, give null, though the device's provider
        // answers them.
        if (!Phone.CONTENT_URI.equals(uri)) return null;
        String[] columns = projection == null ? COLUMNS : projection;
        for (String column : columns) {
            if (!Arrays.asList(COLUMNS).contains(column)) throw new IllegalArgumentException("Invalid column " + column);
        }
        // Selection and its arguments are ignored, unlike the device's provider, which filters by
        // them; sorting compares the first column as text, so _id 10 precedes 2.
        List<Map<String, Object>> rows = new ArrayList<>(ROWS);
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<Map<String, Object>> comparator = Comparator.comparing(
                    row -> String.valueOf(row.get(order[0])), String.CASE_INSENSITIVE_ORDER);
            rows.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!Phone.CONTENT_URI.equals(uri)) return null;
        addContact(values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER),
                values.getAsString(Phone.PHOTO_THUMBNAIL_URI));
        return ContentUris.withAppendedId(uri, ROWS.size());
    }

    @Override
    public String getType(Uri uri) {
        return Phone.CONTENT_URI.equals(uri) ? Phone.CONTENT_TYPE : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes nothing and returns 0; the device's provider removes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
