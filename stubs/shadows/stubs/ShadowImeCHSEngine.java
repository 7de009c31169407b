package stubs;

import com.huawei.lm.intelligent.ImeCHSEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native methods of com.huawei.lm.intelligent.ImeCHSEngine (its native library does not exist
 * here): a pinyin decoder without dictionaries that keeps the letters typed so far and offers them back as its
 * one candidate; dictionaries open when their files exist.
 */
@Implements(ImeCHSEngine.class)
public class ShadowImeCHSEngine {
    private static final StringBuilder letters = new StringBuilder();

    private static boolean decoderOpen = false;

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

    @Implementation
    protected static boolean nativeImHandWriteInit(String csDictPath, String gbkSpDictPath) {
        return new File(csDictPath).exists();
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
