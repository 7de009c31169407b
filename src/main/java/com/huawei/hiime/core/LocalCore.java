/*
 * Native pinyin and English engine backed by a JNI library loaded when the class initializes. init
 * runs on a background thread: it copies dictionary assets into app files, sums their sizes,
 * gathers cell and hot dictionaries plus optional contact names, and hands them to setDictPath.
 * Recognition calls are refused until that succeeds. Later dictionary changes go through
 * requestReInit, which rebuilds with hotRefresh on a thread of its own and folds requests made
 * meanwhile into one follow-up run using request and start timestamps. Recognition and prediction
 * call the native engine synchronously on the caller's thread.
 */
package com.huawei.hiime.core;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.LatinIME;
import com.huawei.hiime.cloud.dictSync.HmsHelper;
import com.huawei.hiime.core.bean.RecognitionWord;
import com.huawei.hiime.core.cloud.PinyinBean;
import com.huawei.hiime.core.cloud.PredictionBean;
import com.huawei.hiime.manager.UpdateDictManager;
import com.huawei.hiime.manager.UserDictManager;
import com.huawei.hiime.model.out.contacts.ContactsDBHelper;
import com.huawei.hiime.model.storage.prefs.Settings;
import com.huawei.hiime.report.UMReportManager;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class LocalCore extends Core {
    private static LocalCore instance;
    /**
     * Receives the contact count found during each build.
     */
    private DictImportListener dictImportListener;
    /**
     * Created by ReInitWaitingThread and released by allowReInit.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * Set only after setDictPath succeeds and cleared by release; it gates requestPrediction and
     * both recognize methods.
     */
    private boolean initialized = false;
    public interface DictImportListener {
        void onContactCount(int count);
    }



    static {
        // The library must be loaded before any native method runs, and the singleton is created
        // eagerly here, so getInstance hands out this one object.
        System.loadLibrary("native-lib");
        instance = new LocalCore();

    }

    private LocalCore() {
    }

    public static LocalCore getInstance() {
        return instance;
    }

    @Override
    void init() {
        // Returns at once after a successful build; release clears the flag so a later init
        // rebuilds.
        if (initialized) return;
        Logger.debug("LocalCore","-----init-->");
        Context context= ChocolateApp.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // initializing lets isInitializing report a build in progress, and the loading
                // view is shown while it lasts.
                initializing = true;
                if (LatinIME.getLatinIME() != null){
                    LatinIME.getLatinIME().showInitingView();
                }
                Logger.appendLog("start init");

                String paramFile0 = "base_dict";
                String paramFile1 = "predict_dict";
                String paramFile2 = "ngram";
                // The three core dictionaries are required. A failed copy ends the thread before
                // setDictPath, leaving initialized false.
                if (!FileUtil.copyAssetToFiles(context, paramFile0)) {
                    Logger.error("LocalCore", "fail in copy file");
                    return;
                }
                if (!FileUtil.copyAssetToFiles(context, paramFile1)) {
                    Logger.error("LocalCore", "fail in copy file2");
                    return;
                }
                if (!FileUtil.copyAssetToFiles(context, paramFile2)) {
                    Logger.error("LocalCore", "fail in copy file3");
                    return;
                }

                // The English and error-map files are optional; a failed copy is only logged and
                // the build goes on.
                if(!FileUtil.copyAssetToFiles(context,"common_english_full.dat")){
                    Logger.error("LocalCore","fail in copy common_english_full.dat");
                }
                if(!FileUtil.copyAssetToFiles(context,"common_english_nine.dat")){
                    Logger.error("LocalCore","fail in copy common_english_nine.dat");
                }
                if(!FileUtil.copyAssetToFiles(context,"err_pinyins_map.dat")){
                    Logger.error("LocalCore","fail in copy err_pinyins_map.dat");
                }
                if(!FileUtil.copyAssetToFiles(context,"all_english_words.dat")){
                    Logger.error("LocalCore","fail in copy all_english_words.dat");
                }

                if(!FileUtil.copyAssetToFiles(context,"english_words_big.dat")){
                    Logger.error("LocalCore","fail in copy english_words_big.dat");
                }

                // Sizes of all dictionary files are summed, and a missing file counts as 0 through
                // getFileLength.
                String baseDictPath = context.getFilesDir()+ "/" + paramFile0;
                long fileSizeTotal = getFileLength(baseDictPath);
                String ngramPath = context.getFilesDir()+ "/" + paramFile2;
                fileSizeTotal += getFileLength(ngramPath);
                String predictDictPath = context.getFilesDir()+ "/" + paramFile1;
                fileSizeTotal += getFileLength(predictDictPath);

                //从外部获取细胞词库路径
                List<String> cellDicts = UpdateDictManager.getInstance().getDictPaths(0);
                Logger.debug("LocalCore","cellDicts.size()="+cellDicts.size());
                for (int i = 0;i<cellDicts.size();i++){
                    Logger.info("LocalCore","cellDicts="+cellDicts.get(i));
                    fileSizeTotal+= getFileLength(cellDicts.get(i));
                }

                //增加热更新的词库 (可能是不存在的)
                UpdateDictManager.getInstance().copyHotDictIfMissing();
                // When a hot dictionary path exists, it travels in the same list as the cell
                // dictionaries.
                String hotDictPath = UpdateDictManager.getHotDictPath();
                if (hotDictPath!=null){
                    cellDicts.add(hotDictPath);
                    Logger.info("LocalCore","hotDictPath="+hotDictPath);
                    fileSizeTotal+= getFileLength(hotDictPath);
                }



                //把联系人写入内存 （这个不一定要写入内存，但是后续要接收增加的联系人，直接存入内存即可）
                List<String> contactList = new ArrayList<>();

                // Contacts load only when the setting allows it and skipContacts is not set. The
                // listener gets the name count, or 0 when the lookup returns null.
                if (Settings.getInstance().isAllowVisitContactsDict() && !skipContacts) {
                    List<String> names = ContactsDBHelper.getAllContactNames(ChocolateApp.getInstance());
                    if(names != null){
                        Logger.debug("LocalCore","names.size()="+names.size());
                        for (int i = 0;i<names.size();i++){
                            Logger.debug("LocalCore","names="+names.get(i));
                            contactList.add(names.get(i));
                        }
                        if (dictImportListener != null) {
                            dictImportListener.onContactCount(names.size());
                        }
                    }else {
                        Logger.debug("LocalCore","names is null");
                        if (dictImportListener != null) {
                            dictImportListener.onContactCount(0);
                        }
                    }
                }
                // skipContacts is consumed by one build, so requestReInitWithoutContacts skips
                // contacts for the next run only.
                skipContacts = false;

                Logger.debug("LocalCore","contactList.size()="+contactList.size());
                for (int i = 0;i<contactList.size();i++){
                    Logger.debug("LocalCore","contactList="+contactList.get(i));
                }

                //把词库数据读进内存（base_dict predict_dict)





                Logger.debug("LocalCore","fileSizeTotal="+fileSizeTotal);
                // Total bytes become whole megabytes plus one. For 2,500,000 bytes, integer
                // division by 1,048,576 gives 2, so m is 3; the value goes to the native side as
                // its last argument.
                int m = (int)(fileSizeTotal / (1024 * 1024)) + 1;
                Logger.debug("LocalCore","fileSizeTotal=m="+m);
                // Paths are passed in the order base, ngram, predict, followed by the cell and hot
                // dictionary list and the contact names.
                boolean init_res = setDictPath(baseDictPath, ngramPath, predictDictPath, cellDicts, contactList, m);
                // Only a true result enables recognition; on false the loading view is still
                // hidden and initialized stays false.
                if(init_res){
                    initialized = true;
                    Logger.appendLog("finish init");
                }else {
                    Logger.appendLog("init failed");
                }
                initializing = false;
                if (LatinIME.getLatinIME() != null){
                    LatinIME.getLatinIME().hideInitingView();
                }
            }
        }).start();
    }

    private long lastRequestTime;
    private long lastInitTime;
    /**
     * Copying lastRequestTime into lastInitTime marks which requests this run covers.
     * reInitializing is set before the thread starts, so doReInit will not start a second run
     * meanwhile.
     */
    synchronized void startReInit(){
        lastInitTime = lastRequestTime;
        reInitializing = true;

        Logger.debug("LocalCore","-----init-->");
        Context context= ChocolateApp.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                reInitializing = true;

                Logger.appendLog("start init");

                String paramFile0 = "base_dict";
                String paramFile1 = "predict_dict";
                String paramFile2 = "ngram";
                // Same steps as init, except that failures clear reInitializing, the final call is
                // hotRefresh, and initialized is left untouched.
                if (!FileUtil.copyAssetToFiles(context, paramFile0)) {
                    Logger.error("LocalCore", "fail in copy file");
                    reInitializing = false;
                    return;
                }
                if (!FileUtil.copyAssetToFiles(context, paramFile1)) {
                    Logger.error("LocalCore", "fail in copy file2");
                    reInitializing = false;
                    return;
                }
                if (!FileUtil.copyAssetToFiles(context, paramFile2)) {
                    Logger.error("LocalCore", "fail in copy file3");
                    reInitializing = false;
                    return;
                }

                if(!FileUtil.copyAssetToFiles(context,"common_english_full.dat")){
                    Logger.error("LocalCore","fail in copy common_english_full.dat");
                }
                if(!FileUtil.copyAssetToFiles(context,"common_english_nine.dat")){
                    Logger.error("LocalCore","fail in copy common_english_nine.dat");
                }
                if(!FileUtil.copyAssetToFiles(context,"err_pinyins_map.dat")){
                    Logger.error("LocalCore","fail in copy err_pinyins_map.dat");
                }
                if(!FileUtil.copyAssetToFiles(context,"all_english_words.dat")){
                    Logger.error("LocalCore","fail in copy all_english_words.dat");
                }

                if(!FileUtil.copyAssetToFiles(context,"english_words_big.dat")){
                    Logger.error("LocalCore","fail in copy english_words_big.dat");
                }
                String baseDictPath = context.getFilesDir()+ "/" + paramFile0;
                long fileSizeTotal = getFileLength(baseDictPath);
                String ngramPath = context.getFilesDir()+ "/" + paramFile2;
                fileSizeTotal += getFileLength(ngramPath);
                String predictDictPath = context.getFilesDir()+ "/" + paramFile1;
                fileSizeTotal += getFileLength(predictDictPath);

                //从外部获取细胞词库路径
                List<String> cellDicts = UpdateDictManager.getInstance().getDictPaths(0);
                Logger.debug("LocalCore","cellDicts.size()="+cellDicts.size());
                for (int i = 0;i<cellDicts.size();i++){
                    Logger.info("LocalCore","cellDicts="+cellDicts.get(i));
                    fileSizeTotal+= getFileLength(cellDicts.get(i));
                }

                //增加热更新的词库 (可能是不存在的)
                UpdateDictManager.getInstance().copyHotDictIfMissing();
                String hotDictPath = UpdateDictManager.getHotDictPath();
                if (hotDictPath!=null){
                    cellDicts.add(hotDictPath);
                    Logger.info("LocalCore","hotDictPath="+hotDictPath);
                    fileSizeTotal+= getFileLength(hotDictPath);
                }



                //把联系人写入内存 （这个不一定要写入内存，但是后续要接收增加的联系人，直接存入内存即可）
                List<String> contactList = new ArrayList<>();

                if (Settings.getInstance().isAllowVisitContactsDict() && !skipContacts) {
                    List<String> names = ContactsDBHelper.getAllContactNames(ChocolateApp.getInstance());
                    if(names != null){
                        Logger.debug("LocalCore","names.size()="+names.size());
                        for (int i = 0;i<names.size();i++){
                            Logger.debug("LocalCore","names="+names.get(i));
                            contactList.add(names.get(i));
                        }
                        if (dictImportListener != null) {
                            dictImportListener.onContactCount(names.size());
                        }
                    }else {
                        Logger.debug("LocalCore","names is null");
                        if (dictImportListener != null) {
                            dictImportListener.onContactCount(0);
                        }
                    }
                }
                skipContacts = false;

                Logger.debug("LocalCore","contactList.size()="+contactList.size());
                for (int i = 0;i<contactList.size();i++){
                    Logger.debug("LocalCore","contactList="+contactList.get(i));
                }

                //把词库数据读进内存（base_dict predict_dict)





                Logger.debug("LocalCore","fileSizeTotal="+fileSizeTotal);
                int m = (int)(fileSizeTotal / (1024 * 1024)) + 1;
                Logger.debug("LocalCore","fileSizeTotal=m="+m);
                // hotRefresh takes the same arguments as setDictPath; its result is only logged.
                boolean init_res = hotRefresh(baseDictPath, ngramPath, predictDictPath, cellDicts, contactList, m);
                if(init_res){
                    Logger.appendLog("finish init");
                }else {
                    Logger.appendLog("init failed");
                }
                // Holding the same monitor as doReInit and startReInit, this step chooses between
                // a follow-up run and going idle. Example: a run starts with snapshot T1,
                // requestReInit arrives at T2, and doReInit skips it because reInitializing is
                // true. Here T1 < T2, so startReInit runs again with snapshot T2, and any number
                // of requests during one run yield a single follow-up.
                synchronized (LocalCore.this) {
                    if(lastInitTime<lastRequestTime){
                        startReInit();
                    }else {
                        reInitializing = false;
                    }
                }

            }
        }).start();
    }

    /**
     * initializing covers init only; reInitializing covers hotRefresh runs and is read by
     * doReInit.
     */
    private transient boolean initializing = false;
    private transient boolean reInitializing = false;
    public boolean isInitializing() {
        return initializing;
    }

    /**
     * Returns 0 for a missing path, so absent dictionaries add nothing to the size total.
     */
    private long getFileLength(String path){
        File file = new File(path);
        if (!file.exists())return 0;
        return file.length();
    }

    /**
     * Registering a listener triggers a rebuild so the new listener receives a contact count.
     */
    public void setDictImportListener(DictImportListener listener) {
        this.dictImportListener = listener;
        requestReInit();
    }

    private boolean skipContacts = false;
    public void requestReInitWithoutContacts(){
        skipContacts = true;
        requestReInit();
    }

    private boolean reInitAllowed = true;

    @Override
    void release() {
        // Native state is cleared only after a successful build, and the flag drops first so
        // recognition calls return early.
        if (initialized) {
            initialized = false;
            clear();
        }


    }

    @Override
    public void requestReInit(){
        Logger.appendLog("requestReInit");
        Logger.debug("reinit","requestReInit");
        // The request is stamped before doReInit so that a run already in progress sees a newer
        // request when it finishes and schedules another.
        lastRequestTime = System.currentTimeMillis();
        doReInit();
    }

    public void allowReInit(){
        Logger.debug("reinit","timeForReInit-->");
        reInitAllowed = true;
        // Opens the latch that a ReInitWaitingThread is blocked on. When no latch exists yet or it
        // is already open, this only logs the state.
        if (mCountDownLatch != null && mCountDownLatch.getCount()>0){
            mCountDownLatch.countDown();
        }else {
            if (mCountDownLatch == null){
                Logger.debug("LocalCore","mCountDownLatch==null");
            }else {
                Logger.debug("LocalCore","mCountDownLatch.getCount() = "+mCountDownLatch.getCount());
            }

        }

    }

    public void disallowReInit(){
        Logger.debug("reinit","timeCannotReInit-->");
        reInitAllowed = false;
    }

    private volatile boolean reInitWaiting = false;

    /**
     * Starts a run only when none is active; otherwise the active run picks the request up through
     * the timestamps.
     */
    private synchronized void doReInit(){
        Logger.debug("reinit","requestReInitInner");
        Logger.appendLog("requestReInitInner");

        if (!reInitializing) {
            startReInit();
        }
    }

    /**
     * Waits until allowReInit opens its latch, then requests a rebuild through doReInit. owner
     * must be set before start, since run dereferences it. The latch is created inside run, so an
     * allowReInit that comes earlier finds no latch to open.
     */
    class ReInitWaitingThread extends Thread{
        LocalCore owner;
        public void run(){
            super.run();
            owner.reInitWaiting = true;
            owner.mCountDownLatch = new CountDownLatch(1);
            try {
                owner.mCountDownLatch.await();
                owner.doReInit();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    void requestPrediction(String fakeComposingText, final PredictionListener listener) {
        // Returns silently when the engine is not ready, so the listener gets no callback;
        // prediction itself runs on the calling thread.
        if (!initialized) return;
        if (listener != null) {
            List<String> predictions;
            predictions = predict(fakeComposingText).getPrediction();
            listener.onPredictionsUpdated(predictions);
        }
    }

    @Override
    void recognizeQwerty(String fakeComposingText, String pinyinIds, QwertyCoreListener qwertyListener) {

        // Without a completed build, the call is logged and reported through UMReportManager, and
        // the listener hears nothing.
        if (initialized == false) {
            Logger.appendLog("recognizeQwerty but not inited");
            UMReportManager.getInstance().reportEvent107();
            return;
        }

        List<RecognitionWord> wordlist;

        //list_set 模糊音选项
        int fuzzyMode = 0;
        Settings settings = Settings.getInstance();

        // The raw fuzzy bitmask goes straight to the native engine, and it stays 0 when fuzzy
        // pinyin is off.
        if (settings.isFuzzyPinyinSwitch()) {
            fuzzyMode = settings.getFuzzySetNum();
        }

        PinyinBean res = recognize(fakeComposingText, pinyinIds, fuzzyMode);
        List<String> hanzi = res.getHanzi();
        // A null hanzi list ends the call with no callback, while an empty list gets the fallback
        // candidate below.
        if (hanzi == null) {
            return;
        }
        List<Integer> indices = res.getIndices();
        List<Double> scores = res.getScores();
        String pinyin = res.getPinyin();
        wordlist = new ArrayList<>(hanzi.size());
        // indices and scores are indexed alongside hanzi and must be at least as long as it.
        for (int i = 0; i < hanzi.size(); i++) {
            wordlist.add(new RecognitionWord(hanzi.get(i), indices.get(i), scores.get(i)));
        }
        // The typed text itself becomes the lone candidate, with index equal to its length and
        // score 0.9.
        if (hanzi.size() == 0) {
            String composingText = fakeComposingText;
            wordlist.add(new RecognitionWord(composingText, composingText.length(), 0.9));
        }
        if (qwertyListener != null) {
            qwertyListener.onCandidateListUpdate(wordlist);
            String temppinyin = pinyin;
            // A trailing apostrophe is trimmed before display.
            if (temppinyin != null && temppinyin.endsWith("'")) {
                temppinyin = temppinyin.substring(0, temppinyin.length() - 1);
            }
            qwertyListener.onComposingTextUpdate(temppinyin);
        }
    }

    @Override
    void recognizeNineKey(String numstring, String pinyinIds, String selectedWord, NineKeyCoreListener nineKeyCoreListener) {

        if (initialized == false) {
            Logger.appendLog("recognize9key but not inited");
            UMReportManager.getInstance().reportEvent107();
            return;
        }

        List<RecognitionWord> wordlist;

        Logger.debug("LocalCore","numbers="+numstring+"; selectedPinyin="+pinyinIds+"; prefix="+selectedWord);
        PinyinBean res = recognize9(numstring, selectedWord, pinyinIds);
        List<String> hanzi = res.getHanzi();
        if (hanzi == null) return;


        List<Integer> indices = res.getIndices();
        String pinyin = res.getPinyin();

        List<Double> scores = res.getScores();
        wordlist = new ArrayList<>(hanzi.size());
        for (int i = 0; i < hanzi.size(); i++) {
            wordlist.add(new RecognitionWord(hanzi.get(i), indices.get(i), scores.get(i)));
        }
        // The fallback candidate is the selected prefix followed by the typed digits: prefix "你"
        // and digits "64" give "你64" with index 3.
        String FakeComposingText = selectedWord+numstring;
        if (hanzi.size() == 0) {
            wordlist.add(new RecognitionWord(FakeComposingText, FakeComposingText.length(), 0.9));
        }

        if (nineKeyCoreListener != null) {
            nineKeyCoreListener.onCandidates(wordlist);
            // Here the pinyin is passed on untrimmed, unlike the qwerty path and the cloud
            // nine-key path.
            nineKeyCoreListener.onPinyin(pinyin);
            List<String> choices = res.getChoices();
            nineKeyCoreListener.onChoices(choices);
        }
    }

    /**
     * Implemented in native-lib; these calls reach the native engine directly, without the
     * initialized check used by the wrappers above.
     */
    public native PinyinBean recognize(final String numstring, final String pinyinIds, int fuzzyMode);
    public native void clear();
    public native List<String> recognizeEng(final String numstring);
    public native PinyinBean recognize9(final String numstring, final String inputString , final String pinyinIds);
    public native PredictionBean predict(final String string);
    /**
     * init passes the base, ngram and predict paths here in that order, and passes m (the size in
     * whole megabytes plus one) as fileSizeTotal.
     */
    private native boolean setDictPath(final String paramFile0,
                                       final String paramFile1,
                                       final String paramFile2,
                                       List<String> list,
                                       List<String> list2,
                                       int fileSizeTotal);
    private native boolean hotRefresh(final String paramFile0,
                                      final String paramFile1,
                                      final String paramFile2,
                                      List<String> list,
                                      List<String> list2,
                                      int fileSizeTotal);

    private native void report(final String letter);

    @Override
    public void reportWord(String word) {
        // Words reach the native report only when HmsHelper has a non-empty openId and
        // UserDictManager reports a synced user dictionary; otherwise the call returns quietly.
        super.reportWord(word);
        String openId = HmsHelper.getInstance().getOpenId();
        if (TextUtils.isEmpty(openId)) return;
        if (!UserDictManager.getInstance().hasSyncedUserDict()) return;
        Logger.info("LocalCore","reportWord-->"+word);
        report(word);
    }
}
