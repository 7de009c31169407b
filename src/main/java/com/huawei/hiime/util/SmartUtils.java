package com.huawei.hiime.util;

import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.bean.ImeInfo;
import com.huawei.hiime.model.out.contentsensor.DialogText;
import com.huawei.hiime.model.out.nlu.intention.Intention;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class SmartUtils {
    private static Map<String, List<Integer>> intentionCodes = new HashMap<>();

    private static Set<String> blockedApps = null;

    private static Map<String, String> appTypes = new HashMap<>();

    private static List<String> whitelist = null;

    private static List<String> trustedNames = new ArrayList<>();

    private static Pattern excludePattern = null;

    private static Pattern includePattern = null;

    /**
     * Checks whether the app corresponding to the given package name is a trade application.
     *
     * @param packageName package name of the target application
     * @return true if the app is a trade app, false otherwise
     */
    public static boolean isTradeApp(String packageName) {
        return TextUtils.equals("TRADE_APP", getAppType(packageName));
    }

    /**
     * Checks whether the app corresponding to the given package name is an appmarket application.
     *
     * @param packageName package name of the target application
     * @return true if the app is a appmarket app, false otherwise
     */
    public static boolean isAppMarketApp(String packageName) {
        return TextUtils.equals("APPMARKET_APP", getAppType(packageName));
    }

    /**
     * Gets the app type corresponding to the given package name.
     * In the case of unrecognized package name, it shall return null.
     *
     * @param packageName package name of the target application
     * @return app type of the target application
     */
    public static String getAppType(String packageName) {
        if (appTypes == null) {
            return null;
        }
        return appTypes.get(packageName);
    }

    /**
     * To check whether the given app's package has intent enabled.
     *
     * @param packageName Package name of the app.
     * @param intent int symbol of intent
     * @return true if this intent enabled.
     */
    public static boolean hasIntention(String packageName, int intent) {
        if (!intentionCodes.containsKey(packageName)) {
            return false;
        } else {
            List<Integer> intentRecords = intentionCodes.get(packageName);
            if (EmptyUtil.isEmpty(intentRecords)) {
                return true;
            }
            return intentRecords.contains(intent);
        }
    }

    /**
     * Whether the package name is included in the app block list.
     *
     * @param packageName The name of package to be checked.
     * @return true if the given package name is included in the list, else false.
     */
    public static boolean isInBlockedSet(String packageName) {
        if (blockedApps == null) {
            return false;
        }
        return blockedApps.contains(packageName);
    }

    /**
     * 判断当前应用是否在白名单当中
     * Whether the package name is included in the app white list.
     *
     * @param packageName package name to be checked
     * @return true if the given package name is included in the white list, else false return
     */
    public static boolean isInWhitelist(String packageName) {
        if (whitelist == null) {
            return false;
        }
        return whitelist.contains(packageName);
    }

    /**
     * If it matches the exclude pattern, then returns true.
     *
     * @param packageName The target package name.
     * @return True if matched the pattern, or return false.
     */
    public static boolean matchesExclude(String packageName) {
        if (excludePattern == null) {
            return false;
        }
        return excludePattern.matcher(packageName).find();
    }

    /**
     * If it matches the include pattern, then returns true.
     *
     * @param packageName The target package name.
     * @return True if matched the pattern, or return false.
     */
    public static boolean matchesInclude(String packageName) {
        if (includePattern == null) {
            return false;
        }
        return includePattern.matcher(packageName).find();
    }

    /**
     * Tests the input key to see if it is trusted.
     *
     * @param key The object to be tested.
     * @return Returns true if it is a trusted object, or not.
     */
    public static boolean isTrusted(String key) {
        if (trustedNames == null) {
            return false;
        }

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        return trustedNames.contains(key);
    }

    /**
     * Gets the package name of the input object.
     *
     * @param inputInfo The candidate word source.
     * @return the package name, or null.
     */
    public static String getPackageName(ImeInfo inputInfo) {
        if (inputInfo == null) {
            return null;
        }
        EditorInfo editor = inputInfo.getEditorInfo();
        if (editor == null) {
            return null;
        }
        return editor.packageName;
    }

    /**
     * Gets the last dialogue from a list of formatted text object.
     * This method returns null(to be ignored) in a situation where the last text is sent by the user.
     *
     * @param list The list of texts from sensor.
     * @return The last user received dialogue, or null.
     */
    public static DialogText.Dialogue getLastDialogue(List<DialogText.Dialogue> list) {
        if (EmptyUtil.isEmpty(list)) {
            return null;
        }
        DialogText.Dialogue last = list.get(list.size() - 1);
        if (TextUtils.equals(last.getIsSender(), "1")) {
            return null;
        }
        if (0L == last.getTimestamp()) {
            last.setTimestamp(System.currentTimeMillis());
        }
        return last;
    }

    /**
     * Builds the candidate words from intention.
     *
     * @param showContent The information sent in dialogue between user and others.
     * @param inputInfo   The Entity instance contain the information of input text.
     * @param result      The intent result from disambiguation.
     * @return A list of candidate word after analysis.
     */
    public static List<CandidateWord> buildIntentCandidate(
        String showContent, ImeInfo inputInfo, Intention result) {
        CandidateWord candidate = new CandidateWord(showContent, 55);
        candidate.setIntention(result);
        candidate.setTag(getPackageName(inputInfo));
        List<CandidateWord> candidates = new ArrayList<>();
        candidates.add(candidate);
        return candidates;
    }

    /**
     * 判断当前位置是否关闭
     * judge whether current location setting is off
     *
     * @return true if location is off else false
     */
    public static boolean isLocationOff() {
        try {
            if (Settings.Secure.getInt(ChocolateApp.getInstance().getContentResolver(), Settings.Secure.LOCATION_MODE) == 0) {
                return true;
            }
        } catch (Settings.SettingNotFoundException e) {
            Logger.error("SmartUtils", "isLocationOff SettingNotFoundException.");
        }
        return false;
    }
}
