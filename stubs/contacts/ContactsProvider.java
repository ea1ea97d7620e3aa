/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), a device part:
 * keeps its rows in memory and answers the Groups, Data and Phone queries that MsgPhoneGroup and
 * GroupSummary make with a MatrixCursor, applying their selections (equality terms joined by AND,
 * each with a quoted value, a number or ?) and a sort on one column. No SQLite.
 * The run that starts the app registers it with Robolectric.setupContentProvider and fills it.
 */
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsProvider extends ContentProvider {
    private final List<Map<String, Object>> groups = new ArrayList<>();
    private final List<Map<String, Object>> data = new ArrayList<>();
    private long nextContactId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    // a group with this title; gives its id
    public long addGroup(String title) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Groups.TITLE, title);
        return ContentUris.parseId(insert(ContactsContract.Groups.CONTENT_URI, values));
    }

    // a contact with one phone number, member of the given groups
    public void addContact(String name, String number, long... groupIds) {
        long contactId = nextContactId++;
        ContentValues phone = new ContentValues();
        // Contact id and display name are written into the data row here; in Android's provider
        // they are read-only columns joined from the contact, and a data insert needs a raw
        // contact id.
        phone.put(Phone.CONTACT_ID, contactId);
        phone.put(Phone.DISPLAY_NAME, name);
        phone.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, number);
        insert(ContactsContract.Data.CONTENT_URI, phone);
        for (long groupId : groupIds) {
            ContentValues member = new ContentValues(phone);
            member.put(GroupMembership.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            member.put(GroupMembership.GROUP_ROW_ID, groupId);
            insert(ContactsContract.Data.CONTENT_URI, member);
        }
    }

    private List<Map<String, Object>> table(Uri uri) {
        return uri.getPathSegments().get(0).equals("groups") ? groups : data;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<Map<String, Object>> rows = table(uri);
        Map<String, Object> row = new HashMap<>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        row.put(ContactsContract.Data._ID, (long) rows.size() + 1);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Map<String, String> wanted = new HashMap<>();
        if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("phones")) {
            wanted.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        }
        int arg = 0;
        // Only equality terms joined by AND are understood, unlike Android's provider, which hands
        // the selection to SQLite.
        for (String term : selection == null ? new String[0] : selection.split("(?i)\\s+AND\\s+")) {
            String[] sides = term.split("=", 2);
            String value = sides[1].trim();
            if (value.equals("?")) {
                value = selectionArgs[arg++];
            } else if (value.startsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }
            wanted.put(sides[0].trim(), value);
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> row : table(uri)) {
            boolean matches = true;
            for (Map.Entry<String, String> term : wanted.entrySet()) {
                matches &= term.getValue().equals(String.valueOf(row.get(term.getKey())));
            }
            if (matches) {
                found.add(row);
            }
        }
        if (sortOrder != null) {
            String column = sortOrder.trim().split("\\s+")[0];
            // Sorts by string value and ignores DESC, unlike the SQL ordering in Android's
            // provider.
            found.sort(Comparator.comparing(row -> String.valueOf(row.get(column))));
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : found) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Null here; Android's contacts provider returns a MIME type for its URIs.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
