/*
 * Modular exponentiation over text. encrypt and decrypt pair fixed exponents with one shared
 * modulus and delegate to encrypted and decrypted. Those pack characters two per BigInt digit,
 * raise each block to the exponent modulo n, and exchange blocks as space-separated hex. The
 * instance method rsa is a separate path over arrays of 4-bit cells, built from toDigits, modPow,
 * multiply, modReduce and toText. main runs one encrypt and decrypt pass and prints both results.
 */
package com.obdenix.sirm.common.utils;

public class RsaUtil {

    public static void main(String[] args) {
        String text = "111";
        String s = encrypt(text);

        System.out.println(s);

        String ss = decrypt(s);

        System.out.println(ss);
    }

    public static String decrypt(String key) {
        // The exponent d uses the same modulus string as encrypt, and both strings are read as
        // hex.
        String d = "RSA_PRIVATE_EXPONENT_PLACEHOLDER";
        String n = "30db31542ace0f7d37a629ee5eba28cb";
        return decrypted(d, n, key);
    }

    public static String encrypt(String key) {
        // Hex 10001 is 65537.
        String e = "10001";
        String n = "30db31542ace0f7d37a629ee5eba28cb";
        return encrypted(e, n, key);
    }


    public String rsa(String encryptedText, String e, String m) {
        int[] M = new int[encryptedText.length()];
        int[] E = new int[e.length()];
        int[] N = new int[m.length()];
        int[] result = new int[m.length()];

        toDigits(encryptedText, M);
        M[0] = M[0] - 1;
        toDigits(e, E);
        toDigits(m, N);
        modPow(M, E, N, result);
        return toText(result);
    }

    private void toDigits(String str, int num[]) {
        char[] a = str.toCharArray();
        for (int i = 0; i < a.length; i++) {
            if (a[i] >= 'a')
                num[i] = a[i] - 97;
            else if (a[i] >= 'A')
                num[i] = a[i] - 65 + 10;
            else
                num[i] = a[i] - 48;
        }
    }

    // 按 4 位一组的低位在前数组做模幂运算
    private void modPow(int[] M, int[] E, int[] N, int[] result) {
        // Exponent cells are expanded to bits, four per cell with the lowest bit first. high then
        // drops past zero bits to the top set bit.
        boolean[] d = new boolean[E.length * 4];
        for (int i = 0; i < E.length; i++) {
            d[4 * i] = (E[i] & 1) != 0;
            d[4 * i + 1] = (E[i] & 2) != 0;
            d[4 * i + 2] = (E[i] & 4) != 0;
            d[4 * i + 3] = (E[i] & 8) != 0;
        }
        int high = d.length - 1;
        while (high >= 0 && !d[high])
            high--;
        int lenb = M.length;
        int lenm = N.length;
        int len = lenb >= lenm ? lenb : lenm;
        int[] mx = new int[len];
        for (int i = 0; i < len; i++) {
            if (i < lenb)
                mx[i] = M[i];
            else
                mx[i] = 0;
        }
        // The top set bit is skipped because mx already equals the base. For each lower bit the
        // value is squared, then multiplied by M where the bit is set: bits 101 go M, M², M⁴, then
        // M⁵.
        for (int i = high - 1; i >= 0; i--) {
            int[] t = new int[2 * len];
            multiply(mx, mx, t);
            modReduce(t, N, mx);
            if (d[i]) {
                multiply(mx, M, t);
                modReduce(t, N, mx);
            }
        }
        for (int i = lenm - 1; i >= 0; i--) {
            result[i] = mx[i];
        }

    }

    private void modReduce(int[] n1, int[] n2, int[] n3) {
        // Works on a copy of n1. It subtracts n2, aligned at each position from the highest down,
        // while the window compares greater or equal from its top cell, borrowing 16 on negative
        // cells.
        int len1 = n1.length;
        int[] m = new int[len1];
        for (int i = 0; i < len1; i++) {
            m[i] = n1[i];
        }
        int len2 = n2.length;
        int t1 = len1 - len2 + 1;
        for (int i = t1 - 1; i >= 0; i--) {
            while (true) {
                int ret = 0;
                for (int j = len2 - 1; j >= 0; j--) {
                    if (m[i + j] == n2[j])
                        continue;
                    else if (m[i + j] < n2[j])
                        ret = -1;
                    break;
                }
                // When the window is smaller, its top cell is folded into the next lower one at 16
                // times its value, and the position moves down.
                if (ret == -1) {
                    m[i + len2 - 2] += m[i + len2 - 1] << 4;
                    m[i + len2 - 1] = 0;
                    break;
                }
                for (int j = len2 - 1; j >= 0; j--) {
                    m[i + j] -= n2[j];
                    if (m[i + j] < 0) {
                        m[i + j] += 16;
                        m[i + j + 1]--;
                    }

                }
            }

        }
        for (int i = 0; i < len2 - 1; i++) {
            while (m[i] < 0) {
                m[i] += 16;
                m[i + 1]--;
            }
            n3[i] = m[i];
        }
        // After folding, the cell below the top can exceed four bits, so its upper bits move into
        // the top cell and its low nibble stays.
        n3[len2 - 1] = (n3[len2 - 2] & 240) >> 4;
        n3[len2 - 2] = n3[len2 - 2] & 15;
    }

