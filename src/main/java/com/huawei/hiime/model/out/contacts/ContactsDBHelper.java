/*
 * Reads the Android contacts provider to supply contact names and phone numbers, either as plain
 * strings or as CandidateWord entries. Every public query first calls isContactsAccessDenied, then
 * returns null for a null context or an empty keyword. The two name lookups share one path:
 * queryRawContactIds finds non-deleted raw contacts whose primary display name equals the keyword,
 * and the optional limit is checked against that id count. buildRawContactSelection and
 * buildPhoneMimeArgs then build a matching WHERE clause and argument array for phone rows in the
 * Data table. getAllContactNames and searchContactsByKeyword turn an empty result into null, while
 * the two name lookups can return an empty list.
 */
package com.huawei.hiime.model.out.contacts;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.model.storage.prefs.ProtocolPref;
import com.huawei.hiime.util.EmptyUtil;
import com.huawei.hiime.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人过程.
 *
 */
public final class ContactsDBHelper {

    private static final String TAG = "ContactsDBHelper";

    /**
     * 获得所有有效的联系人 姓名
     *
     * @param context
     *            上下文
     * @return 姓名或者null
     */
    public static List<String> getAllContactNames(Context context) {
        if (isContactsAccessDenied()) {
            Logger.error(TAG, "getAllContactNames without permission.");
            return null;
        }
        if (context == null) {
            return null;
        }
        List<String> names = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // The "0" binds to DELETED=?, so only raw contacts not flagged as deleted are read.
            // Names are not de-duplicated, so a contact merged from several raw contacts can add
            // its name more than once.
            String[] selectionArgs = {"0"};
            cursor = context.getContentResolver().query(RawContacts.CONTENT_URI, new String[] {RawContacts.DISPLAY_NAME_PRIMARY},
                RawContacts.DELETED + "=?", selectionArgs, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    // Null and empty names are skipped, so the list holds only non-empty strings.
                    if (!TextUtils.isEmpty(name)) {
                        names.add(name);
                    }
                }
            }
        } catch (SQLException sqlException) {
            // A failure part way through is logged and falls through, so names read before it are
            // still returned.
            Logger.error(TAG, "getAllContactNames SQLException : " + sqlException);
        } catch (IllegalStateException illegalException) {
            Logger.error(TAG, "getAllContactNames IllegalStateException : " + illegalException);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Callers get null rather than an empty list and must check for it.
        return names.isEmpty() ? null : names;
    }

    /**
     * 通过输入的关键词，查询联系人，返回不重复的候选词
     *
     * @param context
     *            上下文
     * @param keyword
     *            关键词
     * @param searchCount
     *            最大结果数，0 表示不限制；结果数超过该值时返回 null
     * @return 联系人列表
     */
    public static List<CandidateWord> searchContactsByKeyword(Context context, String keyword, int searchCount) {
        if (isContactsAccessDenied()) {
            Logger.error(TAG, "searchContactsByKeyword without permission, reapply.");
            return null;
        }
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }

        List<CandidateWord> contactList = new ArrayList<>();
        Cursor c = null;
        try {
            // The keyword is URI-encoded before it is appended, so spaces or slashes stay inside
            // one path segment. The two extra query parameters are passed to the provider as they
            // are.
            Uri uri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(keyword)).buildUpon()
                .appendQueryParameter("extra_match_rules", "true")
                .appendQueryParameter("search_type", "search_contacts").build();
            // The first column, requested by the name "number", can hold several values joined by
            // '|', which the loop below splits. Rows come back ordered by the primary sort key.
            c = context.getContentResolver().query(uri, new String[] {"number", CommonDataKinds.Phone.DISPLAY_NAME},
                null, null, Contacts.SORT_KEY_PRIMARY);
            if (c == null) {
                return null;
            }
            // A limit of 0 skips this check. Otherwise the limit is compared with the cursor's row
            // count, before any splitting: with searchCount 5, seven rows return null, while five
            // rows go ahead even if splitting yields more than five candidates.
            if (searchCount != 0) {
                int count = c.getCount();
                Logger.info("ContactsDBHelper", "searchContactsByKeyword search ret count is : " + count);
                if (searchCount < count) {
                    Logger.info("ContactsDBHelper", "searchContactsByKeyword expect max num(" + searchCount + ") is more than ret, ignore.");
                    return null;
                }
                // Puts the cursor before the first row, so the moveToNext loop starts at row 0
                // wherever getCount left it.
                c.moveToPosition(-1);
            }
            while (c.moveToNext()) {
                String ids = c.getString(0);
                String name = c.getString(1);
                if (TextUtils.isEmpty(ids)) {
                    continue;
                }
                // For example, "a||b" splits into "a", "" and "b", and the empty piece is skipped
                // by the check below.
                String[] idsSplit = ids.split("\\|");
                for (String id : idsSplit) {
                    if (TextUtils.isEmpty(id)) {
                        continue;
                    }
                    // Each split value becomes its own candidate, with the row's display name as
                    // text and the value as description.
                    CandidateWord candiateName = new CandidateWord(name, 36);
                    candiateName.setDescription(id);
                    // Duplicates are decided by CandidateWord.equals, and each check is a linear
                    // scan of the list built so far.
                    if (!contactList.contains(candiateName)) {
                        contactList.add(candiateName);
                    }
                }
            }

        } catch (SQLiteException e) {
            // Query or cursor errors are logged, and whatever candidates were collected before the
            // error are still returned.
            Logger.error("ContactsDBHelper", "searchContactsByKeyword SQLite Exception");
        } catch (IllegalArgumentException e) {
            Logger.error("ContactsDBHelper", "searchContactsByKeyword IllegalArgument Exception");
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contactList.isEmpty() ? null : contactList;
    }

    /**
     * Searches raw contacts whose display name equals the keyword and
     * returns their phone numbers prefixed with the phone type label.
     *
     * @param context
     *            application context
     * @param keyWord
     *            name to search contacts by
     * @param contactSearchLimit
     *            the max number of matched contacts, 0 means no limit;
     *            more matches than this returns null
     * @return all the matched phone entries
     */
    public static List<String> searchContactsByName(Context context, String keyWord, int contactSearchLimit) {
        if (isContactsAccessDenied()) {
            Logger.error(TAG, "searchContactsByName without permission, reapply.");
            return null;
        }
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(keyWord)) {
            return null;
        }

        // Any exception from this query propagates to the caller, because it runs before the try
        // block.
        List<Integer> ids = queryRawContactIds(context, keyWord);
        if (EmptyUtil.isEmpty(ids)) {
            return null;
        }
        // The limit counts matching raw contacts: with a limit of 2 and three raw contacts of that
        // exact name, the method returns null.
        if (contactSearchLimit != 0) {
            int count = ids.size();
            Logger.info("ContactsDBHelper", "searchContactsByName search ret count is : " + count);
            if (contactSearchLimit < count) {
                Logger.info("ContactsDBHelper", "searchContactsByName expect max num(" + contactSearchLimit + ") is more than ret, ignore.");
                return null;
            }
        }

        Cursor c = null;
        List<String> phoneList = null;
        // This try has no catch clause, so provider exceptions reach the caller; only the cursor
        // is closed.
        try {
            // ids is non-empty here because of the check above, so the IN list has at least one
            // placeholder.
            String where = buildRawContactSelection(ids);
            c = context.getContentResolver().query(Data.CONTENT_URI, new String[] {Phone.NUMBER, Phone.TYPE, Phone.LABEL}, where,
                buildPhoneMimeArgs(ids), null);
            if (c == null) {
                return null;
            }
            phoneList = new ArrayList<String>();
            while (c.moveToNext()) {
                String customLabel = null;
                // The LABEL column is read only for TYPE_CUSTOM; for every other type,
                // getTypeLabel supplies the localized label for the type.
                if (c.getInt(1) == Phone.TYPE_CUSTOM) {
                    customLabel = c.getString(2);
                }
                // A mobile entry for 123 gives "Mobile: 123" in an English locale.
                String phoneType = Phone.getTypeLabel(context.getResources(), c.getInt(1), customLabel) + ": " + c.getString(0);

                // De-duplication uses the whole "label: number" string, so the same number under
                // two different types appears twice.
                if (!phoneList.contains(phoneType)) {
                    phoneList.add(phoneType);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // This can be an empty list, not null, when the matched raw contacts have no phone rows.
        return phoneList;
    }

    /**
     * Searches raw contacts whose display name equals the keyword and
     * returns candidate words carrying the keyword and each phone number.
     *
     * @param context
     *            application context
     * @param keyWord
     *            name to search contacts by
     * @param contactSearchLimit
     *            the max number of matched contacts, 0 means no limit;
     *            more matches than this returns null
     * @return all the matched phone entries
     */
    public static List<CandidateWord> searchContactCandidates(Context context, String keyWord, int contactSearchLimit) {
        if (isContactsAccessDenied()) {
            Logger.error(TAG, "searchContactsByName without permission, reapply.");
            return null;
        }
        if (context == null) {
            return null;
        }
        if (TextUtils.isEmpty(keyWord)) {
            return null;
        }

        List<Integer> ids = queryRawContactIds(context, keyWord);
        if (EmptyUtil.isEmpty(ids)) {
            return null;
        }
        if (contactSearchLimit != 0) {
            int count = ids.size();
            Logger.info("ContactsDBHelper", "searchContactsByName search ret count is : " + count);
            if (contactSearchLimit < count) {
                Logger.info("ContactsDBHelper", "searchContactsByName expect max num(" + contactSearchLimit + ") is more than ret, ignore.");
                return null;
            }
        }

        Cursor c = null;
        List<CandidateWord> phoneList = null;
        try {
            String where = buildRawContactSelection(ids);
            // Uses the same selection as searchContactsByName, but reads only the number column.
            c = context.getContentResolver().query(Data.CONTENT_URI, new String[] {Phone.NUMBER}, where, buildPhoneMimeArgs(ids), null);
            if (c == null) {
                return null;
            }
            phoneList = new ArrayList<CandidateWord>();
            while (c.moveToNext()) {
                // The candidate text is the keyword itself, which equals the stored display name
                // because the id query matched on equality. The phone number goes into the
                // description.
                CandidateWord phoneWord = new CandidateWord(keyWord, 36);
                phoneWord.setDescription(c.getString(0));
                if (!phoneList.contains(phoneWord)) {
                    phoneList.add(phoneWord);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // This can be an empty list when no phone rows match.
        return phoneList;
    }

    /**
     * Access is denied when either the READ_CONTACTS grant is missing or the privacy protocol has
     * not been accepted.
     */
    private static boolean isContactsAccessDenied() {
        return lacksReadContactsPermission() || !ProtocolPref.getInstance().isPrivacyProtocolAccepted();
    }

    private static boolean lacksReadContactsPermission() {
        // The permission is checked on the application instance from ChocolateApp.getInstance, not
        // on the caller's context.
        int permission = ChocolateApp.getInstance().checkSelfPermission(Manifest.permission.READ_CONTACTS);
        return (permission != PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns an empty list when the provider returns no cursor. The "=?" comparison matches the
     * whole stored display name exactly, and DELETED must be 0.
     */
    private static List<Integer> queryRawContactIds(Context context, String keyWord) {
        List<Integer> ids = new ArrayList<Integer>();
        Cursor cursor = context.getContentResolver()
            .query(
                RawContacts.CONTENT_URI,
                new String[] {RawContacts._ID},
                RawContacts.DISPLAY_NAME_PRIMARY + "=? AND " + RawContacts.DELETED + "=?",
                new String[] {keyWord, "0"}, null);
        if (cursor == null) {
            return ids;
        }
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    private static String buildRawContactSelection(List<Integer> ids) {
        StringBuilder where = new StringBuilder();
        where.append(CommonDataKinds.Phone.RAW_CONTACT_ID).append(" IN (");
        // Appends one "?," per id, then drops the trailing comma. For ids [4, 9] the result is
        // "raw_contact_id IN (?,?) AND mimetype=?". An empty list would strip the "(" instead, so
        // callers must pass at least one id.
        for (int i = 0; i < ids.size(); i++) {
            where.append("?,");
        }
        where.deleteCharAt(where.length() - 1);
        where.append(")").append(" AND ").append(CommonDataKinds.Phone.MIMETYPE).append("=?");
        return where.toString();
    }

    /**
     * The argument order must match buildRawContactSelection: ids first, then the phone MIME type.
     * For [4, 9] it gives {"4", "9", Phone.CONTENT_ITEM_TYPE}.
     */
    private static String[] buildPhoneMimeArgs(List<Integer> ids) {
        String[] selectionArgs = new String[ids.size() + 1];
        for (int i = 0; i < ids.size(); i++) {
            selectionArgs[i] = String.valueOf(ids.get(i));
        }
        selectionArgs[ids.size()] = CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        return selectionArgs;
    }

}
