/*
 * Prepares the native input engines. It copies bundled raw dictionaries into the app's files
 * directory, opens the pinyin decoder with the system and user dictionaries, then loads the
 * English vocabulary, the prediction trie and the imagine and vocabulary trees. One instance is
 * built lazily through a double-checked lock on LOCK, and init must run before the engines are
 * used. The copy runs only when forced or when one of four checked files is missing. WFST and
 * handwriting dictionaries load on separate calls, from files that copyFile writes.
 */
package com.huawei.lm.ime;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hci.HCILog;
import com.huawei.hci.lib.R;
import com.huawei.lm.intelligent.ImeCHSEngine;
import com.huawei.lm.intelligent.imagine.ImagineNativeEngine;
import com.huawei.lm.intelligent.imagine.VocabularyNativeEngine;
import com.huawei.lm.util.FileUtil;
import com.huawei.lm.util.Tools;

import java.io.File;
import java.util.Locale;

public class ImeInitManager {
    private static final Object LOCK = new Object();
    /**
     * Size of each path buffer handed to the decoder. A path must stay under 256 characters so the
     * terminating zero byte fits at index path.length().
     */
    private static final int MAX_PATH_FILE_LENGTH = 256;
    private static final String TAG = "ImeInitManager";

    // MAP PATH
    private static final String NUMBER_SPLIDS_MAP = "number_splids_map.txt";
    private static final String HANDWRITE_CN_GBK_LETTER_DICT = "cn_gbk_letter.dic";
    private static final String HANDWRITE_SPLIT_DICT = "handwrite_split_map.dat";
    private static final String SYSID_DUOYINZI_ID_MAP_NAME = "duoyinzi_map.dat";
    // DICT PATH
    public static final String UNIGRAM_DICT_NAME = "dict_pinyin_android.dat";
    public static final String USER_DICT_HUAWEIIME_NAME = "user_dict_huaweiime.dat";
    public static final String ENGLISH_DICT_NAME = "vocabulary.bin";
    private static final String ENGLISH_BIGRAM_DICT_NAME = "enbigram.bin";
    private static final String WFST_MODEL_NAME = "fst.fst";
    private static final String CHINESE_PREDICT_TRIE_NAME = "chinese_predict_trie.bin";

    /**
     * Volatile so that a thread seeing a non-null value in the unlocked check also sees a fully
     * constructed object.
     */
    private volatile static ImeInitManager mImeInitManager;

    private ImeInitManager() {
    }

    public static ImeInitManager getmImeInitManager() {
        if (mImeInitManager == null) {
            synchronized (LOCK) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and acquiring LOCK.
                if (mImeInitManager == null) {
                    mImeInitManager = new ImeInitManager();
                }
            }
        }

