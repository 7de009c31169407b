package com.huawei.hiime.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.huawei.hiime.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.TimeUnit;

/**
 * The hot word dictionary: with the screen off on Wi-Fi the keyboard fetches the server's newer hot words, and
 * offers them while typing.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateDictManagerTest {
    @Test
    public void theServersHotWordsAreOfferedAfterTheScreenWasOffOnWifi() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A connected Wi-Fi network, which the hot word fetch in this test needs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        // Starting the keyboard registers its receiver for the screen broadcasts sent below.
        Start.startIme();

        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The background tasks start 5 s after the screen went off.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // The fetch runs asynchronously. The dictionary path takes the server's version once the
        // new file is in place.
        Start.await(() -> UpdateDictManager.getHotDictPath().endsWith("20190301"));
        // The screen comes back on before the keyboard is started again, as for a user.
        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));

        Start.Session session = Start.startIme();
        Start.press(session, -120);
        // The engine loads the hot words on a thread of its own.
        Start.await(() -> Start.offers(session, "zhongcao").indexOf("种草") == 0);
        // The hot word must be the first offer, not just one of them.
        assertEquals("种草", Start.offers(session, "zhongcao").get(0));
    }
}
