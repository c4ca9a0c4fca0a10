/*
 * Expects an unused sequence to read 0, nextValue to count up from 1, and each sequence name to
 * count on its own.
 */
package com.obdenix.sirm.common.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SequenceUtilTest {

    @Test
    public void nextValueCountsFromOneAndCurrentValueReadsIt() {
        assertEquals(Integer.valueOf(0), SequenceUtil.currentValue("SEQ_TEST"));
        assertEquals(Integer.valueOf(1), SequenceUtil.nextValue("SEQ_TEST"));
        assertEquals(Integer.valueOf(2), SequenceUtil.nextValue("SEQ_TEST"));
        assertEquals(Integer.valueOf(2), SequenceUtil.currentValue("SEQ_TEST"));
        assertEquals(Integer.valueOf(1), SequenceUtil.nextValue("SEQ_OTHER"));
    }
}
