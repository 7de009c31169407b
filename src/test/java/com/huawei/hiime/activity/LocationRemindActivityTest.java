/*
 * Follows a received text message through the running keyboard to a smart candidate and to what
 * touching it opens or brings. understandMessages registers Inbox as the sms provider and
 * Understanding as the bound language service, and it grants permissions. Each test then starts
 * the keyboard, receives a question twice because the first only binds the service, and touches
 * the first candidate. locateInBeijingUntilOffered keeps feeding one network location until the
 * expected text is offered.
 */
package com.huawei.hiime.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.provider.Telephony;

import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;
import com.huawei.hiime.R;
import com.huawei.hiime.Start;
import com.huawei.hiime.ui.view.HorizontalCandidateView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A message asking where to eat, understood by the host's language service, offers food nearby as a smart
 * candidate; touching it with the location service off opens the screen asking to turn location on, with it on
 * brings the restaurants around where the user is.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocationRemindActivityTest {
    /** The host's message inbox. */
    public static class Inbox extends ContentProvider {
        /**
         * Rows in arrival order as body, address, time and id; query puts them into a MatrixCursor
         * built from the caller's projection, which only works when that projection asks for
         * exactly four columns in this order.
         */
        static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Newest first, as an inbox ordered by date descending would return; selection,
            // arguments and order are ignored.
            for (int i = ROWS.size() - 1; i >= 0; i--) {
                cursor.addRow(ROWS.get(i));
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is the list size plus one, so the first message gets 1 and the second 2.
            ROWS.add(new Object[] {values.getAsString(Telephony.Sms.BODY), values.getAsString(Telephony.Sms.ADDRESS),
                System.currentTimeMillis(), ROWS.size() + 1});
            // notifyChange lets content observers of the inbox URI learn of the new message.
            getContext().getContentResolver().notifyChange(uri, null);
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

    /** The host's language understanding: a question about eating is a query for food nearby, one about the weather a query for the weather. */
    public static class Understanding extends INLUService.Stub {
        @Override
        public String getWordSegment(String req, INLUCallback callback) {
            return null;
        }

        @Override
        public String getEntity(String req, INLUCallback callback) {
            return null;
        }

        @Override
        public String getChatNlpResult(String req, INLUCallback callback) {
            // Eating is checked before weather, so a message with both characters counts as a food
            // question; anything else gets an empty intentions list.
            String intentions = req.contains("吃") ? "[{\"name\":\"queryDelicacy\"}]"
                : req.contains("天气") ? "[{\"name\":\"queryWeather\"}]" : "[]";
            return "{\"code\":0,\"message\":\"success\",\"intentions\":" + intentions + "}";
        }

        @Override
        public int systemInit() {
            return 0;
        }
    }

    @Test
    public void touchingFoodNearbyAsksForLocationThenBringsTheRestaurantsAround() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        understandMessages(new Understanding(), Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        com.huawei.hiime.model.storage.prefs.Settings.getInstance().setIntelligentStatementInput(true);
        // Location starts off, so the first touch opens the reminder screen instead of looking up
        // a position.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        Start.Session session = Start.startIme();

        // The first message binds the language service; it answers from the next one on.
        receive("晚上去哪吃饭");
        receive("晚上去哪吃饭？");
        // The bar is fetched once and reused below, so later assertions read the same view after
        // it has been refilled.
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        // The first suggestion is the smart candidate for the food question.
        assertEquals("附近的美食", bar.getSuggestions().get(0).getText().toString());
        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationRemindActivity.class.getName(), next.getComponent().getClassName());
        // setup takes the screen through create, start and resume, after which its dialog is the
        // latest alert dialog.
        Robolectric.buildActivity(LocationRemindActivity.class, next).setup();
        assertEquals(app.getString(R.string.location_remind_text),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // With location on, the same question brings the restaurants around where the user is.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the location mode and the network provider must be on; the location fed below comes
        // from that provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // One more message is enough now, since the service is already bound.
        receive("晚上去哪吃");
        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        locateInBeijingUntilOffered(locationManager, bar, "王府井");
        assertEquals("王府井小吃街", bar.getSuggestions().get(0).getText().toString());
    }

    @Test
    public void touchingWeatherNearbyBringsTheForecastWhereTheUserIs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        understandMessages(new Understanding(), Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);
        com.huawei.hiime.model.storage.prefs.Settings.getInstance().setIntelligentStatementInput(true);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE,
            Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Start.Session session = Start.startIme();

        // The first message binds the language service; it answers from the next one on.
        receive("明天天气怎么样");
        receive("明天天气怎么样？");
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        assertEquals("附近的天气", bar.getSuggestions().get(0).getText().toString());
        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        locateInBeijingUntilOffered(locationManager, bar, "北京");
        assertEquals("北京 今天 晴 -3~6℃", bar.getSuggestions().get(0).getText().toString());
    }

    @Test
    public void touchingWeatherNearbyWithoutTheLocationPermissionOpensTheScreenAskingForIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Unlike the other tests, no location permission is granted here, so touching the
        // candidate opens PermissionsActivity.
        understandMessages(new Understanding());
        com.huawei.hiime.model.storage.prefs.Settings.getInstance().setIntelligentStatementInput(true);
        Start.Session session = Start.startIme();

        receive("明天天气怎么样");
        receive("明天天气怎么样？");
        HorizontalCandidateView bar = session.ime.getCandidateViewContainer().getCurrentShowCandidateView();
        Start.touchCandidate(bar, bar.getSuggestions().get(0));
        assertEquals(PermissionsActivity.class.getName(),
            shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device finds itself in the middle of Beijing until the bar offers a word with this text. */
    private static void locateInBeijingUntilOffered(LocationManager locationManager, HorizontalCandidateView bar,
            String text) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.914);
        here.setLongitude(116.41);
        here.setTime(System.currentTimeMillis());
        // The location is simulated again on every try, so it also reaches a listener that
        // registers after the touch has been handled; String.valueOf copes with a null suggestion
        // list.
        Start.await(() -> {
            shadowOf(locationManager).simulateLocation(here);
            return String.valueOf(bar.getSuggestions()).contains(text);
        });
    }

    /**
     * The host holds an inbox and a language service that understands messages so; the user lets the keyboard read
     * messages and the phone state, and grants these permissions too.
     */
    public static void understandMessages(INLUService.Stub understanding, String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        // Telephony.Sms.Inbox.CONTENT_URI has the authority sms, so inserts and queries for the
        // inbox reach Inbox.
        Robolectric.setupContentProvider(Inbox.class, "sms");
        // A bindService call with this action and package is answered with the given binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            new Intent("com.huawei.hiai.nlu.service.INLUService").setPackage("com.huawei.hiai"),
            new ComponentName("com.huawei.hiai", "NLU"), understanding);
        // Reading messages and the phone state is granted in every test; the location permissions
        // come only through the extra arguments.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).grantPermissions(permissions);
    }

    /** A message arrives in the host's inbox; the keyboard reads it and offers what fits. */
    public static void receive(String body) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.ADDRESS, "10086");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, values);
        // Returns only once candidates are shown, so callers can read the bar right after.
        Start.awaitCandidates();
    }
}
