package stubs;

import com.huawei.hiime.core.cloud.PinyinBean;
import com.huawei.hiime.core.cloud.PredictionBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native methods of com.huawei.hiime.core.LocalCore (its native library does not exist here):
 * a decoder that offers the words of the base, cell and hot dictionaries it is given for the typed pinyin and its
 * beginnings (the fuzzy pairs it is asked for taken as one sound), then the words of the English dictionaries copied
 * beside the base dictionary that begin with the input, most frequent first, then the contact names it is given whose
 * letters begin with the input (full keyboard), or for the typed digits the words whose pinyin is typed on those nine
 * keys, else the digits back (nine keys), answers the English recognizer with the typed input and then those English
 * words, predicts nothing, and reports every other dictionary load as done. The English dictionaries are plain text,
 * one word a line, optionally followed by a tab and its frequency (0 without).
 */
@Implements(className = "com.huawei.hiime.core.LocalCore")
public class ShadowLocalCore {
    private static final String[] NINE_KEY_LETTERS = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

    /** 模糊音设置的各位，次序同中文输入设置里的各项：z=zh, c=ch, s=sh, n=l, h=f, r=l, k=g, an=ang, en=eng, in=ing,
     * ian=iang, uan=uang, hui=fei, huang=wang */
    private static final String[][] FUZZY_PAIRS = {{"zh", "z"}, {"ch", "c"}, {"sh", "s"}, {"l", "n"}, {"f", "h"},
        {"r", "l"}, {"k", "g"}, {"ang", "an"}, {"eng", "en"}, {"ing", "in"}, {"iang", "ian"}, {"uang", "uan"},
        {"fei", "hui"}, {"wang", "huang"}};

    /** 基础词库及细胞、热词词库：拼音到词，按词频从高到低 */
    private static volatile Map<String, List<String>> baseWords = new HashMap<>();

    /** 随基础词库复制到同一目录的英文词库 */
    private static final String[] ENGLISH_DICTS = {"common_english_full.dat", "english_words_big.dat",
        "all_english_words.dat"};

    /** 英文词库的词，按词频从高到低 */
    private static volatile List<String> englishWords = new ArrayList<>();

    /** 最近一次加载词库时传入的联系人名 */
    private static volatile List<String> contacts = new ArrayList<>();

    /**
     * 全键盘：候选为基础词库里拼音等于输入或其开头的词（按模糊音设置，模糊的两音算相等），长的在前，各自按词频，其后为输入的
     * 字母、字母以输入开头的英文词、字母以输入开头的联系人名；输入为空时没有候选
     */
    @Implementation
    protected PinyinBean recognize(String numstring, String pinyinIds, int fuzzyMode) {
        List<String> hanzi = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        for (int end = numstring.length(); end > 0; end--) {
            String typed = fuzzy(numstring.substring(0, end), fuzzyMode);
            for (Map.Entry<String, List<String>> entry : baseWords.entrySet()) {
                for (String word : fuzzy(entry.getKey(), fuzzyMode).equals(typed) ? entry.getValue()
                    : Collections.<String>emptyList()) {
                    hanzi.add(word);
                    indices.add(end);
                    scores.add(1.0);
                }
            }
        }
        for (String word : recognizeEng(numstring)) {
            hanzi.add(word);
            indices.add(numstring.length());
            scores.add(1.0);
        }
        for (String name : contacts) {
            if (name.replace(" ", "").toLowerCase().startsWith(numstring.toLowerCase())) {
                hanzi.add(name);
                indices.add(numstring.length());
                scores.add(1.0);
            }
        }
        return new PinyinBean(0, numstring, hanzi, indices, scores, null);
    }

    /**
     * 把拼音里模糊音设置的每一对（第i位对应FUZZY_PAIRS[i]）都写成同一个音，整音节的先换
     */
    private static String fuzzy(String pinyin, int fuzzyMode) {
        for (int i = FUZZY_PAIRS.length - 1; i >= 0; i--) {
            if ((fuzzyMode & (1 << i)) != 0) {
                pinyin = pinyin.replace(FUZZY_PAIRS[i][0], FUZZY_PAIRS[i][1]);
            }
        }
        return pinyin;
    }

    /**
     * 九键：候选为基础词库里拼音在九键上的数字串等于输入或其开头、且与已选拼音相合的词，长的在前，各自按词频；没有时为输入的
     * 数字串。引导符为第一个数字键上的字母
     */
    @Implementation
    protected PinyinBean recognize9(String numstring, String inputString, String pinyinIds) {
        List<String> choices = new ArrayList<>();
        List<String> hanzi = new ArrayList<>();
        List<Integer> indices = new ArrayList<>();
        List<Double> scores = new ArrayList<>();
        if (numstring != null && !numstring.isEmpty()) {
            int digit = numstring.charAt(0) - '0';
            if (digit >= 0 && digit < NINE_KEY_LETTERS.length) {
                for (char letter : NINE_KEY_LETTERS[digit].toCharArray()) {
                    choices.add(String.valueOf(letter));
                }
            }
            String selected = pinyinIds == null ? "" : pinyinIds.replace("'", "");
            for (int end = numstring.length(); end > 0; end--) {
                for (Map.Entry<String, List<String>> entry : baseWords.entrySet()) {
                    String pinyin = entry.getKey();
                    if (keys(pinyin).equals(numstring.substring(0, end))
                        && (pinyin.startsWith(selected) || selected.startsWith(pinyin))) {
                        for (String word : entry.getValue()) {
                            hanzi.add(word);
                            indices.add(end);
                            scores.add(1.0);
                        }
                    }
                }
            }
        }
        return hanzi.isEmpty() ? offerInput(numstring, choices) : new PinyinBean(0, numstring, hanzi, indices, scores,
            choices);
    }