    private void multiply(int[] n1, int[] n2, int[] n3) {
        int len1 = n1.length;
        int len2 = n2.length;
        int len = len1 + len2;
        // Schoolbook product: m[i] sums every n1[j] * n2[i - j] in range. A carry pass then leaves
        // four bits per cell of n3, lowest cell first.
        int[] m = new int[len];
        for (int i = 0; i < len; i++) {
            m[i] = 0;
        }
        for (int i = 0; i < n3.length; i++) {
            n3[i] = 0;
        }
        for (int i = 0; i < len; i++) {
            for (int j = 0; j < len1; j++) {
                int k = i - j;
                if (k < 0 || k >= len2)
                    continue;
                m[i] += n1[j] * n2[k];
            }
        }
        // 进位，每位保留 4 位
        int carry = 0;
        for (int i = 0; i < len; i++) {
            int temp = carry + m[i];
            carry = (temp & 0xfffff0) >> 4;
            n3[i] = temp & 0xf;
        }
    }

    private String toText(int[] num) {
        // Each pair of cells forms one byte, with the first cell as the low nibble. Bytes after
        // the last nonzero one are dropped, so all-zero input yields an empty string. Decoding
        // uses the platform default charset.
        byte[] by = new byte[num.length / 2];
        int index = -1;
        for (int i = 0; i < by.length; i++) {
            by[i] = (byte) (num[2 * i] ^ (num[2 * i + 1] << 4));
            if (by[i] != 0)
                index = i;
        }
        byte[] b = new byte[index + 1];
        for (int i = 0; i <= index; i++) {
            b[i] = by[i];
        }
        return new String(b);
    }

