/*
 * Declares the Java side of the native huaweiime library as static native methods. They cover
 * decoder setup and teardown, full-keyboard and nine-key pinyin search with candidate lookup and
 * choice, prediction, user and type dictionaries, handwriting, WFST and dictionary sync. No Java
 * state is kept here; all engine state lives in the native library, so calls such as search, get
 * choice and choose act on whatever earlier calls left there. The static block loads the library
 * when the class is first initialized.
 */
package com.huawei.lm.intelligent;

import android.util.Log;

import java.io.FileDescriptor;

public class ImeCHSEngine {
    /**
     * 用于初始化解码器。
     *
     * @param fileName 解码器算法的数据文件名
     * @param sKcFileName 解码器算法所保存学习结果的文件名
     * @return 初始化成功或者失败
     */
    public static native boolean nativeImOpenDecoder(byte[] fileName, byte[] sKcFileName);

    /**
     * 用于初始化解码器。
     *
     * @param fd 解码器算法的数据文件描述符。
     * @param startOffset 解码器算法的数据文件起始偏移地址。
     * @param length 解码器算法的数据文件长度。
     * @param sKcFileName 解码器算法所保存学习结果的文件名
     * @return 初始化成功或者失败
     */
    public static native boolean nativeImOpenDecoderFd(FileDescriptor fd, long startOffset, long length,
            byte[] sKcFileName);

    /**
     * ImeInitManager.clear calls this before dropping its instance and ignores the returned flag.
     */
    public static native boolean nativeImCloseDecoder();

    /**
     * 用于初始化联想词库
     */
    public static native void nativeImOpenPredictTrie(String fileName);

    public static native void nativeImSetPredictionTrieEnable(boolean flag);

    /**
     * ImeInitManager.savePrecictTrie returns this flag to its caller unchanged.
     */
    public static native boolean nativeImSavePredictionTrie();

    public static native void nativeImSetPredictTypeDictIndex(int[] index);

    public static native boolean nativeImCleanPredictionTrie();

    /**
     * Takes a String path, unlike nativeImOpenDecoder. ImeInitManager passes it the lowercased
     * vocabulary.bin path in the files directory.
     */
    public static native void nativeImOpenVocabulary(String fileName);

    /**
     * 设置拼音输入算法模糊模型
     */
    public static native void nativeImSetFuzzyMode(int IFuzzyMode);

    public static native int nativeImGetFuzzyMode();

    /**
     * 往解码引擎中添加一个新字母，新字母加在已有的字符串尾部。
     *
     * @param ch 输入的新字符
     * @return 当前候选个数
     */
    public static native int nativeImAddLetter(byte ch);

    /**
     * 获取搜索的拼音串
     *
     * @param isPosDisplay 是否需要分词
     * @return 搜索的拼音串
     */
    public static native String nativeImGetPyStr(boolean isPosDisplay);

    /**
     * 获取精确匹配的拼音分隔
     *
     * @return 分隔位置数组
     */
    public static native int[] nativeImGetSplStart();

    /**
     * 用户选择了某个候选词，通知解码引擎，并返回新的候选词。
     *
     * @param candId 用户选定的候选项（字或者词）ID
     * @return 重新解码获得的候选词列表的大小
     */
    public static native int nativeImChoose(int candId);

    /**
     * 撤消最后一次用户选择的候选项。
     *
     * @return 被撤消的候选序列号
     */
    public static native int nativeImCancelLastChoice();

    /**
     * 取消整个搜索。
     */
    public static native boolean nativeImCancelInput();

    /**
     * 清除已有的上下文候选。
     */
    public static native void nativeImClearContextCandidate();

    public static native void nativeImResetContextFrequency();

    /**
     * 根据输入的拼音串进行搜索
     */
    public static native int nativeImSearch(byte[] text, int len);

    /**
     * 设置联想预测所用的上文信息。
     *
     * @param preWord 上文
     */
    public static native boolean nativeImSetUserPredict(byte[] preWord);

    /**
     * 记录用户上屏的词，用于联想预测
     *
     * @param input1 用户输入的词
     */
    public static native boolean nativeImAddUserPredict(String input1);

    /**
     * 通知解码引擎，清空本轮用户的击键序列及相关的缓存信息。
     */
    public static native boolean nativeImFlushCache();

    /**
     * 获取首个候选的组成
     */
    public static native String nativeImGetFirstCandidateConstitute();

    /**
     * 获取按照当前候选词排序后指定id的候选
     *
     * @param index 序号
     * @return 返回候选
     */
    public static native String nativeImGetChoice(int index);

    public static native String nativeImGetHandWriteItem(int index);

    /**
     * @param showEn 1:同时输出汉字和英文；0：只输出汉字，忽略英文
     */
    public static native String nativeImGetChoiceMore(int index, int showEn);

    public static native String nativeImGetPredictItem(int index);

    public static native boolean nativeImResetPrediction();

    /**
     * 清除用户词库
     */
    public static native boolean nativeImResetUserDict();

    /**
     * 添加用户词
     *
     * @param user_stream 用户词
     */
    public static native boolean nativeImAddUserDict(String user_stream, int tag);