    /**
     * 拼音各字母在九键上的数字
     */
    private static String keys(String pinyin) {
        StringBuilder digits = new StringBuilder();
        for (char letter : pinyin.toCharArray()) {
            for (int digit = 2; digit < NINE_KEY_LETTERS.length; digit++) {
                if (NINE_KEY_LETTERS[digit].indexOf(letter) >= 0) {
                    digits.append(digit);
                }
            }
        }
        return digits.toString();
    }

    @Implementation
    protected List<String> recognizeEng(String numstring) {
        List<String> words = new ArrayList<>();
        if (numstring != null && !numstring.isEmpty()) {
            words.add(numstring);
            for (String word : english(numstring)) {
                if (!word.equals(numstring)) {
                    words.add(word);
                }
            }
        }
        return words;
    }

    /**
     * 英文词库里以输入开头（不分大小写）的词，按词频从高到低，输入的字母保持原样；输入为空时没有
     */
    private static List<String> english(String typed) {
        List<String> words = new ArrayList<>();
        for (String word : typed.isEmpty() ? Collections.<String>emptyList() : englishWords) {
            if (word.toLowerCase().startsWith(typed.toLowerCase())) {
                words.add(typed + word.substring(typed.length()));
            }
        }
        return words;
    }

    @Implementation
    protected PredictionBean predict(String string) {
        return new PredictionBean(0, new ArrayList<String>());
    }

    @Implementation
    protected boolean setDictPath(String paramFile0, String paramFile1, String paramFile2, List<String> list,
        List<String> list2, int fileSizeTotal) {
        contacts = new ArrayList<>(list2);
        return readDicts(paramFile0, list);
    }

    @Implementation
    protected boolean hotRefresh(String paramFile0, String paramFile1, String paramFile2, List<String> list,
        List<String> list2, int fileSizeTotal) {
        contacts = new ArrayList<>(list2);
        return readDicts(paramFile0, list);
    }

    /**
     * 基础词库每行为“拼音\t词\t词频”；其他词库的行也可为“词\t带'的拼音”，词频为0。读不了基础词库时失败，其他词库读不了时略过
     */
    private static boolean readDicts(String path, List<String> others) {
        List<String[]> entries = new ArrayList<>();
        try {
            readDict(path, entries);
        } catch (IOException e) {
            return false;
        }
        for (String other : others) {
            try {
                readDict(other, entries);
            } catch (IOException e) {
                // 缺少的词库不提供词
            }
        }
        entries.sort(Comparator.comparingInt((String[] entry) -> Integer.parseInt(entry[2])).reversed());
        Map<String, List<String>> words = new HashMap<>();
        for (String[] entry : entries) {
            words.computeIfAbsent(entry[0], pinyin -> new ArrayList<>()).add(entry[1]);
        }
        baseWords = words;
        Map<String, Integer> english = new HashMap<>();
        for (String name : ENGLISH_DICTS) {
            try {
                for (String line : Files.readAllLines(Paths.get(path).resolveSibling(name), StandardCharsets.UTF_8)) {
                    String[] entry = line.split("\t");
                    english.merge(entry[0], entry.length > 1 ? Integer.parseInt(entry[1]) : 0, Math::max);
                }
            } catch (IOException e) {
                // 缺少的英文词库不提供词
            }
        }
        List<String> englishByFrequency = new ArrayList<>(english.keySet());
        englishByFrequency.sort((a, b) -> english.get(b) - english.get(a));
        englishWords = englishByFrequency;
        return true;
    }

    private static void readDict(String path, List<String[]> entries) throws IOException {
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            String[] entry = line.split("\t");
            if (entry.length == 3) {
                entries.add(entry);
            } else if (entry.length == 2) {
                entries.add(new String[] {entry[1].replace("'", ""), entry[0], "0"});
            }
        }
    }

    private static PinyinBean offerInput(String input, List<String> choices) {
        if (input == null || input.isEmpty()) {
            return new PinyinBean(0, "", new ArrayList<String>(), new ArrayList<Integer>(), new ArrayList<Double>(),
                choices);
        }
        return new PinyinBean(0, input, new ArrayList<>(Collections.singletonList(input)),
            new ArrayList<>(Collections.singletonList(input.length())), new ArrayList<>(Collections.singletonList(1.0)),
            choices);
    }
}
