/*
 * Static front end to a touch model, chosen by screen width, that predicts the letters near a
 * touch point. updateForScreenWidth must run first: it picks the model width and marks the model
 * ready, and queries and updates are skipped until then. Predictions are cached under "x:y", and
 * the first predicted letter is mapped to a keyboard slot index.
 */
package com.huawei.hiime.model.touch;

import android.os.Trace;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.util.Logger;
import com.huawei.hiime.util.SystemUtil;

import java.util.HashMap;
import java.util.Map;

public class TouchModel {
    /**
     * Returns -1 when the model isn't ready, when y is outside 0 up to modelScreenWidth, or when
     * the prediction is empty or can't be parsed. Only the first '#'-separated entry is used.
     */
    public static int getKeyIndex(int x, int y) {
        if (modelReady && -1 != modelScreenWidth && y < modelScreenWidth && y >= 0) {
            String key = x + ":" + y;
            String probChar;
            if (probCache.containsKey(key)) {
                probChar = probCache.get(key);
            } else {
                Trace.beginSection("getProbChars");
                probChar = TouchModelService.getInstance(modelScreenWidth).predictNearbyKeys("a-z", x, y);
                Trace.endSection();
                probCache.put(key, probChar);
            }

            if (!TextUtils.isEmpty(probChar)) {
                String[] charArray = probChar.split("#");
                if (charArray.length > 0) {
                    return parseKeyIndex(charArray[0]);
                }
            }
        }
        return -1;
    }

    /**
     * The entry needs exactly one ':'. The letter before it indexes keyIndexMap, e.g. an entry
     * starting with q gives 16, which maps to slot 0.
     */
    private static int parseKeyIndex(String str) {
        String[] temp = str.split(":");
        if (temp.length == 2) {
            int index = temp[0].charAt(0) - 'a';
            if (index >= 0 && index <= 27) {
                return keyIndexMap[index];
            }
        }
        return -1;
    }

    public static boolean isAvailable() {
        return userEnabled && modelReady && !SystemUtil.isLandscape();
    }

    public static void setUserEnabled(boolean userEnabled) {
        TouchModel.userEnabled = userEnabled;
    }

    public static void updateForScreenWidth() {
        int newScreenWidth = ChocolateApp.getInstance().getScreenWidth();
        Logger.info("TouchModel",
            "newScreenWidth=" + newScreenWidth + " currentScreenWidth=" + currentScreenWidth);
        if (newScreenWidth == currentScreenWidth) return;

        currentScreenWidth = newScreenWidth;
        // Only these two widths get a model; any other width turns prediction off.
        if (currentScreenWidth == 1440) {
            modelScreenWidth = 665;
        } else if (currentScreenWidth == 1080) {
            modelScreenWidth = 498;
        } else {
            modelReady = false;
            modelScreenWidth = -1;
            return;
        }
        modelReady = true;
        // The result is discarded; the call is made to create or load the service for this width.
        TouchModelService.getInstance(modelScreenWidth);
    }

    public static String queryProbChars(int x, int y) {
        String probChar = null;
        if (modelReady) {
            String key = x + ":" + y;
            if (probCache.containsKey(key)) {
                probChar = probCache.get(key);
            } else {
                probChar = TouchModelService.getInstance(modelScreenWidth).predictNearbyKeys("a-z", x, y);
            }

            // Results fetched here are not stored, and this is the only place the cache is
            // trimmed.
            if (probCache.size() > 100) {
                probCache.clear();
            }
        }
        return probChar;
    }

    public static void recordTouch(int x, int y, char k) {
        if (!modelReady) return;

        TouchModelService.getInstance(modelScreenWidth).updateSigma(x, y, k);
    }

    public static void clearTouchData() {
        if (!modelReady) return;
        TouchModelService.getInstance(modelScreenWidth).saveParams();
    }

    /**
     * -1 marks an unsupported width.
     */
    private static int modelScreenWidth = -1;
    private static int currentScreenWidth = -1;
    private static boolean userEnabled = false;
    private static boolean modelReady = false;
    private static Map<String, String> probCache = new HashMap<>();

    /*chars abcdefghijklmnopqrstuvwxyz
     *       10, 24, 22, 12,  2, 13, 14, 15,  7, 16, 17, 18, 26, 25, 8, 9, 0, 3, 11, 4, 6, 23,  1, 21, 5, 20, 19, 27
     *      a   b   c   d   e   f   g   h   i   j   k   l   m   n   o  p  q  r  s   t  u   v   w   x  y  z
     */
    private static int[] keyIndexMap = {
        10, 24, 22, 12, 2, 13, 14, 15, 7, 16, 17, 18, 26, 25, 8, 9, 0, 3, 11, 4, 6, 23, 1, 21, 5, 20, 19, 27
    };

}
