package com.huawei.hiime.model.candidate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.fragment.ContactSettingFragmentTest.Contacts;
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
    @Test
    public void aContactsNameOffersTheCardAndConfirmingAddsTheNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's address book: Maria, with one mobile number.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.NAMES.clear();
        Contacts.MOBILES.clear();
        ContentValues name = new ContentValues();
        name.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "Maria");
        app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, name);
        ContentValues mobile = new ContentValues();
        mobile.put(ContactsContract.Data.RAW_CONTACT_ID, "1");
        mobile.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "13800138000");
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mobile);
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
