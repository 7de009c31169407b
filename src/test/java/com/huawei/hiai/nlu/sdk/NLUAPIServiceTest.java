package com.huawei.hiai.nlu.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * NLU SDK calls through the bound NLU service, here one that this test serves in its own process.
 */
@RunWith(RobolectricTestRunner.class)
public class NLUAPIServiceTest {
    private static final String ACTION = "com.huawei.hiai.nlu.service.INLUService";

    private final List<Integer> bindResults = new ArrayList<>();
    private final List<ResponseResult> delivered = new ArrayList<>();
    /**
     * The stub runs in the test's process, and Robolectric hands it to bindService directly.
     */
    private final CharSegmentService service = new CharSegmentService();
    private Application app;

    /** Segments a text into its characters and counts the init commands it gets. */
    private static class CharSegmentService extends INLUService.Stub {
        int inits;

        @Override
        public String getWordSegment(String req, INLUCallback callback) throws RemoteException {
            try {
                JSONArray words = new JSONArray();
                for (char c : new JSONObject(req).getString("text").toCharArray()) {
                    words.put(String.valueOf(c));
                }
                String json = new JSONObject().put("code", 0).put("message", "success").put("words", words).toString();
                // Callers may pass no callback, so the result is also returned directly.
                if (callback != null) {
                    callback.onResult(json);
                }
                return json;
            } catch (JSONException e) {
                // JSON errors become RemoteException, the failure the service interface declares.
                throw new RemoteException(e.getMessage());
            }
        }

        @Override
        public String getEntity(String req, INLUCallback callback) throws RemoteException {
            throw new RemoteException("no entity model");
        }

        @Override
        public String getChatNlpResult(String req, INLUCallback callback) throws RemoteException {
            throw new RemoteException("no chat model");
        }

        @Override
        public int systemInit() {
            // Counts every systemInit call. The test expects one call after an init with true and
            // none after one with false.
            return ++inits;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        NLUAPIService.getInstance().destroy();
    }

    @Test
    public void segmentResultReachesListenerThroughBoundService() {
        // Maps the packaged action to this stub, so binding the NLU service connects to it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage("com.huawei.hiai"), new ComponentName("com.huawei.hiai", "NLU"), service);
        NLUAPIService.getInstance().init(app, bindResults::add, true);
        // Runs the queued bind callbacks, so the service is connected before the calls below.
        shadowOf(Looper.getMainLooper()).idle();

        ResponseResult result = NLUAPIService.getInstance()
                .getWordSegment("{\"text\":\"你好\"}", NLUConstants.INVOKE_TYPE_LOCAL, delivered::add);

        // 0 tells the init listener that the bind succeeded.
        assertEquals(Arrays.asList(0), bindResults);
        assertEquals(1, service.inits);
        assertEquals(0, result.getCode());
        assertEquals("{\"code\":0,\"message\":\"success\",\"words\":[\"你\",\"好\"]}", result.getRawJson());
        assertEquals(1, delivered.size());
        assertEquals(result.getRawJson(), delivered.get(0).getRawJson());
    }

    @Test
    public void failedCalls() {
        NLUAPIService nlu = NLUAPIService.getInstance();
        // A null request and the remote invoke type are both rejected before any service call.
        assertEquals("requestJson invalid", nlu.getWordSegment(null, NLUConstants.INVOKE_TYPE_LOCAL).getMessage());
        assertEquals("reqType invalid", nlu.getEntity("{}", NLUConstants.INVOKE_TYPE_REMOTE).getMessage());

        // a service that fails a call answers nothing: code 4
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ACTION).setPackage("com.huawei.hiai"), new ComponentName("com.huawei.hiai", "NLU"), service);
        nlu.init(app, bindResults::add, false);
        shadowOf(Looper.getMainLooper()).idle();
        // getEntity throws RemoteException in the stub, which comes back as code 4 with nothing
        // delivered.
        assertEquals(4, nlu.getEntity("{}", NLUConstants.INVOKE_TYPE_LOCAL, delivered::add).getCode());
        assertEquals(0, service.inits);
        // Unbinds so that the next init binds again.
        nlu.destroy();

        // no NLU service to bind: the init listener hears -1 and calls answer code 4
        shadowOf(app).declareActionUnbindable(ACTION);
        nlu.init(app, bindResults::add, false);
        assertEquals(4, nlu.getChatNlpResult("{}", NLUConstants.INVOKE_TYPE_LOCAL).getCode());
        // The 0 is from the earlier successful bind. Both -1 entries come after the action was
        // made unbindable.
        assertEquals(Arrays.asList(0, -1, -1), bindResults);
        // Failed calls deliver nothing to their listeners.
        assertEquals(0, delivered.size());
    }
}
