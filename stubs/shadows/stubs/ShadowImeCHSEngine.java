package stubs;

import com.huawei.lm.intelligent.ImeCHSEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native methods of com.huawei.lm.intelligent.ImeCHSEngine (its native library does not exist
 * here): a pinyin decoder without dictionaries that keeps the letters typed so far and offers them back as its
 * one candidate; dictionaries open when their files exist. Its handwriting recogniser knows only the characters
 * of its dictionary written with straight horizontal and vertical strokes.
 */
@Implements(ImeCHSEngine.class)
public class ShadowImeCHSEngine {
    private static final StringBuilder letters = new StringBuilder();

    private static boolean decoderOpen = false;

    private static String handWriteChars = "";

    private static final List<String> handWriteResults = new ArrayList<>();

    @Implementation
    protected static boolean nativeImOpenDecoder(byte[] fileName, byte[] sKcFileName) {
        decoderOpen = new File(toPath(fileName)).exists();
        return decoderOpen;
    }

    @Implementation
    protected static boolean nativeImCloseDecoder() {
        decoderOpen = false;
        letters.setLength(0);
        return true;
    }

    /**
     * 手写词库：每行一个字，识别只给出其中的字
     */
    @Implementation
    protected static boolean nativeImHandWriteInit(String csDictPath, String gbkSpDictPath) {
        try {
            handWriteChars = new String(Files.readAllBytes(new File(csDictPath).toPath()), StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 只认横竖直笔写成的字：每笔按外框分成横（宽远大于高）或竖（高远大于宽）；一至三横是一、二、三，
     * 一横后一竖穿过它是十。点位是 x,y 对，-1,-1 结束一笔。
     */
    @Implementation
    protected static int nativeImHandWriteRecognize(short[] strokeData, int len) {
        handWriteResults.clear();
        StringBuilder strokes = new StringBuilder();
        List<int[]> boxes = new ArrayList<>();
        int[] box = null;
        for (int i = 0; i + 1 < len; i += 2) {
            if (strokeData[i] == -1 && strokeData[i + 1] == -1) {
                if (box != null) {
                    int width = box[2] - box[0];
                    int height = box[3] - box[1];
                    strokes.append(width > 2 * height ? 'h' : height > 2 * width ? 'v' : '?');
                    boxes.add(box);
                }
                box = null;
            } else if (box == null) {
                box = new int[] {strokeData[i], strokeData[i + 1], strokeData[i], strokeData[i + 1]};
            } else {
                box[0] = Math.min(box[0], strokeData[i]);
                box[1] = Math.min(box[1], strokeData[i + 1]);
                box[2] = Math.max(box[2], strokeData[i]);
                box[3] = Math.max(box[3], strokeData[i + 1]);
            }
        }
        String character = null;
        if (strokes.toString().matches("h{1,3}")) {
            character = "一二三".substring(strokes.length() - 1, strokes.length());
        } else if (strokes.toString().equals("hv") && boxes.get(1)[0] > boxes.get(0)[0]
            && boxes.get(1)[2] < boxes.get(0)[2] && boxes.get(0)[1] > boxes.get(1)[1] && boxes.get(0)[3] < boxes.get(1)[3]) {
            character = "十";
        }
        if (character != null && handWriteChars.contains(character + "\n")) {
            handWriteResults.add(character);
        }
        return handWriteResults.size();
    }

    @Implementation
    protected static String nativeImGetHandWriteItem(int index) {
        return index < handWriteResults.size() ? handWriteResults.get(index) : null;
    }

    @Implementation
    protected static int nativeImSearch(byte[] text, int len) {
        letters.setLength(0);
        letters.append(new String(text, 0, Math.min(len, text.length), StandardCharsets.US_ASCII));
        return candidateCount();
    }

    @Implementation
    protected static int nativeImAddLetter(byte ch) {
        letters.append((char) ch);
        return candidateCount();
    }

    @Implementation
    protected static String nativeImGetPyStr(boolean isPosDisplay) {
        return letters.toString();
    }

    @Implementation
    protected static String nativeImGetChoice(int index) {
        return index == 0 && letters.length() > 0 ? letters.toString() : null;
    }

    /**
     * 选中唯一的候选后输入全部消耗，没有剩余候选
     */
    @Implementation
    protected static int nativeImChoose(int candId) {
        if (candId == 0) {
            letters.setLength(0);
        }
        return candidateCount();
    }

    @Implementation
    protected static void nativeImResetSearch() {
        letters.setLength(0);
    }

    @Implementation
    protected static boolean nativeImCancelInput() {
        letters.setLength(0);
        return true;
    }

    private static int candidateCount() {
        return decoderOpen && letters.length() > 0 ? 1 : 0;
    }

    private static String toPath(byte[] name) {
        int end = 0;
        while (end < name.length && name[end] != 0) {
            end++;
        }
        return new String(name, 0, end, StandardCharsets.UTF_8);
    }
}
