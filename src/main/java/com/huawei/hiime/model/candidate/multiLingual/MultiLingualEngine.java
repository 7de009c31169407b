/*
 * Predicts the next English words with a TensorFlow Lite recurrent model and then fixes their case
 * with two word lists. A single lazily built instance loads the model, which is unzipped from an
 * asset if needed, together with three dictionaries and a confidence table from the app's files
 * directory. predict turns the last typed word into character ids and runs the model, which writes
 * word probabilities and new hidden states into preallocated arrays. Those states are carried into
 * the next call, and the three most likely words are picked. A second run into separate output
 * arrays can extend the best word into a two-word phrase without advancing the main state, and the
 * results then pass through capTrie and phraseCapTrie.
 */
package com.huawei.hiime.model.candidate.multiLingual;

import android.content.Context;

import com.huawei.hiime.ChocolateApp;
import com.huawei.hiime.TaskExecutor;
import com.huawei.hiime.model.bean.CandidateWord;
import com.huawei.hiime.util.FileUtil;
import com.huawei.hiime.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;
import org.json.JSONException;
import org.json.JSONObject;
import org.tensorflow.lite.Interpreter;

public class MultiLingualEngine {
    /**
     * Matches runs of letters, apostrophes and hyphens; lastWord keeps the final match as the
     * token given to the model.
     */
    private static final Pattern WORD_PATTERN = Pattern.compile("[a-zA-Z'-]+");
    private static final Locale LOCALE = Locale.US;
    /**
     * The model, the dictionaries and the confidence table are all read from an "en" folder inside
     * this directory.
     */
    private static final String baseDir = ChocolateApp.getInstance().getFilesDir() + File.separator;
    private static volatile MultiLingualEngine instance = null;
    /**
     * Guards preload so that the loading task is submitted only once.
     */
    private static boolean loadStarted = false;
    private Interpreter interpreter = null;
    private boolean initialized = false;
    private String lastInput = "";
    /**
     * Each trie's capacity must be at least the number of lines in its dictionary, because a
     * line's zero-based number becomes its row. 23 is the longest word kept, the same length as
     * the character-id input.
     */
    private Trie mainTrie = new Trie(29991, 23);
    private Trie capTrie = new Trie(9267, 23);
    private Trie phraseCapTrie = new Trie(1331, 23);
    /**
     * Fallback indices for "a", "the" and "i". predict uses this array itself as its ranking
     * buffer.
     */
    private int[] topIndices = null;
    /**
     * Model input of 23 character ids: 1 marks the start, 2 the end and 0 pads.
     */
    private int[][][] inputIds = new int[1][1][23];
    /**
     * Hidden states fed to the model. predict copies the states the model returns back into them,
     * so context builds up across calls.
     */
    private float[][] hiddenStateA = new float[1][150];
    private float[][] hiddenStateB = new float[1][150];
    private float[][] prevStateA = new float[1][150];
    private float[][] prevStateB = new float[1][150];
    private float[][] prevStateC = new float[1][150];
    private float[][] prevStateD = new float[1][150];
    /**
     * Confidence table indexed by context length (0–7), rank slot (0–2) and truncated probability
     * (0–15), filled from predict_value_probs.json.
     */
    private float[][][] predictProbs = new float[8][3][16];
    /**
     * The order must match the model's input tensors: character ids first, then the two hidden
     * states.
     */
    private Object[] inputs = new Object[]{this.inputIds, this.hiddenStateA, this.hiddenStateB};
    /**
     * Output maps keyed by output tensor index: 0 receives word probabilities, 1 and 2 the new
     * hidden states. Map A serves predict and resetStates. Map B serves predictNext, so the
     * lookahead never overwrites probsA or the states predict copies.
     */
    private ConcurrentHashMap<Integer, Object> stateMapA = new ConcurrentHashMap<>();
    private ConcurrentHashMap<Integer, Object> stateMapB = new ConcurrentHashMap<>();
    private float[][] probsA;//（保存了上一次预测）
    private float[][] probsB;

