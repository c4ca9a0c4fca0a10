/*
 * Feeds ValidateUtil's pattern checks values on both sides of each rule, and checks how
 * replaceBackSpaceWithDelim turns whitespace into a delimiter.
 */
package com.obdenix.sirm.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateUtilTest {

    @Test
    public void patternsAcceptAndReject() {
        assertTrue(ValidateUtil.mobileValidate("13812345678"));
        // A mobile number may carry an area code in brackets in front; ten digits are rejected.
        assertTrue(ValidateUtil.mobileValidate("(010)13812345678"));
        assertFalse(ValidateUtil.mobileValidate("1381234567"));
        assertTrue(ValidateUtil.emailValidate("li.ming@example.com.cn"));
        assertFalse(ValidateUtil.emailValidate("li.ming@localhost"));
        assertTrue(ValidateUtil.ipsFormatValidate("10.0.0.1;192.168.1.255"));
        // Every address of the semicolon-separated list is checked; one octet of 256 fails the
        // whole list.
        assertFalse(ValidateUtil.ipsFormatValidate("10.0.0.1;256.1.1.1"));
        assertTrue(ValidateUtil.idCardValidate("11010519491231002X"));
        assertTrue(ValidateUtil.postcodeValidate("200120"));
        assertFalse(ValidateUtil.postcodeValidate("020012"));
        assertTrue(ValidateUtil.formatValidate("12345678.99", "gift"));
        // The "gift" format accepts two decimal places and rejects three.
        assertFalse(ValidateUtil.formatValidate("1.999", "gift"));
        assertTrue(ValidateUtil.doubleValidate("-1.5"));
        assertFalse(ValidateUtil.positiveIntegerValidate("012"));
        assertTrue(ValidateUtil.chinsesValidate("中文"));
    }

    @Test
    public void whitespaceRunsBecomeTheDelimiterAtBothEnds() {
        // Tabs, newlines and runs of spaces each collapse to one delimiter, which is also put at
        // both ends.
        assertEquals(",a,b,c,", ValidateUtil.replaceBackSpaceWithDelim("a  b\t\nc", ","));
        assertEquals("", ValidateUtil.replaceBackSpaceWithDelim(null, ","));
    }
}
