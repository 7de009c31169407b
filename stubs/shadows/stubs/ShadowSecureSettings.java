package stubs;

import android.content.ContentResolver;
import android.provider.Settings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;

/**
 * Stand-in for the device's secure settings (the host, Robolectric, keeps them but has no device id):
 * Robolectric's secure settings, where ANDROID_ID, which every device sets, reads as this device's id
 * until a test stores another.
 */
@Implements(Settings.Secure.class)
public class ShadowSecureSettings extends ShadowSettings.ShadowSecure {
    private static final String DEVICE_ID = "5e77ab1e0c0ffee5";

    @Implementation
    protected static String getString(ContentResolver cr, String name) {
        String value = ShadowSettings.ShadowSecure.getString(cr, name);
        // One fixed id, unlike Android's per-device value.
        return value == null && Settings.Secure.ANDROID_ID.equals(name) ? DEVICE_ID : value;
    }
}
