/*
 * Classifies the focused input field from its EditorInfo. It reads the class and variation bits of
 * inputType, reads the action bits of imeOptions, and runs a regex find over the hint text against
 * Chinese and English keyword patterns. Most field checks go through matchesVariationOrHint: a
 * matching text variation is enough, and otherwise the hint decides. isUnsupportedEditView
 * combines several of these checks to reject search, name, address, URL, email and password
 * fields. Each public check returns false for a null EditorInfo, except hasPrivateHint.
 */
package com.huawei.hiime.util;

import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public final class EditViewUtil {

    private static final String TAG = "EditViewUtil";

    /**
     * Matches hints containing "姓名", or "与证件一致" with an optional "乘机" or "乘客" between the two
     * parts.
     */
    private static final Pattern namePattern = Pattern.compile("姓名|与(乘机|乘客)?证件一致");
    private static final List<Integer> nameVariations =
            Arrays.asList(InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

    /**
     * Hint keywords for account-like fields, such as user name, account, phone number, or "used to
     * receive SMS or notifications".
     */
    private static final Pattern accountPattern =
            Pattern.compile("用户名|账(?:号|户)|手机号码?|电话(?:号码)?|用于接收(?:短信|通知)");

    private static final Pattern emailPattern = Pattern.compile("邮(?:箱|件)");
    private static final List<Integer> emailVariations =
            Arrays.asList(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

    private static final Pattern addressPattern = Pattern.compile("详细地址|地址信息");
    private static final List<Integer> addressVariations =
            Arrays.asList(InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

    private static final Pattern urlPattern = Pattern.compile("网址");
    private static final List<Integer> uriVariations =
            Arrays.asList(InputType.TYPE_TEXT_VARIATION_URI);

    private static final Pattern passwordPattern = Pattern.compile("密码");

    /**
     * Matching is case-sensitive, which is why several spellings of "Email" are listed; a form
     * like "EMail" does not match.
     */
    private static final Pattern accountKeywordPattern =
            Pattern.compile("QQ|邮箱|用户名|账号|Email|微信|手机|会员|邮件|email|eMail|EMAIL");

    private EditViewUtil() {

    }

    /**
     * 是否为姓名输入框
     *
     * @param editorInfo editorInfo
     * @return boolean
     */
    public static boolean isPersonNameField(EditorInfo editorInfo) {
        // A TEXT-class field with the person-name variation, or a hint found by namePattern,
        // counts as a name field.
        return matchesVariationOrHint(editorInfo, nameVariations, namePattern);
    }

    /**
     * 是否为Account输入框
     *
     * @param editorInfo editorInfo
     * @return boolean
     */
    public static boolean isAccountInputField(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        // 提示文本包含需过滤的标识时不视为账号输入框
        if (hasPrivateHint(editorInfo)) {
            return false;
        }
        // Only the class bits are compared, so any TYPE_CLASS_PHONE field counts as an account
        // field, whatever its variation.
        int inputType = (editorInfo.inputType & InputType.TYPE_MASK_CLASS);
        if (InputType.TYPE_CLASS_PHONE == inputType) {
            return true;
        }
        return hintMatchesPattern(editorInfo, accountPattern);
    }

    /**
     * 是否为Email输入框
     *
     * @param editorInfo
     * @return boolean
     */
    public static boolean isEmailField(EditorInfo editorInfo) {
        // For example, inputType TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS is true
        // without looking at the hint, while a plain text field needs "邮箱" or "邮件" in its hint.
        return matchesVariationOrHint(editorInfo, emailVariations, emailPattern);
    }

    /**
     * 是否为网址输入框
     *
     * @param editorInfo EditView的信息
     * @return 为网址输入框时返回true，反之返回false
     */
    public static boolean isUrlField(EditorInfo editorInfo) {
        return matchesVariationOrHint(editorInfo, uriVariations, urlPattern);
    }

    /**
     * 是否是地址输入框
     *
     * @param editorInfo EditView的信息
     * @return 是地址输入框返回true，反之返回false
     */
    public static boolean isAddressField(EditorInfo editorInfo) {
        return matchesVariationOrHint(editorInfo, addressVariations, addressPattern);
    }

    /**
     * 是否是搜索动作
     *
     * @param editorInfo EditView的信息
     * @return 是搜索动作返回true，反之返回false
     */
    public static boolean isSearchAction(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        // The no-enter-action flag is kept in the mask, so imeOptions of IME_ACTION_SEARCH |
        // IME_FLAG_NO_ENTER_ACTION is not equal to IME_ACTION_SEARCH and returns false.
        return EditorInfo.IME_ACTION_SEARCH
                == (editorInfo.imeOptions & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
    }

    /**
     * 是否为密码输入框
     *
     * @param editorInfo EditView的信息
     * @return 为密码输入框返回true，反之返回false
     */
    public static boolean isPasswordField(EditorInfo editorInfo) {
        // This is broader than isPasswordVariation. It also counts the web-edit-text variation,
        // and if the bits do not match it falls back to looking for "密码" in the hint.
        if (editorInfo == null) {
            return false;
        }
        int inputType = editorInfo.inputType;
        int inputVariation = inputType & InputType.TYPE_MASK_VARIATION;
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                // 文本输入框
                if (inputVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                        || inputVariation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        || inputVariation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                        || inputVariation == InputType.TYPE_TEXT_VARIATION_WEB_EDIT_TEXT) {
                    return true;
                }
                break;
            case InputType.TYPE_CLASS_NUMBER:
                // 数字输入框
                if (inputVariation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                    return true;
                }
                break;
            default:
                break;
        }
        return hintMatchesPattern(editorInfo, passwordPattern);
    }

    /**
     * 是否为数字输入框
     *
     * @param editorInfo EditView的信息
     * @return 为数字输入框返回true，反之返回false
     */
    public static boolean isNumericInputType(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        int inputType = editorInfo.inputType & InputType.TYPE_MASK_CLASS;
        // The phone, number and date/time classes all count as numeric; only the class bits are
        // checked.
        return EditorInfo.TYPE_CLASS_PHONE == inputType
                || EditorInfo.TYPE_CLASS_NUMBER == inputType
                || EditorInfo.TYPE_CLASS_DATETIME == inputType;
    }

    /**
     * 是否为账号关键字输入框
     *
     * @param editorInfo
     * @return boolean
     */
    public static boolean isAccountKeywordField(EditorInfo editorInfo) {
        if (editorInfo == null) {
            return false;
        }
        // Only the hint is consulted; the input type is ignored.
        return hintMatchesPattern(editorInfo, accountKeywordPattern);
    }

    /**
     * 当前Edit View是否为当前无需支持的输入框<br/>
     *
     * @param editorInfo Edit View信息
     * @return 不支持时返回true，反之返回false
     */
    public static boolean isUnsupportedEditView(final EditorInfo editorInfo) {
        // The checks short-circuit in this order, and the debug log runs once for whichever check
        // matched first. Password detection here uses only the variation bits, so a field whose
        // hint alone says "密码" does not count.
        if (isSearchAction(editorInfo) || isPersonNameField(editorInfo) || isAddressField(editorInfo)
                || isUrlField(editorInfo) || isEmailField(editorInfo) || isPasswordVariation(editorInfo)) {
            Logger.debug(TAG, "unsupported edit view, ignore.");
            return true;
        }
        return false;
    }

    /**
     * 输入框类型是否为密码变体类型
     *
     * @param editorInfo 输入框信息
     * @return 是密码变体类型返回true，反之返回false
     */
    public static boolean isPasswordVariation(EditorInfo editorInfo) {
        // Unlike isPasswordField, this looks only at the type bits and never at the hint.
        if (editorInfo == null) {
            return false;
        }
        int inputType = editorInfo.inputType;
        int inputVariation = inputType & InputType.TYPE_MASK_VARIATION;
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_TEXT:
                // 文本输入框
                if (inputVariation == InputType.TYPE_TEXT_VARIATION_PASSWORD || inputVariation
                        == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD || inputVariation
                        == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    return true;
                }
                break;
            case InputType.TYPE_CLASS_NUMBER:
                // 数字输入框
                if (inputVariation == InputType.TYPE_NUMBER_VARIATION_PASSWORD) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * hint文本是否包含需要过滤的标识
     *
     * @param editorInfo EditorInfo
     * @return 包含需要过滤的标识返回true，反之返回false
     */
    public static boolean hasPrivateHint(EditorInfo editorInfo) {
        // editorInfo must be non-null here; the marker test itself is delegated to
        // RegexUtil.containsEndPattern on the hint's string form.
        return !TextUtils.isEmpty(editorInfo.hintText) && RegexUtil.containsEndPattern(editorInfo.hintText.toString());
    }

    private static boolean matchesVariationOrHint(EditorInfo editorInfo, List<Integer> variations, Pattern pattern) {
        if (editorInfo == null) {
            return false;
        }
        // The variation test runs first, so the hint is searched only when the variation does not
        // match.
        return hasSpecifiedVariation(editorInfo, variations) || hintMatchesPattern(editorInfo, pattern);
    }

    private static boolean hasSpecifiedVariation(EditorInfo editorInfo, List<Integer> variations) {
        int inputType = editorInfo.inputType;
        int inputVariation = inputType & InputType.TYPE_MASK_VARIATION;
        // Variations count only within TYPE_CLASS_TEXT. A NUMBER-class field whose variation bits
        // equal a listed value is therefore ignored.
        if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT && variations.contains(inputVariation)) {
            Logger.info(TAG, "isSpecifiedTextVariation : " + inputVariation);
            return true;
        }
        return false;
    }

    private static boolean hintMatchesPattern(EditorInfo editorInfo, Pattern pattern) {
        CharSequence hintText = editorInfo.hintText;
        // A null or empty hint never matches any pattern.
        if (TextUtils.isEmpty(hintText)) {
            Logger.info(TAG, "editorInfo hint text is empty.");
            return false;
        }
        // find() looks for the keyword anywhere in the hint, so "请输入手机号" matches accountPattern
        // through "手机号".
        return pattern.matcher(hintText).find();
    }
}