    /**
     * 按拼音添加用户词
     *
     * @param user_stream 用户词
     */
    public static native boolean nativeImAddUserDictPinyin(String user_stream, String spelling, int tag,
            long createTime);

    /**
     * 分批删除词库
     */
    public static native void nativeImDynamicDeleteUserDict();

    /**
     * 删除用户词库中特定"word,pinyin"组合
     *
     * @param wordAndpinyin 由"user_stream,spelling"形成的组合
     */
    public static native boolean nativeImDelTempUserDict(String wordAndpinyin);

    /**
     * 删除字符串 支持删词和删字
     */
    public static native int nativeImDelSearch(int pos, boolean is_pos_before, boolean reset_cand);

    /**
     * 重置当前输入和候选序列
     */
    public static native void nativeImResetSearch();

    /**
     * 获取预测词数量
     */
    public static native int nativeImGetPredictsNum(String str_bes, int tag);

    /**
     * 获取上次选择的拼音串。
     */
    public static native String nativeImGetLastChoicePyStr();

    /**
     * 当前候选词排列方式
     */
    public static native void nativeImSetParseSingleCandidates(boolean bSetBetter);

    public static native int nativeImParseSingleCandidates(boolean bSetBetter);

    /**
     * 添加类型词典词条
     */
    public static native boolean nativeImAddTypesDict(String[] word, int number);

    public static native boolean nativeImAddTypesDictByPinyin(String[] word, String[] spl, int number);

    // 手写
    public static native boolean nativeImHandWriteInit(String csDictPath, String gbkSpDictPath);

    /**
     * ImeInitManager.loadFstDict passes the fst.fst and duoyinzi map paths and discards the int
     * result.
     */
    public static native int nativeImInitWfst(String wfstModePath, String duoyinzi_id);

    public static native int nativeImHandWriteRecognize(short[] stroke_data, int len);

    public static native int nativeImHandWriteGetParam(int param_id);

    public static native int nativeImHandWriteSetParam(int param_id, int param_value);

    public static native boolean nativeImHandWriteUnInit();

    public static native int nativeImHandWriteSetSplitMode(int spit_mode);

    /**
     * 根据汉字获取拼音
     */
    public static native String nativeImGetPyByHz(String hanzi);

    /**
     * 9宫格接口
     */
    public static native int nativeImDigitSearch(byte[] digitCode, int len);

    /**
     * This and several Digit-prefixed methods below have the same signatures as nativeImGetPyStr,
     * nativeImGetSplStart, nativeImGetChoice, nativeImChoose, nativeImGetChoiceMore,
     * nativeImResetSearch and nativeImParseSingleCandidates.
     */
    public static native String nativeImDigitGetPyStr(boolean isPosDisplay);

    public static native int[] nativeImDigitGetSplStart();

    public static native String nativeImDigitGetChoice(int index);

    public static native int nativeImDigitChoose(int candId);

    public static native int nativeImDigitGetFixedLen();

    public static native int nativeImDigitGetFixedHzsLen();

    public static native int nativeImDigitGetHasChooseSpellNum();

    public static native String nativeImDigitGetNextSpl(int index);

    public static native int nativeImDigitGetNextSplNum();

    public static native String nativeImDigitGetChoiceMore(int index, int showEn);

    public static native int nativeImGetFixedLen();

    public static native int nativeImGetFixedHasEnLen();

    public static native void nativeImDigitResetSearch();

    public static native void nativeImDigitDeleteFixedSpell();

    public static native int nativeImDigitChooseSpl(int idx);

    public static native int nativeImDigitParseSingleCandidates(boolean bSetBetter);

    /**
     * 同步接口
     */
    public static native String nativeSyncUserDict(byte[] data, String separation);

    /**
     * The sync group passes dictionary entries as Strings through nativeSyncPutLemmas and
     * nativeSyncGetLemmas, and reports counts and capacity as ints.
     */
    public static native boolean nativeSyncInitStatus(int status);

    public static native boolean nativeSyncBegin(byte[] out_sync_param);

    public static native boolean nativeSyncFinish();

    public static native int nativeSyncGetCapacity();

    public static native int nativeSyncPutLemmas(String sync_dict);

    public static native String nativeSyncGetLemmas();

    public static native int nativeSyncGetLastCount();

    public static native int nativeSyncGetTotalCount();

    public static native boolean nativeSyncClearLastGot();

    /**
     * 清除类型词典
     */
    public static native void nativeImClearTypeDict(int start_index, int append);

    public static native boolean nativeImFreeTypeDict(int begin_index);

    /**
     * Receives raw file bytes rather than a path, unlike the decoder and vocabulary loaders.
     */
    public static native boolean nativeImSetTypeDict(byte[] file_type_date, int begin_index, boolean append);

    public static native String nativeGetSpellingStr(int fussy);

    static {
        // Catching the error lets class initialization finish. Without it, the first use of the
        // class would throw and every later use would fail with NoClassDefFoundError. With the
        // catch, each native call throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("huaweiime");
        } catch (UnsatisfiedLinkError ule) {
            // Only the message is logged, not the stack trace, under a tag that differs from the
            // class name.
            Log.e("PinyinDecoderService", "Could not Load huaweiime natives, ule: " + ule.getMessage());
        }

    }
}
