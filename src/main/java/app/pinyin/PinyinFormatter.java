/*
 * Holds a static pinyin conversion method that takes a string and an options object.
 */
package app.pinyin;

import com.luhuiguo.chinese.pinyin.ToneType;

public class PinyinFormatter {
    public static String toPinyin(String str, PinyinOptions options) {
        ToneType type = ToneType.WITH_ABBR;
        throw null;
    }
}
