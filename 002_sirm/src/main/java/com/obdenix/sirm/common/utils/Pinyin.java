/*
 * Thin static facade that passes a sentence to the shared PinYinHelper instance and returns its
 * full pinyin or its initial letters.
 */
package com.obdenix.sirm.common.utils;

import com.obdenix.base.common.pinyin.PinYinHelper;

public class Pinyin {
    /**
     * 获得字符串全拼
     *
     * @param sentence
     * @return
     */
    public static String getFullPinYin(String sentence) {
        return PinYinHelper.getInstance().getFullPinYin(sentence);
    }

    /**
     * 获得字符串拼音首字母
     *
     * @param sentence
     * @return
     */
    public static String getSimplePinYin(String sentence) {
        return PinYinHelper.getInstance().getSimplePinYin(sentence);
    }
}
