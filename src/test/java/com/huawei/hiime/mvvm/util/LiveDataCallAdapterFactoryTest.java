package com.huawei.hiime.mvvm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;

import com.huawei.hiime.Start;
import com.huawei.hiime.model.bean.quliao.FunnyChatBunch;
import com.huawei.hiime.mvvm.api.ApiResponse;
import com.huawei.hiime.mvvm.api.DictApi;
import com.huawei.hiime.mvvm.api.UpdateApi;
import com.huawei.hiime.mvvm.api.entity.FunChatRequest;
import com.huawei.hiime.mvvm.api.entity.FunChatResponse;
import com.huawei.hiime.mvvm.api.entity.UpdateEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class LiveDataCallAdapterFactoryTest {
    private HttpServer server;
    private Retrofit retrofit;
    /**
     * The server thread writes this list while the test thread reads it, so every add is done
     * under its lock.
     */
    private final List<String> requests = new ArrayList<>();
    private int status = 200;
    private String answer = "{}";

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, and the base URL below is built from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        // Paths without a leading slash resolve under /api/, and paths with one replace it. The
        // recorded requests show both: /api/stormcommon/... and /wisebrain/....
        retrofit = new Retrofit.Builder()
                .baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (requests) {
            // Recorded as "METHOD URI auth=HEADER BODY". With no Authorization header this reads
            // "auth=null", and an empty body leaves a trailing space.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " auth=" + exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        // The length is that of the UTF-8 bytes, not of the string, because the answers hold
        // Chinese text.
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Observes as a screen does, and waits for the answer the adapter posts to the main thread.
     */
    private static <T> ApiResponse<T> await(LiveData<ApiResponse<T>> liveData) throws InterruptedException {
        // Only one value may arrive for each observer. The assertion below fails if the adapter
        // posts twice.
        final List<ApiResponse<T>> got = new ArrayList<>();
        liveData.observeForever(new Observer<ApiResponse<T>>() {
            @Override
            public void onChanged(ApiResponse<T> response) {
                got.add(response);
            }
        });
        Start.await(() -> !got.isEmpty());
        assertEquals(1, got.size());
        return got.get(0);
    }

    @Test
    public void updateCheckAnswersWithTheParsedBody() throws Exception {
        answer = "{\"needUpdate\":true,\"updateUrl\":\"http://127.0.0.1/ime.apk\",\"resultCode\":0,\"desc\":\"新版本\"}";

        ApiResponse<UpdateEntity> response = await(retrofit.create(UpdateApi.class)
                .checkUpdate("huaweiinput", "custom", 12, "code", "device"));

        assertTrue(response.isSuccessful());
        assertEquals(200, response.code);
        assertNull(response.errorMessage);
        assertTrue(response.body.needUpdate);
        assertEquals("新版本", response.body.desc);
        // The query parameters follow the order of the method's arguments. A GET carries no token
        // and no body here.
        assertEquals("GET /api/stormcommon/v1/version/update?appName=huaweiinput&channel=custom&appVersion=12"
                + "&appCode=code&imei=device auth=null ", requests.get(0));
    }

    @Test
    public void funnyChatDataComesWithTheTokenAndParsesIntoBunches() throws Exception {
        answer = "{\"status\":\"0\",\"result\":{\"version\":\"4\",\"list\":[{\"name\":\"问候\",\"bunchList\":"
                + "[{\"name\":\"早安\",\"itemList\":[{\"text\":\"早上好\"},{\"text\":\"早\"}]}]}]}}";
        FunChatRequest request = new FunChatRequest();
        request.version = "3";

        ApiResponse<FunChatResponse> response = await(retrofit.create(DictApi.class)
                .getFunChatData(TokenUtil.getToken(), request));

        assertEquals("0", response.body.status);
        assertEquals("4", response.body.result.getVersion());
        assertEquals("问候", response.body.result.getList().get(0).getName());
        FunnyChatBunch bunch = response.body.result.getList().get(0).getBunchList().get(0);
        assertEquals("早安", bunch.getName());
        assertEquals("早", bunch.getItemList().get(1).getText());
        // The token travels as the Authorization header, and the request object is sent as a JSON
        // body.
        assertEquals("POST /wisebrain/input/dict/funchat auth=" + TokenUtil.getToken() + " {\"version\":\"3\"}",
                requests.get(0));
    }

    @Test
    public void anErrorCodeKeepsTheServersMessageAndNoBody() throws Exception {
        status = 404;
        // For an error status the raw response text becomes errorMessage, and no body is parsed.
        answer = "no such version";

        ApiResponse<UpdateEntity> response = await(retrofit.create(UpdateApi.class)
                .checkUpdate("huaweiinput", "custom", 12, "code", "device"));

        assertFalse(response.isSuccessful());
        assertEquals(404, response.code);
        assertEquals("no such version", response.errorMessage);
        assertNull(response.body);
    }

    @Test
    public void anUnreachableServerAnswersAsAFailedCall() throws Exception {
        // With the server stopped the connection fails. The adapter reports this as code 500 with
        // a message rather than throwing.
        server.stop(0);

        ApiResponse<UpdateEntity> response = await(retrofit.create(UpdateApi.class)
                .checkUpdate("huaweiinput", "custom", 12, "code", "device"));

        assertFalse(response.isSuccessful());
        assertEquals(500, response.code);
        assertNotNull(response.errorMessage);
        assertNull(response.body);
    }

    @Test
    public void theCallIsSentOnceHoweverManyObserversCome() throws Exception {
        LiveData<ApiResponse<UpdateEntity>> liveData = retrofit.create(UpdateApi.class)
                .checkUpdate("huaweiinput", "custom", 12, "code", "device");
        await(liveData);
        // The second observer receives the stored answer; observing again sends nothing new.
        await(liveData);

        assertEquals(1, requests.size());
    }

    interface PlainApi {
        @GET("plain")
        LiveData<String> plain();
    }

    @Test(expected = IllegalArgumentException.class)
    public void liveDataOfAnythingButApiResponseIsRefused() {
        // Only LiveData of ApiResponse gets an adapter, so any other LiveData type is refused
        // while the call is being built.
        retrofit.create(PlainApi.class).plain();
    }
}
