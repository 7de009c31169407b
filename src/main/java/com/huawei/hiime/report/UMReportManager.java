package com.huawei.hiime.report;

import com.huawei.hianalytics.v2.HiAnalytics;
import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UMReportManager {
    private static volatile UMReportManager instance;

    private UMReportManager() {
    }

    public static synchronized UMReportManager getInstance() {
        if (instance == null) {
            instance = new UMReportManager();
        }
        return instance;
    }

    /**
     * Unknown keyboard types are logged and reported as "unkown".
     */
    private String keyboardTypeName(int keyboardType) {
        String keyboardTypeName;
        switch (keyboardType) {
            case 285282560:
            case 822153472:
                keyboardTypeName = "qwertyCN";
                break;
            case 301993984:
            case 838864896:
                keyboardTypeName = "NineKeyCN";
                break;
            case 553718016:
                keyboardTypeName = "English";
                break;
            case 553718032:
                keyboardTypeName = "password";
                break;
            case 553718048:
            case 553718064:
            case 553718080:
                keyboardTypeName = "browser_uri";
                break;
            case 1052672:
            case 11538432:
            case 14684160:
                keyboardTypeName = "Number";
                break;
            case 7340032:
            case 12582912:
            case 13631488:
                keyboardTypeName = "Symbol";
                break;
            default:
                Logger.error("UMReportManager",
                    "Error,no such keyEventId.(orign:" + keyboardType + ")");
                keyboardTypeName = "unkown";
                break;
        }

        return keyboardTypeName;
    }

    public void reportKeyboardType(final int type) {
        Map<String, String> map = new HashMap<>();
        String keyboardType = keyboardTypeName(type);
        map.put("keyboardType", keyboardType);
        // Every event goes to both Umeng and HiAnalytics under the same event id.
        MobclickAgent.onEvent(ChocolateApp.getInstance(), "101", map);
        reportHiAnalytics("101", map);
    }

    private void reportHiAnalytics(String key, Map<String, String> map) {
        if (map == null) {
            HiAnalytics.a(key, null);
        } else {
            // A copy into a LinkedHashMap is made because that is the map type handed to
            // HiAnalytics.
            LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
            linkedHashMap.putAll(map);

            HiAnalytics.a(key, linkedHashMap);
        }
    }

    private void reportKey(String keyName, final int keyboardTypeId, final int upDown) {
        Logger.debug("UMReportManager", "reportKeyInner-->");
        String key = "";
        // upDown 0, 1 and 2 map to events 1020, 1021 and 1022; any other value leaves the event id
        // empty.
        if (upDown == 0) {
            key = "1020";
        } else if (upDown == 1) {
            key = "1021";
        } else if (upDown == 2) {
            key = "1022";
        }

        String keyboardType = keyboardTypeName(keyboardTypeId);
        Map<String, String> map = new HashMap<>();
        map.put("keyboardType", keyboardType);
        map.put("keyName", keyName);
        MobclickAgent.onEvent(ChocolateApp.getInstance(), key, map);
        reportHiAnalytics(key, map);
    }

    public void reportKeyInput(String keyLabel, final int keyboardType, final int keyAction) {
        Logger.debug("UMReportManager", "reportKeyInput-->");

        // Key actions 1, 4 and 5 map to upDown 0, 2 and 1; any other action is not reported.
        if (keyAction == 1) {
            reportKey(keyLabel, keyboardType, 0);
        } else if (keyAction == 4) {
            reportKey(keyLabel, keyboardType, 2);
        } else if (keyAction == 5) {
            reportKey(keyLabel, keyboardType, 1);
        }
    }

    public void reportEvent105() {
        MobclickAgent.onEvent(ChocolateApp.getInstance(), "105");
        reportHiAnalytics("105", null);
    }

    public void reportEvent106() {
        MobclickAgent.onEvent(ChocolateApp.getInstance(), "106");
        reportHiAnalytics("106", null);
    }

    public void reportEvent107() {
        MobclickAgent.onEvent(ChocolateApp.getInstance(), "107");
        reportHiAnalytics("107", null);
    }

    public void reportKeyCode(final int keyValue, final int keyboardType, final int keyAction) {
        String keyLabel = keyCodeToName(keyValue);
        // Unmapped key codes are logged and dropped rather than reported.
        if (keyLabel.equals("invalid_keyname")) {
            Logger.info("UMReportManager", "Invalid key!!!");
        } else {
            // keyAction is passed straight through as upDown, unlike reportKeyInput which
            // translates it.
            reportKey(keyLabel, keyboardType, keyAction);
        }
    }

    public void reportTypeEvent(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        MobclickAgent.onEvent(ChocolateApp.getInstance(), "103", map);
        reportHiAnalytics("103", map);
    }

    public void reportLabelEvent(final int type, String label, boolean hasPopup) {
        String popup = hasPopup ? "yes" : "no";
        String keyboardType = keyboardTypeName(type);
        Map<String, String> map = new HashMap<>();
        map.put("keyboardType", keyboardType);
        map.put("label", label);
        map.put("isLong", popup);
        MobclickAgent.onEvent(ChocolateApp.getInstance(), "104", map);
        reportHiAnalytics("104", map);
    }

    private String keyCodeToName(int keyValue) {
        String keyName = "invalid_keyname";

        switch (keyValue) {
            case -5:
                keyName = "delete";
                break;

            case -120:
                keyName = "langauge";
                break;

            case -118:
                keyName = "digit";
                break;

            case -1:
                keyName = "shift";
                break;

            case -302:
                keyName = "symbol";
                break;
            case 10:
                keyName = "enter";
                break;
            case 32:
                keyName = "space";
                break;

            case -125:
                keyName = "reset";
                break;

            case -114:
                keyName = "symbol_lock";
                break;

            case -110:
                keyName = "back";
                break;

            case -126:
                keyName = "0";
                break;

            default:
                break;
        }

        return keyName;
    }
}
