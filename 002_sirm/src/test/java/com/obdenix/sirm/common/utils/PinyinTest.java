package com.obdenix.sirm.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinyinTest {

    @Test
    public void fullAndInitialPinyinKeepOtherCharacters() {
        assertEquals("zhangsan", Pinyin.getFullPinYin("张三"));
        assertEquals("zs", Pinyin.getSimplePinYin("张三"));
        assertEquals("zhongguoA1", Pinyin.getFullPinYin("中国A1"));
    }
}