    public static String decrypted(String d, String n, String encryptedText) {
        // k is the modulus digit count, and u is the Barrett factor: a value with only digit 2k
        // set, divided by the modulus.
        String[] st = encryptedText.split(" ");
        BigInt e = BigInt.biFromHex(d);
        BigInt m = BigInt.biFromHex(n);
        BigInt g = BigInt.biCopy(m);
        int k = BigInt.biHighIndex(g) + 1;
        BigInt b = new BigInt();
        b.digits[2 * k] = 1;
        BigInt u = BigInt.biDivide(b, g);

        BigInt c = new BigInt();
        // c has only digit k + 1 set. It is added back when the difference truncated to k + 1
        // digits comes out negative.
        c.digits[k + 1] = 1;
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < st.length; i++) {
            BigInt z = BigInt.biFromHex(st[i]);
            BigInt x = new BigInt();
            x.digits[0] = 1;
            BigInt y = z;
            BigInt n1 = e;
            // 平方-乘法求模幂，每步用 Barrett 约简
            while (true) {
                // Exponent bits are consumed from the low end. With exponent hex 10001, bit 0
                // multiplies once, sixteen squarings follow, and bit 16 multiplies again before
                // the exponent reaches zero.
                if ((n1.digits[0] & 1) != 0) {
                    BigInt qq = BigInt.biMultiply(x, y);
                    // The quotient estimate shifts the product down k - 1 digits, multiplies by u
                    // and shifts down k + 1 digits. Estimate times modulus is then subtracted
                    // within the low k + 1 digits, and the loop below subtracts the modulus until
                    // the result is below it.
                    BigInt qlow = BigInt.biDivideByRadixPower(qq, k - 1);
                    BigInt qhigh = BigInt.biMultiply(qlow, u);
                    BigInt qhigh1 = BigInt.biDivideByRadixPower(qhigh, k + 1);
                    BigInt ql = BigInt.biModuloByRadixPower(qq, k + 1);
                    BigInt qr = BigInt.biMultiply(qhigh1, m);
                    BigInt qrr = BigInt.biModuloByRadixPower(qr, k + 1);
                    BigInt r = BigInt.biSubtract(ql, qrr);
                    if (r.isNeg)
                        r = BigInt.biAdd(r, c);
                    boolean rgem = BigInt.biCompare(r, m) >= 0;
                    while (rgem) {
                        r = BigInt.biSubtract(r, m);
                        rgem = BigInt.biCompare(r, m) >= 0;
                    }
                    x = r;
                }
                n1 = BigInt.biShiftRight(n1, 1);
                // The exponent is exhausted once no digit is set. Each digit of x up to its
                // highest nonzero one then yields its low byte and then its high byte as two
                // characters.
                if (n1.digits[0] == 0 && BigInt.biHighIndex(n1) == 0) {
                    for (int j = 0; j <= BigInt.biHighIndex(x); j++) {
                        str.append((char) (x.digits[j] & 0xff)).append((char) (x.digits[j] >> 8));
                    }
                    break;
                }
                BigInt qq = BigInt.biMultiply(y, y);
                BigInt qlow = BigInt.biDivideByRadixPower(qq, k - 1);
                BigInt qhigh = BigInt.biMultiply(qlow, u);
                BigInt qhigh1 = BigInt.biDivideByRadixPower(qhigh, k + 1);
                BigInt ql = BigInt.biModuloByRadixPower(qq, k + 1);
                BigInt qr = BigInt.biMultiply(qhigh1, m);
                BigInt qrr = BigInt.biModuloByRadixPower(qr, k + 1);
                BigInt r = BigInt.biSubtract(ql, qrr);
                if (r.isNeg)
                    r = BigInt.biAdd(r, c);
                boolean rgem = BigInt.biCompare(r, m) >= 0;
                while (rgem) {
                    r = BigInt.biSubtract(r, m);
                    rgem = BigInt.biCompare(r, m) >= 0;
                }
                y = r;
            }
        }
        // Only one trailing zero character is removed. When a block's top digit holds a single
        // character, as the last digit of "111" does, its zero high byte becomes that trailing
        // character.
        if (str.charAt(str.length() - 1) == 0) {
            return str.substring(0, str.length() - 1);
        }
        return str.toString();
    }

    public static String encrypted(String e, String n, String plaintText) {
        BigInt d = BigInt.biFromHex(e);
        BigInt m = BigInt.biFromHex(n);
        // A block holds chunkSize characters packed two per digit, filling one digit fewer than
        // the modulus has. If the modulus's highest digit index is 7, blocks take 14 characters.
        int chunkSize = 2 * BigInt.biHighIndex(m);
        BigInt g = BigInt.biCopy(m);
        int k = BigInt.biHighIndex(g) + 1;
        BigInt b = new BigInt();
        b.digits[2 * k] = 1;
        BigInt u = BigInt.biDivide(b, g);

        BigInt c = new BigInt();
        c.digits[k + 1] = 1;
        int padLength;
        int len = plaintText.length();
        // padLength becomes the smallest multiple of chunkSize not below the text length, with at
        // least one block even for empty text. With chunkSize 14, 20 characters give 28,
        // zero-filled after the text.
        for (padLength = chunkSize; padLength < len; padLength += chunkSize)
            ;
        int[] code = new int[padLength];
        int i;
        for (i = 0; i < len; i++) {
            code[i] = plaintText.charAt(i);
        }
        for (; i < padLength; i++) {
            code[i] = 0;
        }

        StringBuilder str = new StringBuilder();
        for (i = 0; i < padLength; ) {
            BigInt t = new BigInt();
            int j = 0;
            int k1 = i;
            // The first character code of each pair goes into the digit's low byte and the second
            // into its high byte.
            for (; k1 < i + chunkSize; ++j) {
                t.digits[j] = code[k1++];
                t.digits[j] += code[k1++] << 8;
            }
            BigInt x = new BigInt();
            x.digits[0] = 1;
            BigInt y = t;
            BigInt n1 = d;
            // 平方-乘法求模幂，每步用 Barrett 约简
            while (true) {
                if ((n1.digits[0] & 1) != 0) {
                    BigInt qq = BigInt.biMultiply(x, y);
                    BigInt qlow = BigInt.biDivideByRadixPower(qq, k - 1);
                    BigInt qhigh = BigInt.biMultiply(qlow, u);
                    BigInt qhigh1 = BigInt.biDivideByRadixPower(qhigh, k + 1);
                    BigInt ql = BigInt.biModuloByRadixPower(qq, k + 1);
                    BigInt qr = BigInt.biMultiply(qhigh1, m);
                    BigInt qrr = BigInt.biModuloByRadixPower(qr, k + 1);
                    BigInt r = BigInt.biSubtract(ql, qrr);
                    if (r.isNeg)
                        r = BigInt.biAdd(r, c);
                    boolean rgem = BigInt.biCompare(r, m) >= 0;
                    while (rgem) {
                        r = BigInt.biSubtract(r, m);
                        rgem = BigInt.biCompare(r, m) >= 0;
                    }
                    x = r;
                }
                n1 = BigInt.biShiftRight(n1, 1);
                // Each finished block is appended as hex plus a space, and the final space is cut
                // off before returning.
                if (n1.digits[0] == 0 && BigInt.biHighIndex(n1) == 0) {
                    String t1 = BigInt.biToHex(x);
                    str.append(t1).append(" ");
                    i += chunkSize;
                    break;
                }
                BigInt qq = BigInt.biMultiply(y, y);
                BigInt qlow = BigInt.biDivideByRadixPower(qq, k - 1);
                BigInt qhigh = BigInt.biMultiply(qlow, u);
                BigInt qhigh1 = BigInt.biDivideByRadixPower(qhigh, k + 1);
                BigInt ql = BigInt.biModuloByRadixPower(qq, k + 1);
                BigInt qr = BigInt.biMultiply(qhigh1, m);
                BigInt qrr = BigInt.biModuloByRadixPower(qr, k + 1);
                BigInt r = BigInt.biSubtract(ql, qrr);
                if (r.isNeg)
                    r = BigInt.biAdd(r, c);
                boolean rgem = BigInt.biCompare(r, m) >= 0;
                while (rgem) {
                    r = BigInt.biSubtract(r, m);
                    rgem = BigInt.biCompare(r, m) >= 0;
                }
                y = r;
            }
        }
        return str.substring(0, str.length() - 1);
    }
}
