package com.huawei.hiime.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.ui.view.HorizontalCandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;


/**
 * A contact's name just committed offers the contact's card; touching it asks which numbers to add, and confirming
 * adds them after the name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneNumCandidateTest {
    /** The host's address book: one raw contact, Maria (id 7), with one mobile number. */
    public static class Book extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.RawContacts.CONTENT_URI) && "Maria".equals(args[0])) {
                cursor.addRow(new Object[] {7});
            } else if (uri.equals(ContactsContract.Data.CONTENT_URI) && "7".equals(args[0])) {
                cursor.addRow(new Object[] {"13800138000", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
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
    public void aContactsNameOffersTheCardAndConfirmingAddsTheNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
        // This host has no language service to bind (the committed text is handed to it).
        shadowOf(app).declareActionUnbindable("com.huawei.hiai.nlu.service.INLUService");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Start.Session session = Start.startIme();
        session.editor.setText("Hi. ");
        session.editor.setSelection(4);
        Start.reportSelection(session);

        // The name is typed and its word touched.
        Start.type(session, "maria");
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        Start.awaitCandidates();
        bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        assertEquals("联系人信息", bar.getSuggestions().get(0).getText().toString());

        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        Start.awaitCandidates();
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        View content = confirm.getContentView();
        assertEquals("Maria", ((TextView) content.findViewById(R.id.name)).getText().toString());
        content.findViewById(R.id.tv_phonenum_pop_yes).performClick();
        Start.awaitCandidates();

        assertEquals("Hi. Maria Mobile: 13800138000", session.editor.getText().toString());
    }
}