    /**
     * Dictionaries must load before lookupIndex runs and before probsA and probsB are sized to
     * mainTrie.size. Both maps must be filled before resetStates runs the model. If the model
     * cannot be mapped, interpreter stays null and resetStates returns at once.
     */
    private MultiLingualEngine() {
        interpreter = loadInterpreter(ChocolateApp.getInstance());
        if (!this.initialized) {
            loadDictionaries();
            this.initialized = true;
            this.topIndices = new int[]{this.mainTrie.lookupIndex("a"), this.mainTrie.lookupIndex("the"),
                this.mainTrie.lookupIndex("i")};
            probsA = new float[1][this.mainTrie.size];
            probsB = new float[1][this.mainTrie.size];

            stateMapA.put(0, probsA);
            stateMapA.put(1, this.prevStateA);
            stateMapA.put(2, this.prevStateB);

            stateMapB.put(0, this.probsB);
            stateMapB.put(1, this.prevStateC);
            stateMapB.put(2, this.prevStateD);

            resetStates();
        }
    }

    /**
     * Double-checked locking; because instance is volatile, a reader sees the fully built engine.
     */
    public static MultiLingualEngine getInstance() {
        if (instance == null) {
            synchronized (MultiLingualEngine.class) {
                if (instance == null) {
                    instance = new MultiLingualEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the singleton on a TaskExecutor thread, so the model and file loading happen off the
     * caller's thread. Once the flag is set, later calls do nothing.
     */
    public static void preload() {
        if (!loadStarted) {
            loadStarted = true;
            TaskExecutor.getInstance().execute(new LoadMutilLingualTask());
        }
    }

    /**
     * Returns the last run of letters, apostrophes and hyphens in the lowercased input, e.g.
     * "Don't go-now!" gives "go-now". Null input, or input without such a run, gives "".
     */
    private static String lastWord(String input) {
        if (input == null) {
            return "";
        } else {
            String lastWord = "";
            Matcher matcher = WORD_PATTERN.matcher(input.toLowerCase(LOCALE));

            while (matcher.find()) {
                lastWord = matcher.group();
            }

            return lastWord;
        }
    }

    /**
     * Returns three words with the most likely one in the middle, or an empty array when no model
     * is loaded. The input is kept in lastInput for applyCapitalization.
     */
    public String[] predict(String input) {
        if (interpreter == null) {
            return new String[0];
        }
        this.lastInput = input;
        this.encodeInput(input);
        // The interpreter lock is held only around the model run; the shared arrays are read and
        // written outside it.
        synchronized (interpreter) {
            this.interpreter.runForMultipleInputsOutputs(this.inputs, this.stateMapA);
        }

        // Copying the returned states into the inputs makes the next call continue from this one;
        // resetStates zeroes them.
        for (int i = 0; i < 150; i++) {
            this.hiddenStateA[0][i] = this.prevStateA[0][i];
            this.hiddenStateB[0][i] = this.prevStateB[0][i];
        }

        // One pass keeps the three highest probabilities in descending order, shifting lower
        // entries down, and skips index 0 and the last two rows. A slot that no probability above
        // 0 reaches keeps the index already there, because maxes is the topIndices array itself.
        float maxProb = 0.0F;
        int[] maxes = topIndices;
        float[] maxProbs = new float[]{0.0F, 0.0F, 0.0F};

        for (int wordNum = 1; wordNum < this.mainTrie.size - 2; ++wordNum) {
            maxProb = this.probsA[0][wordNum];
            if (maxProb > maxProbs[0]) {
                maxProbs[2] = maxProbs[1];
                maxes[2] = maxes[1];
                maxProbs[1] = maxProbs[0];
                maxes[1] = maxes[0];
                maxProbs[0] = maxProb;
                maxes[0] = wordNum;
            } else if (maxProb > maxProbs[1]) {
                maxProbs[2] = maxProbs[1];
                maxes[2] = maxes[1];
                maxProbs[1] = maxProb;
                maxes[1] = wordNum;
            } else if (maxProb > maxProbs[2]) {
                maxProbs[2] = maxProb;
                maxes[2] = wordNum;
            }
        }

        // The order is second, best, third, which puts the best word in the middle slot.
        String[] suggestions = new String[]{this.mainTrie.words[maxes[1]], this.mainTrie.words[maxes[0]],
            this.mainTrie.words[maxes[2]]};
        // Compares the best and third probabilities through the confidence table. When the check
        // passes, the third slot becomes a phrase that starts with the best word.
        if (this.isConfident(maxProbs[0], maxProbs[2], 0, 2, 0)) {
            String phrase = this.buildPhrase(maxes[0], maxProbs[0]);
            if (phrase != null) {
                suggestions[2] = phrase;
            }
        }

        // Mode 0 skips the case changes in the switch and applies only the dictionary-based
        // capitalization.
        this.applyCapitalization(suggestions, (short) 0);
        return suggestions;
    }

    /**
     * Index 0 stands for an unknown word, so no phrase is built from it. Otherwise the lookahead
     * word must beat firstProb and differ from the first word, and the result is "first second".
     */
    private String buildPhrase(int firstWord, float firstProb) {
        if (firstWord == 0) {
            return null;
        } else {
            String word2 = this.predictNext(this.mainTrie.words[firstWord], firstProb);
            return word2 != null && !word2.equals(this.mainTrie.words[firstWord]) ?
                this.mainTrie.words[firstWord] + " " + word2 : null;
        }
    }

    /**
     * Probabilities are truncated to an integer bucket capped at 15, and the context length is
     * capped at 7, to stay inside predictProbs. The check passes only when p1 is non-zero and p1 ×
     * 0.1754 × 0.8 exceeds p2; e.g. p1 = 1.0 needs p2 below 0.14032. A negative probability, or a
     * table still all zero, gives false.
     */
    private boolean isConfident(float prob1, float prob2, int idx1, int idx2, int contextLength) {
        if (!(prob1 < 0.0F) && !(prob2 < 0.0F)) {
            if (contextLength >= 8) {
                contextLength = 7;
            }

            int probIdx1 = prob1 < 16.0F ? (int) prob1 : 15;
            int probIdx2 = prob2 < 16.0F ? (int) prob2 : 15;
            float p1 = this.predictProbs[contextLength][idx1][probIdx1];
            float p2 = this.predictProbs[contextLength][idx2][probIdx2];
            float minConf = 0.8F;
            return p1 != 0.0F && !(p1 * 0.1754F * minConf <= p2);
        } else {
            return false;
        }
    }

    /**
     * Example: "Hello there" gives the token "there", encoded as [1, 23, 11, 8, 21, 8, 2, 0, …].
     * Letters map to 4–29 by subtracting 93, the apostrophe to 30 and the hyphen to 31.
     */
    private void encodeInput(String input) {
        char[] tokenChars = lastWord(input).toCharArray();
        int start = tokenChars.length;

        for (int i = 1; i < inputIds[0][0].length; i++) {
            if (i <= start) {
                this.inputIds[0][0][i] = mapChar(tokenChars[i - 1]) - 93;
            } else {
                this.inputIds[0][0][i] = 0;
            }
        }

        this.inputIds[0][0][0] = 1;
        // A token of 22 or more characters fills slots 1–22, so the end marker overwrites slot 22
        // and longer tokens are cut. An empty token gives [1, 2, 0, …].
        if (start > 21) {
            this.inputIds[0][0][22] = 2;
        } else {
            this.inputIds[0][0][start + 1] = 2;
        }

    }

    /**
     * Runs into map B, so probsB and the C/D states take the outputs while the hidden inputs that
     * predict just set stay unchanged. Returns the word whose probability beats threshold; 3 is
     * the "no winner" mark, so a winner at index 3 also gives null.
     */
    private String predictNext(String word, float threshold) {
        this.encodeInput(word);
        synchronized (interpreter) {
            this.interpreter.runForMultipleInputsOutputs(this.inputs, this.stateMapB);
        }

        float maxProb = threshold;
        int maxWordNum = 3;

        for (int wordNum = 1; wordNum < this.mainTrie.size - 2; ++wordNum) {
            if (this.probsB[0][wordNum] > maxProb) {
                maxProb = this.probsB[0][wordNum];
                maxWordNum = wordNum;
            }
        }

        return maxWordNum == 3 ? null : this.mainTrie.words[maxWordNum];
    }

    /**
     * Clears the model state, then returns "I" and "how" as type-3 candidates.
     */
    public List<CandidateWord> getDefaultCandidates() {
        resetStates();
        String[] words = new String[]{"I", "how"};
        List<CandidateWord> result = new ArrayList<>();
        for (String word : words) {
            result.add(new CandidateWord(word, 3));
        }
        return result;
    }

    /**
     * Mode 1 uppercases each suggestion's first letter, mode 2 uppercases the whole suggestion and
     * skips the dictionary step, and any other value changes nothing in the switch.
     */
    private void applyCapitalization(String[] suggestions, short capMode) {
        int j;
        switch (capMode) {
            case 1:
                for (j = 0; j < suggestions.length; ++j) {
                    if (suggestions[j].length() > 0) {
                        suggestions[j] =
                            suggestions[j].substring(0, 1).toUpperCase(LOCALE) + suggestions[j].substring(1);
                    }
                }
                break;
            case 2:
                for (j = 0; j < suggestions.length; ++j) {
                    suggestions[j] = suggestions[j].toUpperCase(LOCALE);
                }
        }

        if (capMode != 2) {
            // lastWord and secondToLastWord come from the trimmed input; with fewer than two
            // words, lastWord is the whole trimmed text. Line breaks become ". ", so a word on a
            // new line counts as following a sentence end.
            String trimmedInput = this.lastInput.trim();
            String lastWord = trimmedInput;
            String secondToLastWord = "";
            trimmedInput = trimmedInput.replaceAll("\\r", ". ");
            trimmedInput = trimmedInput.replaceAll("\\n", ". ");
            trimmedInput = trimmedInput.replaceAll(" +", " ");
            //进用空格分割后再取最后一个单词结果避免单词数不足2个时数组越界，
            String[] splitWords = trimmedInput.split(" ");
            if (splitWords.length >= 2) {
                lastWord = splitWords[splitWords.length - 1];
                secondToLastWord = splitWords[splitWords.length - 2];

            }

            for (j = 0; j < suggestions.length; ++j) {
                if (suggestions[j].contains("'")) {
                    int apostropheIdx = suggestions[j].indexOf("'");
                    String fixedApostrophe =
                        this.capTrie.lookupWord(suggestions[j].substring(0, apostropheIdx).toLowerCase(LOCALE));
                    if (fixedApostrophe != null) {
                        suggestions[j] = fixedApostrophe + suggestions[j].substring(apostropheIdx);
                    }
                }

                // lookupWord matches only up to the first space and appends the rest, so a phrase
                // takes the stored form of its first word.
                String capVersion = this.capTrie.lookupWord(suggestions[j].toLowerCase(LOCALE));
                if (capVersion != null) {
                    suggestions[j] = capVersion;
                } else {
                    // The phraseCapTrie form is applied only when the last typed word does not
                    // start in lowercase and that word is unknown to mainTrie, is listed in
                    // capTrie, or follows a word not ending in ?, ., ! or ….
                    String phraseCap = this.phraseCapTrie.lookupWord(suggestions[j].toLowerCase(LOCALE));
                    if (phraseCap != null && lastWord.length() > 0 && !Character.isLowerCase(lastWord.charAt(0))
                        && (this.mainTrie.lookupIndex(lastWord.toLowerCase(LOCALE)) == 0
                        || this.capTrie.lookupWord(lastWord.toLowerCase(LOCALE)) != null || (!secondToLastWord.equals(
                        "") && !secondToLastWord.matches(".*[?.!…]")))) {
                        suggestions[j] = phraseCap;
                    }
                }
            }

        }
    }

    /**
     * Zeroes the hidden inputs, encodes an empty token [1, 2, 0, …] and runs the model once into
     * map A. The returned states are not copied back, so the next predict starts from zero states.
     */
    private final void resetStates() {
        if (this.interpreter == null) {
            return;
        }
        int i;
        for (i = 0; i < 150; ++i) {
            this.hiddenStateA[0][i] = 0.0F;
            this.hiddenStateB[0][i] = 0.0F;
        }

        for (i = 0; i < 23; ++i) {
            this.inputIds[0][0][i] = 0;
        }

        this.inputIds[0][0][0] = 1;
        this.inputIds[0][0][1] = 2;
        synchronized (interpreter) {
            this.interpreter.runForMultipleInputsOutputs(this.inputs, this.stateMapA);
        }
    }

    private void loadDictionaries() {
        this.loadDictionary("main.dic", this.mainTrie);
        this.loadDictionary("cap.dic", this.capTrie);
        this.loadDictionary("phraseCap.dic", this.phraseCapTrie);
        this.loadPredictProbs();
    }

    /**
     * Expects JSON nested three deep whose keys are integers naming the predictProbs indices; e.g.
     * {"0":{"2":{"5":0.3}}} sets predictProbs[0][2][5]. Out-of-range keys throw
     * ArrayIndexOutOfBoundsException, which is not caught here. After a JSON or IO error, entries
     * not yet set stay zero, and isConfident returns false for them.
     */
    private void loadPredictProbs() {
        try {
            String jsonString = FileUtils.readFileToString(
                new File(baseDir + "en" + File.separator + "predict_value_probs.json"), "UTF-8");
            JSONObject jsonFiles = new JSONObject(jsonString);

            String key;
            for (Iterator iterator0 = jsonFiles.keys(); iterator0.hasNext(); ) {
                key = (String) iterator0.next();
                JSONObject beforeJson = jsonFiles.getJSONObject(key);

                String beforeKey;
                for (Iterator iterator = beforeJson.keys(); iterator.hasNext();) {
                    beforeKey = (String) iterator.next();
                    JSONObject afterJson = beforeJson.getJSONObject(beforeKey);
                    Iterator afterJsonKeys = afterJson.keys();
                    while (afterJsonKeys.hasNext()) {
                        String afterKey = (String) afterJsonKeys.next();
                        this.predictProbs[Integer.parseInt(key)][Integer.parseInt(beforeKey)][Integer.parseInt(afterKey)] =
                            (float) afterJson.getDouble(afterKey);
                    }
                }
            }

        } catch (JSONException e) {
            Logger.error("TFLiteEngine", "read predict value probs file json exception: " + e.getMessage());
        } catch (IOException e) {
            Logger.error("TFLiteEngine", "read predict value probs file io exception: " + e.getMessage());
        }
    }

    /**
     * Each line's zero-based number becomes its row, so a word's line in main.dic is also its
     * index in the model's probability output. Trie searches need the lines ordered by their
     * normalized character codes.
     */
    private void loadDictionary(String name, Trie trie) {
        FileInputStream inputStream = null;
        BufferedReader reader = null;
        InputStreamReader isReader = null;
        try {
            inputStream = new FileInputStream(new File(baseDir + "en" + File.separator + name));
            isReader = new InputStreamReader(inputStream, "utf-8");
            reader = new BufferedReader(isReader);
            LineIterator it = new LineIterator(reader);
            int index = 0;
        while (it.hasNext()) {
            String key = it.next();
            trie.insert(key, index);
            index ++;
        }
        } catch (IOException e) {
            Logger.error("TFLiteEngine", "read dictionary exception: " + e.toString());
        } finally {
            FileUtil.closeQuietly(inputStream);
            FileUtil.closeQuietly(isReader);
            FileUtil.closeQuietly(reader);
        }
    }

    /**
     * If model.dat is missing, the bundled asset is copied and unzipped first. A failed mapping
     * returns null.
     */
    private Interpreter loadInterpreter(Context activity) {
        File modelFile = new File(baseDir + "en" + File.separator + "model.dat");
        if (!modelFile.exists()) {
            extractModel(activity);
        }
        MappedByteBuffer byteBuffer = mapModelFile(baseDir + "en" + File.separator + "model.dat");
        if (byteBuffer == null) {
            return null;
        }
        return new Interpreter(byteBuffer);
    }

    /**
     * Copies the en_dic.dat asset into the files directory and unzips it into the "en" folder the
     * loaders read from.
     */
    private void extractModel(Context activity) {
        FileUtil.copyXoredAssetToFiles(activity, "en_dic.dat");
        FileUtil.unzip(baseDir + "en_dic.dat", baseDir + "en");
    }

    /**
     * The read-only mapping stays valid after the channel and stream are closed. Null is returned
     * if the file cannot be opened or mapped.
     */
    private MappedByteBuffer mapModelFile(String modelFile) {
        MappedByteBuffer byteBuffer = null;
        String cause;
        File file = new File(modelFile);
        FileChannel fileChannel = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            fileChannel = inputStream.getChannel();
            byteBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
        } catch (IOException e) {
            cause = e.getMessage();
            Logger.error("TFLiteEngine", cause);
        } finally {
            FileUtil.closeQuietly(fileChannel);
            FileUtil.closeQuietly(inputStream);
        }
        return byteBuffer;
    }

    /**
     * 判断quote符号是否正确
     *
     * @param quote 符号
     * @param checkString 判断的字符串
     * @return 是否正确
     */
    public boolean isQuoteValid(String quote, String checkString) {
        boolean result = true;
        boolean valid = false;
        String curSentence = "";
        // Only the last sentence counts, split at !, . or ?. Letter-apostrophe-letter pairs become
        // "000", so contractions are not counted as quotes.
        String[] sentences = checkString.split("[!.?...]");

        String curSentenceTrim = "";
        if (sentences.length >= 1) {
            curSentence = sentences[sentences.length - 1].trim();
            curSentenceTrim = curSentence.replaceAll("[a-zA-Z]'[a-zA-Z]", "000");
        }

        if ("\"'".contains(quote)) {
            int endIndex = curSentence.length();
            if (1 <= endIndex && String.valueOf(checkString.charAt(endIndex - 1)).equals("I")) {
                result = false;
            }

            // For " or ', true needs a non-empty sentence in which the quote is first or appears
            // an odd number of times, with result still true; an absent quote sets result to
            // false. Example: He said "hi has one quote at index 8, so the result is true.
            if (!curSentenceTrim.equals("")) {
                if (curSentenceTrim.lastIndexOf(quote) < 0) {
                    result = false;
                }

                if (curSentenceTrim.lastIndexOf(quote) <= 0
                    || (curSentenceTrim.length() - curSentenceTrim.replace(quote, "").length()) % 2 != 0) {
                    valid = result;
                }
            }
        } else {
            // Any quote not contained in "\"'" is accepted.
            valid = true;
        }

        return valid;
    }

    /**
     * Letters pass through, the apostrophe becomes '{' and the hyphen '|', so subtracting 93 in
     * encodeInput gives 30 and 31. Any other character becomes ']', which gives 0.
     */
    private static char mapChar(char ch) {
        if (ch >= 'a' && ch <= 'z') {
            return ch;
        } else if (ch == '\'') {
            return '{';
        } else {
            return (char) (ch == '-' ? '|' : ']');
        }
    }

    /**
     * Runs getInstance for preload, so construction happens on the executor thread.
     */
    private static class LoadMutilLingualTask
        implements Runnable {
        @Override
        public void run() {
            getInstance();
        }
    }

    private static class Parameter {
    }
}
