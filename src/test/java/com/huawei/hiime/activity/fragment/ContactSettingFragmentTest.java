package com.huawei.hiime.activity.fragment;

import static org.junit.Assert.assertEquals;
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
import java.util.List;

/**
 * The contacts dictionary settings: importing hands the names of the address book to the input engine.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSettingFragmentTest {
    /** The host's address book: the raw contacts the user has, by their display names. */
    public static class Contacts extends ContentProvider {
        static final List<String> NAMES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String name : NAMES) {
                cursor.addRow(new Object[] {name});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            NAMES.add(values.getAsString(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY));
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
    public void importingTellsHowManyContactsTheDictionaryTook() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.NAMES.clear();
        for (String name : new String[] {"Maria", "Zhang Wei"}) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);

        PreferenceFragment dict = SettingsScreens.open(Start.startSettings(), "dict_setting");
        SettingsScreens.tap(dict, "contact_dict_setting");
        PreferenceFragment contacts = SettingsScreens.fragmentOf(SettingsScreens.next(SubSettingActivity.class));
        ShadowToast.reset();
        SettingsScreens.tap(contacts, "contact_dict_import_setting");
        SettingsScreens.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("已导入 2 个联系人", ShadowToast.getTextOfLatestToast());
    }
}
