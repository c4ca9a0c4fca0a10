package com.obdenix.sirm.common.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * RsaUtil.encrypt checked against java.math.BigInteger. The text is cut into 14-character blocks
 * (two characters to a 16-bit digit, low first), zero padded, and each block is written as
 * hex(block^e mod n), the blocks separated by spaces.
 */
public class RsaUtilTest {

    private static final BigInteger N = new BigInteger("30db31542ace0f7d37a629ee5eba28cb", 16);
    private static final BigInteger E = BigInteger.valueOf(0x10001);

    private static String expected(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        bytes = Arrays.copyOf(bytes, (bytes.length + 13) / 14 * 14);
        StringBuilder sb = new StringBuilder();
        for (int start = 0; start < bytes.length; start += 14) {
            BigInteger block = BigInteger.ZERO;
            for (int i = start + 13; i >= start; i--) {
                block = block.shiftLeft(8).or(BigInteger.valueOf(bytes[i] & 0xff));
            }
            sb.append(sb.length() > 0 ? " " : "").append(block.modPow(E, N).toString(16));
        }
        return sb.toString();
    }

    @Test
    public void encryptIsTextToThePublicExponentModN() {
        assertEquals("62d4cefa7090b7bf701aa5ed7ce24d8", RsaUtil.encrypt("111"));
        assertEquals(expected("111"), RsaUtil.encrypt("111"));
        assertEquals(expected("hello world 1234567890"), RsaUtil.encrypt("hello world 1234567890"));
    }

    @Test
    public void decryptedUndoesEncryptedWithAMatchingKeyPair() {
        // a key pair of this test: n = p * q for two 64-bit primes, d = e^-1 mod (p-1)(q-1)
        String n = "6dc22405ac80fa5b5e2ed03854735b45";
        String d = "2a530b01051c576e0ea85f03d9fb1101";
        String text = "hello world 1234567890";
        assertEquals(text, RsaUtil.decrypted(d, n, RsaUtil.encrypted("10001", n, text)));
    }
}