        return mImeInitManager;
    }

    public void init(Context context, boolean forceCopy) {
        HCILog.a(TAG, "init");
        // Copying comes first because every later step opens files by path in the files directory.
        copyFile(forceCopy, context);
        initHuaweiPinyinEngine(context);
        initPyImagineAndEn(context);
    }

    /**
     * Closes the native decoder and drops the instance. The next getmImeInitManager call builds a
     * new object, and init must run again before the decoder is reopened.
     */
    public static void clear() {
        ImeCHSEngine.nativeImCloseDecoder();
        mImeInitManager = null;
    }

    /**
     * 打开系统词库和用户词库初始化拼音解码器，失败时重新拷贝词库后再试一次，随后加载英文词库和联想词库
     */
    private void initHuaweiPinyinEngine(Context context) {
        String userDictHuaweiime = getDictPath(USER_DICT_HUAWEIIME_NAME, context);
        // copyFile never writes the user dictionary, so createNewFile is called on its path before
        // the decoder opens it.
        FileUtil.createNewFile(userDictHuaweiime);

        byte[] userDictFileName = new byte[MAX_PATH_FILE_LENGTH];
        byte[] unigramDictFileName = new byte[MAX_PATH_FILE_LENGTH];
        String userDictHuaweiimePath = getDictPath(UNIGRAM_DICT_NAME, context);
        // Both paths are written as zero-terminated bytes, and the decoder is opened only if both
        // conversions report success.
        boolean res = getFileNameBytesValue(userDictFileName, userDictHuaweiime)
            && getFileNameBytesValue(unigramDictFileName, userDictHuaweiimePath);
        if (res) {
            res = ImeCHSEngine.nativeImOpenDecoder(unigramDictFileName, userDictFileName);
            if (!res) {
                HCILog.b(TAG, "nativeImOpenDecoderFd failed");
                // 重新copy一次词库
                copyFile(true, context);
                res = ImeCHSEngine.nativeImOpenDecoder(unigramDictFileName, userDictFileName);
            }

            HCILog.b(TAG, "re nativeImOpenDecoderFd res=" + res);
        }

        // These load whether or not the decoder opened.
        loadVocabularyDict(context);
        loadPredictTrie(context);
    }

    private void loadPredictTrie(Context context){
        String predictTrieDict = getDictPath(CHINESE_PREDICT_TRIE_NAME, context);
        ImeCHSEngine.nativeImOpenPredictTrie(predictTrieDict);
    }

    private void initPyImagineAndEn(Context context) {
        // An empty name makes getDictPath return the files directory itself, so the imagine engine
        // receives a directory rather than a file.
        ImagineNativeEngine.nativeInitTree(getDictPath("", context));
        VocabularyNativeEngine.initTree(getDictPath(ENGLISH_DICT_NAME, context));
    }

    public void loadVocabularyDict(Context context) {
        ImeCHSEngine.nativeImOpenVocabulary(getDictPath(ENGLISH_DICT_NAME, context));
    }

    public void loadFstDict(Context context) {
        String wfstDict = getDictPath(WFST_MODEL_NAME, context);
        String wfstDuoyinzi = getDictPath(SYSID_DUOYINZI_ID_MAP_NAME, context);
        if (!TextUtils.isEmpty(wfstDuoyinzi) && !TextUtils.isEmpty(wfstDict)) {

            HCILog.a(TAG, "loadFstDict");

            ImeCHSEngine.nativeImInitWfst(wfstDict, wfstDuoyinzi);
        }
    }

    /**
     * 把路径按字符写入字节数组，并以0结尾
     */
    private boolean getFileNameBytesValue(byte[] fileNameBytes, String path) {
        if (fileNameBytes == null || path == null) {
            return false;
        }
        for (int i = 0; i < path.length(); i++) {
            // Each char is narrowed to its low byte, so only characters up to U+00FF pass through
            // unchanged; for example, U+4E2D becomes 0x2D.
            fileNameBytes[i] = (byte) (path.charAt(i));
        }
        fileNameBytes[path.length()] = 0;
        return true;
    }

    /**
     * Returns the bare name when context is null. A null name counts as empty, and an empty name
     * yields the files directory. Otherwise the name is lowercased with the default locale and
     * appended, so "enbigram.bin" becomes "<files dir>/enbigram.bin".
     */
    private String getDictPath(String name, Context context) {
        String temp = name;
        if (temp == null) {
            temp = "";
        }
        if (context == null) {
            return temp;
        }
        return Tools.isEmpty(temp) ? context.getFileStreamPath("").getAbsolutePath() : context
            .getFileStreamPath("").getAbsolutePath()
            + File.separator + temp.toLowerCase(Locale.getDefault());
    }

    /**
     * Writes eight raw resources under fixed names. A null context, or all four checked files
     * already present without forceCopy, skips every write.
     */
    private void copyFile(boolean forceCopy, Context context) {
        if (context == null || !isNeedCopyDict(forceCopy, context)) {
            return;
        }
        FileUtil.writeToPackageFile(R.raw.dict_pinyin_android, UNIGRAM_DICT_NAME, context);
        FileUtil.writeToPackageFile(R.raw.fst, WFST_MODEL_NAME, context);
        FileUtil.writeToPackageFile(R.raw.vocabulary, ENGLISH_DICT_NAME, context);
        FileUtil.writeToPackageFile(R.raw.enbigram, ENGLISH_BIGRAM_DICT_NAME, context);
        FileUtil.writeToPackageFile(R.raw.duoyinzi_map, SYSID_DUOYINZI_ID_MAP_NAME, context);
        FileUtil.writeToPackageFile(R.raw.number_splids_map, NUMBER_SPLIDS_MAP, context);
        FileUtil.writeToPackageFile(R.raw.cn_gbk_letter, HANDWRITE_CN_GBK_LETTER_DICT, context);
        FileUtil.writeToPackageFile(R.raw.handwrite_split_map, HANDWRITE_SPLIT_DICT, context);
    }

    /**
     * Only four of the eight copied files are checked, so a missing handwriting or number map file
     * alone does not trigger a copy.
     */
    private boolean isLocalFileExists(Context context) {
        if (context == null) {
            return false;
        }
        String contentPrompt = context.getFileStreamPath("").getAbsolutePath() + File.separator;
        String uniGramDicPath = contentPrompt + UNIGRAM_DICT_NAME;
        String fstPath = contentPrompt + WFST_MODEL_NAME;
        // This path is the duoyinzi map file.
        String handWriteDict = contentPrompt + SYSID_DUOYINZI_ID_MAP_NAME;
        String bigramDicPath = contentPrompt + ENGLISH_DICT_NAME;
        return FileUtil.isFileExists(uniGramDicPath) && FileUtil.isFileExists(fstPath)
            && FileUtil.isFileExists(handWriteDict) && FileUtil.isFileExists(bigramDicPath);
    }

    private boolean isNeedCopyDict(boolean forceCopy, Context context) {
        if (forceCopy) {
            return true;
        }
        return !isLocalFileExists(context);
    }

    /**
     * 获取默认增量词库的名字
     */
    public String getUserDictHuaweiimeName(Context context) {
        return getDictPath(USER_DICT_HUAWEIIME_NAME, context);
    }

    public boolean savePrecictTrie(){
        return ImeCHSEngine.nativeImSavePredictionTrie();
    }

    /**
     * 手动初始化手写dll
     */
    public boolean loadHandWriteDict(Context context) {
        String handWriteDict = getDictPath(HANDWRITE_CN_GBK_LETTER_DICT, context);
        if (TextUtils.isEmpty(handWriteDict)) {
            return false;
        }
        String handWriteSplitDict = getDictPath(HANDWRITE_SPLIT_DICT, context);
        if (TextUtils.isEmpty(handWriteDict)) {
            return false;
        }
        return ImeCHSEngine.nativeImHandWriteInit(handWriteDict, handWriteSplitDict);
    }
}
