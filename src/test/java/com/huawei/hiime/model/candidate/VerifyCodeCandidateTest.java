package com.huawei.hiime.model.candidate;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.preference.PreferenceFragment;

import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;
import com.huawei.hiime.Start;
import com.huawei.hiime.activity.LocationRemindActivityTest;
import com.huawei.hiime.activity.SettingsScreens;
import com.huawei.hiime.ui.view.HorizontalCandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A message with a verification code, arriving while the keyboard shows, offers the code in the candidate bar;
 * touching it puts the code in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyCodeCandidateTest {
    /** The host's language understanding: the digits of a message that speaks of a verification code. */
    static class Understanding extends LocationRemindActivityTest.Understanding {
        /**
         * A run of four to eight digits, and find() takes the first one: in "您的验证码是
         * 735194，5分钟内有效。" that is 735194, while the lone 5 is too short to match.
         */
        private static final Pattern CODE = Pattern.compile("\\d{4,8}");

        @Override
        public String getChatNlpResult(String req, INLUCallback callback) {
            Matcher code = CODE.matcher(req);
            // The entity is added only when the text speaks of a verification code and holds such
            // a run. Otherwise the answer is still a success, but it has no entity and so offers
            // no candidate.
            String entity = req.contains("验证码") && code.find()
                ? ",\"entity\":{\"verificationCode\":[{\"oriText\":\"" + code.group() + "\"}]}" : "";
            return "{\"code\":0,\"message\":\"success\"" + entity + "}";
        }
    }

    @Test
    public void theCodeOfAnArrivingMessageIsOfferedAndTouchingItFillsIt() throws Exception {
        // The user allows reading messages and the smart candidates, and turns both switches on.
        LocationRemindActivityTest.understandMessages(new Understanding(), Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_CALENDAR);
        PreferenceFragment wisdom = SettingsScreens.open(Start.startSettings(), "wisdom_assist_setting");
        SettingsScreens.tap(wisdom, "verification_code_automatic_filling");
        SettingsScreens.tap(wisdom, "intelligent_statement_input");
        Start.Session session = Start.startIme();
        // At the start of a line the bar shows its buttons instead of candidates: the field holds a word, and the
        // editor reports the cursor after it as the system does (the host's input method manager does not).
        session.editor.setText("验证码 ");
        // "验证码 " is four characters, so 4 puts the cursor after the space, where the code is later
        // inserted.
        session.editor.setSelection(4);
        Start.reportSelection(session);

        // The first message binds the language service; it answers from the next one on.
        LocationRemindActivityTest.receive("您的验证码是 735194，5分钟内有效。");
        LocationRemindActivityTest.receive("您的验证码是 735194，5分钟内有效。 ");
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        assertEquals("735194", bar.getSuggestions().get(0).getText().toString());

        // The code goes to the editor one character at a time.
        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        // The characters are posted one after another, so the main looper has to run for a while
        // before the whole code is in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The code follows the space at the cursor, and the text before it is kept.
        assertEquals("验证码 735194", session.editor.getText().toString());
    }
}
