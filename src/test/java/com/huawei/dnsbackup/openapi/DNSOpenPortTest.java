/*
 * A keystore with a self-signed certificate is made once per class with the JDK keytool. Before
 * each test an HTTPS server on a free local port uses it, records each requested domain in asked
 * and replies with the current answer. System properties point the code under test at that server
 * until stopServer restores them. The tests cover caching, expiry, and refused, garbled and
 * locally rejected look-ups.
 */
package com.huawei.dnsbackup.openapi;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.huawei.dnsbackup.model.DNSQueryResult;
import com.huawei.dnsbackup.model.DNSRequest;
import com.huawei.dnsbackup.storage.sp.SharePreferenceStorage;
import com.huawei.dnsbackup.system.context.AppContext;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * DNS backup look-ups against an HTTPS server on 127.0.0.1, pointed at through the settings
 * dnsbackup.url and dnsbackup.ip; the server's own certificate is trusted through
 * javax.net.ssl.trustStore.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DNSOpenPortTest {
    private static final String PASS = "dnsbackup";
    private static File keyStore;

    private HttpsServer server;
    /** The settings before the test, put back after it. */
    private Properties before;
    /** Domains the server was asked for, in order. */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /** The server's reply body; null answers 500 with no body. */
    private volatile String answer;
    private Context context;

    @BeforeClass
    public static void makeKeyStore() throws Exception {
        keyStore = new File("target/dnsbackup-test.p12");
        // keytool -genkeypair fails when the alias already exists in the store, so a file left by
        // an earlier run is removed first.
        keyStore.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-alias", "server", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASS)
                .inheritIO().start();
        assertEquals(0, keytool.waitFor());
    }

    @Before
    public void startServer() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASS.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASS.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system pick a free port, which is read back below for dnsbackup.url; a
        // backlog of 0 takes the system default.
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/dnsbackup/queryHost", exchange -> {
            try {
                // A body that is not JSON or lacks DomainName is recorded as unreadable request
                // rather than failing inside the server thread.
                asked.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), UTF_8))
                        .getString("DomainName"));
            } catch (Exception e) {
                asked.add("unreadable request");
            }
            // answer is read once, so the status and the body come from the same value even if the
            // test changes it meanwhile.
            String reply = answer;
            byte[] body = reply == null ? new byte[0] : reply.getBytes(UTF_8);
            // A length of -1 sends no body: a null answer gives 500 and nothing, while "not json"
            // gives 200 with 8 bytes.
            exchange.sendResponseHeaders(reply == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The copy is taken before any property is set, so stopServer can put the settings back as
        // they were.
        before = (Properties) System.getProperties().clone();
        System.setProperty("javax.net.ssl.trustStore", keyStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("dnsbackup.url",
                "https://127.0.0.1:" + server.getAddress().getPort() + "/dnsbackup/queryHost");
        System.setProperty("dnsbackup.ip", "127.0.0.1");
        context = RuntimeEnvironment.getApplication();
        AppContext.getInstance().setApplication(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.setProperties(before);
        HttpsURLConnection.setDefaultSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
    }

    private static DNSRequest request(String domain, long timeout) {
        DNSRequest request = new DNSRequest();
        request.setDomain(domain);
        request.setTimeout(timeout);
        return request;
    }

    /**
     * A successful reply: atnCode 0 and one A record for the given address with a ttl of 600.
     */
    private static String answerFor(String address) {
        return "{\"atnCode\":0,\"type\":\"A\",\"addressList\":[{\"type\":\"A\",\"value\":\"" + address
                + "\",\"ttl\":600}]}";
    }

    @Test
    public void lookupAsksServerOnceThenAnswersFromStore() {
        answer = answerFor("127.0.0.5");
        DNSQueryResult first = DNSOpenPort.queryDNS(context, request("cloud.test", 3000));
        // From here any request to the server would get a 500, so a successful second result can
        // only come from what the first look-up stored.
        answer = null;
        DNSQueryResult second = DNSOpenPort.queryDNS(context, request("cloud.test", 3000));

        assertEquals(Arrays.asList("cloud.test"), asked);
        assertEquals(0, first.getRet());
        assertEquals("[Address [type=A, address=127.0.0.5]]", first.getAddressList().toString());
        assertEquals(0, second.getRet());
        assertEquals(first.getAddressList().toString(), second.getAddressList().toString());
        // the server's address that answered is kept for the look-ups by address
        assertEquals("127.0.0.1", SharePreferenceStorage.getInstance().getServerIp());
    }

    @Test
    public void expiredEntryIsAskedAgainAndRefusedAnswerIsNotStored() {
        SharePreferenceStorage.getInstance().putValue("old.test", "{\"updateTime\":\"2000-01-01 00:00:00\","
                + "\"addressList\":[{\"type\":\"A\",\"value\":\"127.0.0.9\",\"ttl\":600}]}");
        answer = answerFor("127.0.0.6");
        DNSQueryResult renewed = DNSOpenPort.queryDNS(context, request("old.test", 3000));
        // A non-zero atnCode comes back as ret with no addresses, and nothing is kept under the
        // domain.
        answer = "{\"atnCode\":7}";
        DNSQueryResult refused = DNSOpenPort.queryDNS(context, request("new.test", 3000));

        assertEquals("127.0.0.6", renewed.getAddressList().get(0).getAddress());
        assertEquals(7, refused.getRet());
        assertNull(refused.getAddressList());
        assertEquals("", SharePreferenceStorage.getInstance().getValue("new.test"));
    }

    @Test
    public void failedLookups() {
        // A 5 ms timeout and an empty domain both come back as -1, and the empty asked list shows
        // that neither reached the server.
        assertEquals(-1, DNSOpenPort.queryDNS(context, request("cloud.test", 5)).getRet());
        assertEquals(-1, DNSOpenPort.queryDNS(context, request("", 3000)).getRet());
        assertEquals(Arrays.asList(), asked);

        // the server fails by name and by address
        assertEquals(-2, DNSOpenPort.queryDNS(context, request("down.test", 3000)).getRet());
        assertEquals(Arrays.asList("down.test", "down.test"), asked);

        // an answer that is no JSON fails, gives no addresses and is not stored
        answer = "not json";
        DNSQueryResult garbled = DNSOpenPort.queryDNS(context, request("garbled.test", 3000));
        assertEquals(-2, garbled.getRet());
        assertNull(garbled.getAddressList());
        assertEquals("", SharePreferenceStorage.getInstance().getValue("garbled.test"));
    }
}
