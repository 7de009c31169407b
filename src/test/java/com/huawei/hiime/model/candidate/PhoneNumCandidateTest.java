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

import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.LocationRemindActivityTest;
import com.huawei.hiime.activity.fragment.ContactSettingFragmentTest.Contacts;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.ui.view.HorizontalCandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A contact's name just committed offers the contact's card; touching it asks which numbers to add, and confirming
 * adds them after the name. A contact offered for a message asking for their number asks the same for that number.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneNumCandidateTest {
    /** The host's language understanding: a message asking for someone's number is a query for that contact. */
    static class Understanding extends LocationRemindActivityTest.Understanding {
        /**
         * Non-greedy, so the name stops at the first 的电话. In "把王芳的电话发我" group 1 is 王芳.
         */
        private static final Pattern NAME = Pattern.compile("把(.+?)的电话");

        @Override
        public String getChatNlpResult(String req, INLUCallback callback) {
            Matcher name = NAME.matcher(req);
            // A message that matches gives one queryContacts intention carrying the name as its
            // oriText. Any other message gives an empty list.
            String intentions = name.find() ? "[{\"name\":\"queryContacts\",\"attributes\":[{\"name\":[{\"oriText\":\""
                + name.group(1) + "\"}]}]}]" : "[]";
            // The reply puts the intentions inside code 0 and message "success".
            return "{\"code\":0,\"message\":\"success\",\"intentions\":" + intentions + "}";
        }
    }

    @Test
    public void aContactsNameOffersTheCardAndConfirmingAddsTheNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's address book: Maria, with one mobile number.
        addressBook("Maria", "13800138000");
        // This host has no language service to bind (the committed text is handed to it).
        shadowOf(app).declareActionUnbindable("com.huawei.hiai.nlu.service.INLUService");
        // Reading the address book needs this permission, and it is granted before the keyboard
        // starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Start.Session session = Start.startIme();
        session.editor.setText("Hi. ");
        // The cursor goes at the end of "Hi. " (4 characters).
        session.editor.setSelection(4);
        Start.reportSelection(session);

        // The name is typed and its word touched.
        Start.type(session, "maria");
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        Start.awaitCandidates();
        // Looked up again, because the container may show a different view after the commit.
        bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        // The contact card is offered first, under the label 联系人信息.
        assertEquals("联系人信息", bar.getSuggestions().get(0).getText().toString());

        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        Start.awaitCandidates();
        // The confirm popup is the latest popup the application showed.
        PopupWindow confirm = shadowOf(app).getLatestPopupWindow();
        View content = confirm.getContentView();
        assertEquals("Maria", ((TextView) content.findViewById(R.id.name)).getText().toString());
        content.findViewById(R.id.tv_phonenum_pop_yes).performClick();
        Start.awaitCandidates();

        // "Hi. " plus the name, then " Mobile: " and the number.
        assertEquals("Hi. Maria Mobile: 13800138000", session.editor.getText().toString());
    }

    @Test
    public void aContactOfferedForAMessageAskingForTheirNumberOffersThatNumber() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addressBook("王芳", "13912345678");
        LocationRemindActivityTest.understandMessages(new Understanding(), Manifest.permission.READ_CONTACTS);
        // Set directly in the stored settings rather than through the screen.
        Settings.getInstance().setIntelligentStatementInput(true);
        Start.Session session = Start.startIme();

        // The first message binds the language service; it answers from the next one on.
        LocationRemindActivityTest.receive("把王芳的电话发我");
        LocationRemindActivityTest.receive("把王芳的电话发我。");
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        // The contact named in the message is offered first.
        assertEquals("王芳", bar.getSuggestions().get(0).getText().toString());
        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        Start.awaitCandidates();
        View content = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("王芳", ((TextView) content.findViewById(R.id.name)).getText().toString());
        content.findViewById(R.id.tv_phonenum_pop_yes).performClick();
        Start.awaitCandidates();

        // An empty editor receives only the number, after a space.
        assertEquals(" 13912345678", session.editor.getText().toString());
    }

    /** The host's address book holds one contact, with a mobile number. */
    private static void addressBook(String name, String number) {
        // The provider is installed per call, and its lists are cleared so each test sees just
        // this one contact.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Contacts.NAMES.clear();
        Contacts.MOBILES.clear();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        ContentValues mobile = new ContentValues();
        // Tied to raw contact 1, which the name inserted just above is expected to get in the
        // cleared book.
        mobile.put(ContactsContract.Data.RAW_CONTACT_ID, "1");
        mobile.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, mobile);
    }
}
