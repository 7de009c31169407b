// Stand-in for the HCI engine library's logger (outside code not served here): a() logs
// information and b() errors, through android.util.Log under the caller's tag.
package com.huawei.hci;

import android.util.Log;

public final class HCILog {
    private HCILog() {
    }

    public static void a(String tag, String message) {
        Log.i(tag, message);
    }

    public static void b(String tag, String message) {
        Log.e(tag, message);
    }
}
