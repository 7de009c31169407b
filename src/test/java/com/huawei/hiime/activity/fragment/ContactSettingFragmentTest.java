package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;

import com.huawei.hiime.Start;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.activity.SubSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The contacts dictionary settings: importing hands the names of the address book to the input engine, which
 * offers them while typing.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingFragmentTest {
    /** The host's address book: the raw contacts the user has, by their display names (ids from 1), and their mobiles; the search finds them by a part of the name. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so the test and the provider instance the resolver creates share the same lists.
         * The test clears them before it starts.
         */
        public static final List<String> NAMES = new ArrayList<>();
        /** Mobile numbers by raw contact id. */
        public static final Map<String, String> MOBILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A selection starting with the display name column is a lookup by exact name in
            // args[0]. Any other selection lists all raw contacts.
            boolean byName = selection != null && selection.startsWith(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY);
            // Rows are returned only for the raw contacts URI. The id is the position in NAMES
            // plus one, e.g. "Zhang Wei", added second, has id 2.
            for (int id = 1; id <= NAMES.size() && uri.equals(ContactsContract.RawContacts.CONTENT_URI); id++) {
                if (!byName || NAMES.get(id - 1).equals(args[0])) {
                    // Only one value per row, so callers must project exactly one column, as
                    // MatrixCursor.addRow takes one value per column. The value is the id when the
                    // first column is _ID, otherwise the name.
                    cursor.addRow(new Object[] {ContactsContract.RawContacts._ID.equals(projection[0]) ? id : NAMES.get(id - 1)});
                }
            }
            // For a Data query, args[0] is the raw contact id. The row has three values: the
            // number, the mobile type and a null.
            if (uri.equals(ContactsContract.Data.CONTENT_URI) && MOBILES.containsKey(args[0])) {
                cursor.addRow(new Object[] {MOBILES.get(args[0]), ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
            }
            // The contacts search: the names holding the searched text, with their numbers.
            for (int id = 1; id <= NAMES.size() && uri.getPath().startsWith(ContactsContract.Contacts.CONTENT_FILTER_URI.getPath()); id++) {
                // The last path segment is the searched text, and "Zhang" matches "Zhang Wei". The
                // number is null for a contact without an inserted mobile.
                if (NAMES.get(id - 1).contains(uri.getLastPathSegment())) {
                    cursor.addRow(new Object[] {MOBILES.get(String.valueOf(id)), NAMES.get(id - 1)});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A Data insert stores a mobile by raw contact id. Any other URI adds a name, whose id
            // becomes the new size of NAMES. The given URI is returned, not one with a new id.
            if (uri.equals(ContactsContract.Data.CONTENT_URI)) {
                MOBILES.put(values.getAsString(ContactsContract.Data.RAW_CONTACT_ID),
                    values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
            } else {
                NAMES.add(values.getAsString(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
            }
            return uri;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importedContactsAreCountedAndOfferedWhileTyping() throws Exception {
        // Registers this provider under the contacts authority so the app's resolver queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Leftover rows from an earlier test in this process would change the count asserted
        // below.
        Contacts.NAMES.clear();
        Contacts.MOBILES.clear();
        for (String name : new String[] {"Maria", "Zhang Wei"}) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        PreferenceFragment dict = SettingsScreens.open(Start.startSettings(), "dict_setting");
        SettingsScreens.tap(dict, "contact_dict_setting");
        PreferenceFragment contacts = SettingsScreens.fragmentOf(SettingsScreens.next(SubSettingActivity.class));
        // Clears earlier toasts so the wait below sees only the import's result.
        ShadowToast.reset();
        SettingsScreens.tap(contacts, "contact_dict_import_setting");
        Start.await(() -> ShadowToast.getTextOfLatestToast() != null);

        // Both inserted names are counted.
        assertEquals("已导入 2 个联系人", ShadowToast.getTextOfLatestToast());

        // The names are offered while typing their letters on the pinyin keyboard.
        Start.Session session = Start.startIme();
        Start.press(session, -120);
        // The letters of "Zhang Wei", in lower case and without the space.
        Start.type(session, "zhangw");
        assertTrue(session.ime.getCandidateViewContainer().getSuggestions().stream()
            .anyMatch(word -> "Zhang Wei".contentEquals(word.getText())));
    }
}
