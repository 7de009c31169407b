package stubs;

import com.huawei.hiime.core.cloud.PinyinBean;
import com.huawei.hiime.core.cloud.PredictionBean;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native methods of com.huawei.hiime.core.LocalCore (its native library does not exist here):
 * a decoder without dictionaries that offers the typed input back as its only candidate, predicts nothing,
 * and reports every dictionary load as done.
 */
@Implements(className = "com.huawei.hiime.core.LocalCore")
public class ShadowLocalCore {
    private static final String[] NINE_KEY_LETTERS = {"", "", "abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};

    /**
     * 全键盘：候选为输入的字母串本身，消耗全部输入
     */
    @Implementation
    protected PinyinBean recognize(String numstring, String pinyinIds, int fuzzyMode) {
        return offerInput(numstring, null);
    }

    /**
     * 九键：候选为已选词加输入的数字串，引导符为第一个数字键上的字母
     */
    @Implementation
    protected PinyinBean recognize9(String numstring, String inputString, String pinyinIds) {
        List<String> choices = new ArrayList<>();
        if (numstring != null && !numstring.isEmpty()) {
            int digit = numstring.charAt(0) - '0';
            if (digit >= 0 && digit < NINE_KEY_LETTERS.length) {
                for (char letter : NINE_KEY_LETTERS[digit].toCharArray()) {
                    choices.add(String.valueOf(letter));
                }
            }
        }
        return offerInput(numstring, choices);
    }

    @Implementation
    protected List<String> recognizeEng(String numstring) {
        List<String> words = new ArrayList<>();
        if (numstring != null && !numstring.isEmpty()) {
            words.add(numstring);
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
        return true;
    }

    @Implementation
    protected boolean hotRefresh(String paramFile0, String paramFile1, String paramFile2, List<String> list,
        List<String> list2, int fileSizeTotal) {
        return true;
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
