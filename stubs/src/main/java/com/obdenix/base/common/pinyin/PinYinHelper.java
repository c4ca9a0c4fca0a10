/*
 * Stand-in for the maker's pinyin helper; hands on to pinyin4j. Characters without a pinyin
 * reading are kept as they are.
 */
package com.obdenix.base.common.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinHelper {

    private static final PinYinHelper INSTANCE = new PinYinHelper();

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinYinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinYinHelper getInstance() {
        return INSTANCE;
    }

    /** The whole pinyin of each character, run together: "张三" gives "zhangsan". */
    public String getFullPinYin(String sentence) {
        return pinyin(sentence, false);
    }

    /** The first letter of each character's pinyin: "张三" gives "zs". */
    public String getSimplePinYin(String sentence) {
        return pinyin(sentence, true);
    }

    private String pinyin(String sentence, boolean initials) {
        if (sentence == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : sentence.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (readings == null || readings.length == 0) {
                sb.append(c);
            } else {
                sb.append(initials ? readings[0].substring(0, 1) : readings[0]);
            }
        }
        return sb.toString();
    }
}
