package com.huawei.hiaction.httpclient.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.google.gson.Gson;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.candidate.nlu.ICandidateListener;
import com.huawei.hiime.model.candidate.nlu.intention.QueryMovieIntentionHandler;
import com.huawei.hiime.model.out.nlu.intention.Intention;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.hiime.presenter.CandidateWordPresenter.ResponseCode;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.ServiceServer;

/**
 * The HTTP client as the movie look-up of the smart candidates uses it: the handler builds an
 * IMERequest, sends it on the AsyncTask pool through OkHttp3Stack to the local ServiceServer, and
 * the client's ICallback (the handler itself) passes the parsed reply on to the candidate listener.
 */
@RunWith(RobolectricTestRunner.class)
public class IMERequestTest {
    private String base;

    /** The handler as the program makes it, noting the code each failure reaches it with. */
    private final List<Integer> failCodes = new ArrayList<>();
    /**
     * Records each code and then calls super, so the handler's own failure path still runs and
     * reaches the listener.
     */
    private final QueryMovieIntentionHandler handler = new QueryMovieIntentionHandler() {
        @Override
        public void onFail(int code, String info) {
            failCodes.add(code);
            super.onFail(code, info);
        }
    };

    /** What the candidate listener was given, and a latch that opens when the look-up has answered. */
    private ResponseCode code;
    private List<CandidateWord> words;
    private List<String> names;
    private CountDownLatch answered;

    private final ICandidateListener listener = new ICandidateListener() {
        @Override
        public void onStateCandidates(CandidateState state, List<CandidateWord> candidates) {
        }

        @Override
        public void onResponseCandidates(ResponseCode responseCode, CandidateState state, List<CandidateWord> list) {
            code = responseCode;
            words = list;
            // A success counts down only in onWordList, and a failure here, so each look-up opens
            // its latch once.
            if (responseCode != ResponseCode.SUCCESS) {
                answered.countDown();
            }
        }

        @Override
        public void onWordList(List<String> sentences) {
            names = sentences;
            answered.countDown();
        }
    };

    @Before
    public void setUp() throws Exception {
        base = ServiceServer.start();
        // The phone permission and the accepted privacy protocol are both needed before a request
        // is sent.
        shadowOf(ChocolateApp.getInstance()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ProtocolPref.getInstance().setPrivacyProtocolAccepted(true);
    }

    @After
    public void tearDown() {
        // Points the client back at the local server after a test has redirected it.
        System.setProperty("hiime.server", base);
    }

    /** The candidate of a "movies of 吴京" intention, as the NLU answer gives it. */
    private static CandidateWord movieCandidate() {
        CandidateWord candidate = new CandidateWord("吴京的电影", 55);
        candidate.setIntention(new Gson().fromJson("{\"name\":\"queryMovie\",\"attributes\":"
                + "[{\"relPeople\":[{\"name\":\"吴京\",\"type\":4}]}]}", Intention.class));
        return candidate;
    }

    private void lookUp() throws InterruptedException {
        // A fresh latch for each look-up, so every call waits for its own answer, for up to 30
        // seconds.
        answered = new CountDownLatch(1);
        handler.doQuery(movieCandidate(), listener);
        assertTrue("no answer", answered.await(30, TimeUnit.SECONDS));
    }

    @Test
    public void movieLookUpReachesTheServerAndItsParsedReplyTheListener() throws Exception {
        lookUp();

        assertEquals(ResponseCode.SUCCESS, code);
        // the actor's films, newest first, each linking to the page the reply names
        assertEquals(Arrays.asList("流浪地球", "战狼2"), names);
        assertEquals("流浪地球", words.get(0).getText());
        assertEquals(27, words.get(0).getType());
        assertEquals(base + "/files/pages/video.html", words.get(1).getAlias());
        assertEquals(Arrays.asList(), failCodes);
    }

    @Test
    public void failuresReachTheCallbackWithTheClientsCode() throws Exception {
        // an error status is passed on as it is
        System.setProperty("hiime.server", base + "/missing");
        lookUp();

        // a server that is down: no HTTP status, -1
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty("hiime.server", "http://127.0.0.1:" + free.getLocalPort());
        }
        lookUp();

        // without the phone permission nothing is sent: -10 at once
        shadowOf(ChocolateApp.getInstance()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        System.setProperty("hiime.server", base);
        lookUp();

        // The codes appear in the order of the three look-ups. code and words hold the outcome of
        // the last, refused one.
        assertEquals(Arrays.asList(404, -1, IMERequest.ERROR_CODE_PERMISSION_DENIED), failCodes);
        assertEquals(ResponseCode.FAIL, code);
        assertNull(words);
    }
}
