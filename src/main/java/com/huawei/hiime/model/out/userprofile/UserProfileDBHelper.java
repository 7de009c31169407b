/*
 * Reads user profile data from an external content provider and turns it into lists of string
 * values. queryUserInfo appends the table name to the provider URI and takes the JSON text from
 * the first row. getProfiles then picks the array stored under that same table name, deserializes
 * it with Gson and passes it to cleanValues, which drops blank entries and strips "+86" from
 * cellphone numbers. getValues and getFirstValue read from the first cleaned result, and each
 * failure path shown yields null rather than an exception.
 */
package com.huawei.hiime.model.out.userprofile;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.GsonUtil;
import com.huawei.hiime.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileDBHelper {
    private static final String TAG = "UserProfileDBHelper";

    private static final String USER_PROFILE_URI = "content://com.huawei.pengine.UserProfileProvider/";

    private static final String COLUMN_NAME_VALUES = "uriValue";

    private static volatile UserProfileDBHelper instance;

    /**
     * Lazily creates the single shared instance; the method lock makes the null check and the
     * assignment atomic.
     */
    public static synchronized UserProfileDBHelper getInstance() {
        if (instance == null) {
            instance = new UserProfileDBHelper();
        }

        return instance;
    }

    /**
     * Returns null when the cursor is empty, the column is missing, the JSON has no array for the
     * table, or one of the caught query exceptions occurs; only the first row is read.
     */
    public List<UserProfileResult> queryUserInfo(Context context, String table) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse(USER_PROFILE_URI + table), null,
                    null, null, null);

            List<UserProfileResult> results = null;
            if (cursor != null && cursor.moveToNext()) {
                // If the column is missing, the index is -1 and the row is treated as having no
                // value.
                int columnIndex = cursor.getColumnIndex(COLUMN_NAME_VALUES);
                if (columnIndex >= 0) {
                    String values = cursor.getString(columnIndex);
                    results = getProfiles(values, table);
                }
            }

            return results;
        } catch (CursorIndexOutOfBoundsException e) {
            Logger.error(TAG, "queryUserInfo CursorIndexOutOfBounds Exception");
        } catch (IllegalAccessError e) {
            Logger.error(TAG, "queryUserInfo IllegalAccess Error");
        } catch (SQLException e) {
            Logger.error(TAG, "queryUserInfo SQL Exception");
        } catch (SecurityException e) {
            Logger.error(TAG, "Permission Denial Exception");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    /**
     * Null when the list is null or empty or its first element is null; later results are ignored.
     */
    public List<String> getValues(List<UserProfileResult> results) {
        if (EmptyUtil.isEmpty(results)) {
            Logger.info(TAG, "user profile results is empty..");
            return null;
        }

        UserProfileResult result = results.get(0);
        if (result == null) {
            return null;
        }

        return result.getValue();
    }

    /**
     * Example: a first result with values ["123", "456"] yields "123".
     */
    public String getFirstValue(List<UserProfileResult> results) {
        List<String> values = getValues(results);
        if (EmptyUtil.isEmpty(values)) {
            return null;
        }

        return values.get(0);
    }

    /**
     * The JSON text is an object keyed by table name, e.g. table "Email" with no "Email" key gives
     * null; malformed JSON is logged and also gives null.
     */
    private List<UserProfileResult> getProfiles(String values, String table) {
        if (TextUtils.isEmpty(values)) {
            return null;
        }

        try {
            JSONObject object = new JSONObject(values);
            JSONArray array = object.optJSONArray(table);
            if (array == null) {
                return null;
            }

            Type listType = new UserProfileResultListTypeToken().getType();
            List<UserProfileResult> result = GsonUtil.fromJsonType(array.toString(), listType);
            cleanValues(table, result);
            return result;
        } catch (JSONException ex) {
            Logger.error(TAG, "getProfiles JSONException : " + ex);
            return null;
        }
    }

    /**
     * Mutates the list in place: a result is removed when its value list is empty or all its
     * entries are blank, e.g. ["", "  "]; otherwise its list is replaced by the non-blank entries,
     * normalized but not trimmed.
     */
    private void cleanValues(String table, List<UserProfileResult> results) {
        if (EmptyUtil.isEmpty(results)) {
            return;
        }

        // Removals are collected and applied after the loop, because removing during the for-each
        // would throw ConcurrentModificationException.
        List<UserProfileResult> removeItems = new ArrayList<>();
        for (UserProfileResult result : results) {
            List<String> values = result.getValue();
            if (EmptyUtil.isEmpty(values)) {
                removeItems.add(result);
                continue;
            }

            List<String> normalizedValues = new ArrayList<>();
            for (String value : values) {
                if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
                    continue;
                }

                normalizedValues.add(normalizeValue(table, value));
            }

            if (EmptyUtil.isEmpty(normalizedValues)) {
                removeItems.add(result);
                continue;
            }

            result.setValue(normalizedValues);
        }

        if (!EmptyUtil.isEmpty(removeItems)) {
            results.removeAll(removeItems);
        }
    }

    /**
     * Only the CellphoneNumber table is changed; String.replace removes every "+86", e.g.
     * "+8612345" becomes "12345".
     */
    private String normalizeValue(String table, String value) {
        if (!TextUtils.equals(table, "CellphoneNumber")) {
            return value;
        }

        if (value.startsWith("+86")) {
            return value.replace("+86", "");
        }

        return value;
    }

    /**
     * Subclassing TypeToken keeps the full List<UserProfileResult> type at runtime, which Gson
     * needs because erasure would otherwise lose the element type.
     */
    private static class UserProfileResultListTypeToken
            extends TypeToken<List<UserProfileResult>> {
    }
}
