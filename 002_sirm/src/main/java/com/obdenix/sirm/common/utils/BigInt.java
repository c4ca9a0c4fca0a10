/*
 * Signed big integers held as little-endian base-65536 digit arrays. Supports hex conversion, add,
 * subtract, multiply, truncating divide, compare, and shifts by bits or by whole digits. The
 * public static operations sort out signs and pass magnitude work to private helpers that take raw
 * digit arrays. digitAt reads any index past an array's end as zero, so operands of different
 * lengths mix freely. Every arithmetic result clears the sign when its value is zero.
 */
package com.obdenix.sirm.common.utils;

/**
 * 大整数运算，供 {@link RsaUtil} 做 RSA 模幂使用。
 * <p>
 * 表示方式：符号 + 绝对值。绝对值存放在 {@link #digits} 中，每一位是 16 位（基数 65536）
 * 的无符号数，低位在前（digits[0] 为最低位）。{@link #isNeg} 为 true 表示负数，零永远不是负数。
 * <p>
 * {@code new BigInt()} 得到的数组长度为 {@link #MAX_DIGITS}，调用方可以直接往 digits 中写位
 * （RsaUtil 用 digits[2k] 构造 b^2k），所以模数最多支持 1024 位。运算结果的数组长度取
 * MAX_DIGITS 与结果实际所需位数中的较大者，不会因为乘积变长而越界。
 * <p>
 * 各方法不修改入参，总是返回新对象。
 */
public class BigInt {

    /** 每一位的比特数 */
    private static final int BITS_PER_DIGIT = 16;

    /** 基数 2^16 */
    private static final int RADIX = 1 << BITS_PER_DIGIT;

    /** 单个位的最大值 */
    private static final int MAX_DIGIT_VALUE = RADIX - 1;

    /** new BigInt() 的默认位数，够放 b^2k（k 为 1024 位模数的位数 64） */
    private static final int MAX_DIGITS = 130;

    /**
     * Indexed by a nibble value 0..15 to give its lowercase hex digit in biToHex.
     */
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    /** 绝对值，每位 16 位，低位在前 */
    public int[] digits;

    /** 是否为负数 */
    public boolean isNeg;

    /**
     * 构造值为 0 的大整数，位数为 {@link #MAX_DIGITS}
     */
    public BigInt() {
        this(MAX_DIGITS);
    }

    private BigInt(int length) {
        // Asking for 3 digits still allocates 130, so callers may index up to digits[129]. Larger
        // requests, such as a long product, get exactly the length they ask for.
        this.digits = new int[Math.max(length, MAX_DIGITS)];
        this.isNeg = false;
    }

    /**
     * 由十六进制字符串生成大整数，可带前导 "-"，大小写均可
     *
     * @param s 十六进制字符串，如 "30db31542ace0f7d37a629ee5eba28cb"
     * @return 新的大整数
     */
    public static BigInt biFromHex(String s) {
        // A leading minus only sets the sign; every later character is read as a hex digit.
        int start = 0;
        boolean negative = false;
        if (s.startsWith("-")) {
            negative = true;
            start = 1;
        }
        int hexLength = s.length() - start;
        // Each 16-bit digit takes 4 hex characters, so the count rounds up: 5 characters need 2
        // digits.
        BigInt result = new BigInt((hexLength + 3) / 4);
        // 从右向左每 4 个十六进制字符组成一位
        int j = 0;
        // Chunks are cut from the right, so a short leftmost chunk becomes the high digit. For
        // "12345", the first pass reads "2345" into digits[0] = 0x2345, and the second reads "1"
        // into digits[1] = 1.
        for (int end = s.length(); end > start; end -= 4, j++) {
            int value = 0;
            // Math.max(end - 4, start) keeps the last, shorter chunk from reading the minus sign.
            for (int i = Math.max(end - 4, start); i < end; i++) {
                value = (value << 4) | Character.digit(s.charAt(i), 16);
            }
            result.digits[j] = value;
        }
        // "-0" or a lone "-" gives a non-negative zero.
        result.isNeg = negative && !isZero(result);
        return result;
    }

    /**
     * 转为小写十六进制字符串，不带前导 0（零为 "0"），负数带 "-"
     */
    public static String biToHex(BigInt x) {
        // Output starts at the highest nonzero digit. biHighIndex returns 0 for zero, so zero
        // still reaches digits[0].
        int high = biHighIndex(x);
        StringBuilder sb = new StringBuilder((high + 1) * 4 + 1);
        if (x.isNeg && !isZero(x)) {
            sb.append('-');
        }
        boolean leading = true;
        for (int i = high; i >= 0; i--) {
            int d = x.digits[i];
            // Four nibbles per digit, high nibble first, at shifts 12, 8, 4 and 0.
            for (int shift = BITS_PER_DIGIT - 4; shift >= 0; shift -= 4) {
                int h = (d >> shift) & 0xf;
                // Zero nibbles are skipped until the first nonzero one, except the last nibble of
                // digits[0], which always prints. So zero becomes "0", and digits[0] = 0x00a5
                // becomes "a5".
                if (leading && h == 0 && !(i == 0 && shift == 0)) {
                    continue;
                }
                leading = false;
                sb.append(HEX_CHARS[h]);
            }
        }
        return sb.toString();
    }

    /**
     * 复制
     */
    public static BigInt biCopy(BigInt x) {
        // The copy is at least as long as the source, so every source digit fits.
        BigInt result = new BigInt(x.digits.length);
        System.arraycopy(x.digits, 0, result.digits, 0, x.digits.length);
        result.isNeg = x.isNeg;
        return result;
    }

    /**
     * 最高非零位的下标，值为 0 时返回 0
     */
    public static int biHighIndex(BigInt x) {
        // The scan stops at index 0 even when that digit is zero, so zero and every one-digit
        // value give 0.
        int i = x.digits.length - 1;
        while (i > 0 && x.digits[i] == 0) {
            i--;
        }
        return i;
    }

    /**
     * x + y
     */
    public static BigInt biAdd(BigInt x, BigInt y) {
        // With equal signs the magnitudes add and the shared sign is kept: -3 + -4 gives magnitude
        // 7, negative.
        if (x.isNeg == y.isNeg) {
            BigInt result = magnitudeAdd(x.digits, y.digits);
            result.isNeg = x.isNeg && !isZero(result);
            return result;
        }
        // 异号相加即绝对值相减：x + y = x - (-y)
        return signedSubtract(x.digits, x.isNeg, y.digits);
    }

    /**
     * x - y
     */
    public static BigInt biSubtract(BigInt x, BigInt y) {
        // With opposite signs the magnitudes add and the result takes x's sign: -3 - 4 gives -7.
        // Equal signs go to signedSubtract, where 3 - 5 gives magnitude 2 with the sign flipped,
        // so -2.
        if (x.isNeg != y.isNeg) {
            // 异号相减即绝对值相加，符号随 x
            BigInt result = magnitudeAdd(x.digits, y.digits);
            result.isNeg = x.isNeg && !isZero(result);
            return result;
        }
        return signedSubtract(x.digits, x.isNeg, y.digits);
    }

    /**
     * x * y
     */
    public static BigInt biMultiply(BigInt x, BigInt y) {
        // Schoolbook multiplication over the significant digits only. An (n+1)-digit times a
        // (t+1)-digit number has at most n+t+2 digits, which sets the result length.
        int n = biHighIndex(x);
        int t = biHighIndex(y);
        BigInt result = new BigInt(n + t + 2);
        int[] r = result.digits;
        for (int i = 0; i <= t; i++) {
            // yi is a long, so x.digits[j] * yi is done in 64 bits. The largest uv is 0xffff +
            // 0xffff*0xffff + 0xffff, which still fits in 32 unsigned bits.
            long yi = y.digits[i];
            // A zero digit of y adds nothing to its row, so the row is skipped.
            if (yi == 0) {
                continue;
            }
            long carry = 0;
            int k = i;
            for (int j = 0; j <= n; j++, k++) {
                // Example: x = 0xffff, y = 2 gives uv = 0x1fffe, so r[0] = 0xfffe with a carry of
                // 1, and r[1] = 1.
                long uv = r[k] + x.digits[j] * yi + carry;
                r[k] = (int) (uv & MAX_DIGIT_VALUE);
                carry = uv >>> BITS_PER_DIGIT;
            }
            // The final carry goes to r[i+n+1]. No earlier row wrote that digit, since row i-1
            // reached at most i+n, so plain assignment is enough.
            r[k] = (int) carry;
        }
        result.isNeg = x.isNeg != y.isNeg && !isZero(result);
        return result;
    }

    /**
     * x / y，商向 0 取整（与 java.math.BigInteger.divide 相同）
     */
    public static BigInt biDivide(BigInt x, BigInt y) {
        // Binary long division over the significant bits of x. Only the quotient is returned; the
        // remainder array is dropped.
        int xHigh = biHighIndex(x);
        BigInt quotient = new BigInt(xHigh + 1);
        // After each step the remainder is below |y|, so after a shift it is below 2|y|. One digit
        // more than y's significant digits therefore holds it.
        int[] remainder = new int[biHighIndex(y) + 2];
        // 逐位二进制长除：余数左移一位并移入被除数的下一位，够减则减并在商中置 1
        for (int bit = (xHigh + 1) * BITS_PER_DIGIT - 1; bit >= 0; bit--) {
            // Bit number `bit` of x sits in digit bit/16 at position bit%16. For 7 / 2 the bits
            // 1,1,1 give remainders 1, then 3 -> 1 setting quotient bit 1, then 3 -> 1 setting bit
            // 0, so the quotient is 3.
            shiftLeftOneBit(remainder, (x.digits[bit / BITS_PER_DIGIT] >> (bit % BITS_PER_DIGIT)) & 1);
            if (compareMagnitude(remainder, y.digits) >= 0) {
                subtractInPlace(remainder, y.digits);
                quotient.digits[bit / BITS_PER_DIGIT] |= 1 << (bit % BITS_PER_DIGIT);
            }
        }
        // Only magnitudes were divided, so the quotient is truncated toward zero and then signed:
        // -7 / 2 gives -3.
        quotient.isNeg = x.isNeg != y.isNeg && !isZero(quotient);
        return quotient;
    }

    /**
     * 比较大小
     *
     * @return x &gt; y 返回 1，x == y 返回 0，x &lt; y 返回 -1
     */
    public static int biCompare(BigInt x, BigInt y) {
        // A zero with isNeg set counts as non-negative, so -0 and 0 compare equal.
        boolean xNeg = x.isNeg && !isZero(x);
        boolean yNeg = y.isNeg && !isZero(y);
        // When the signs differ, the negative value is smaller and the magnitudes are not
        // compared.
        if (xNeg != yNeg) {
            return xNeg ? -1 : 1;
        }
        int c = compareMagnitude(x.digits, y.digits);
        // For two negatives, the larger magnitude is the smaller value, so the result is reversed.
        return xNeg ? -c : c;
    }

    /**
     * 绝对值右移 n 个比特（即绝对值除以 2^n 向下取整），符号不变
     */
    public static BigInt biShiftRight(BigInt x, int n) {
        // The shift splits into whole digits and leftover bits: n = 20 drops one digit and shifts
        // the rest right by 4 bits.
        int digitShift = n / BITS_PER_DIGIT;
        int bitShift = n % BITS_PER_DIGIT;
        // The result is as long as x; digits vacated at the top stay zero.
        BigInt result = new BigInt(x.digits.length);
        int[] src = x.digits;
        for (int i = 0, k = digitShift; k < src.length; i++, k++) {
            int low = src[k] >>> bitShift;
            // The low bitShift bits of the next digit up move into the top of this one. When
            // bitShift is 0, this shifts by 16 and the mask below discards it.
            int high = k + 1 < src.length ? src[k + 1] << (BITS_PER_DIGIT - bitShift) : 0;
            result.digits[i] = (low | high) & MAX_DIGIT_VALUE;
        }
        result.isNeg = x.isNeg && !isZero(result);
        return result;
    }

    /**
     * 绝对值除以 RADIX^n 向下取整（去掉低 n 位），符号不变
     */
    public static BigInt biDivideByRadixPower(BigInt x, int n) {
        BigInt result = new BigInt(x.digits.length);
        // When n is at least the digit count, nothing is copied and the result is zero.
        if (n < x.digits.length) {
            System.arraycopy(x.digits, n, result.digits, 0, x.digits.length - n);
        }
        result.isNeg = x.isNeg && !isZero(result);
        return result;
    }

    /**
     * 绝对值对 RADIX^n 取模（只保留低 n 位），符号不变
     */
    public static BigInt biModuloByRadixPower(BigInt x, int n) {
        // The result has at least n digits and the copy stops at x's length, so an n past x's
        // length keeps all of x.
        BigInt result = new BigInt(n);
        System.arraycopy(x.digits, 0, result.digits, 0, Math.min(n, x.digits.length));
        result.isNeg = x.isNeg && !isZero(result);
        return result;
    }

    // ---------------------------------------------------------------- 内部方法

    private static boolean isZero(BigInt x) {
        // Every digit is checked, not just those up to the high index, since arrays may carry
        // unused high digits.
        for (int d : x.digits) {
            if (d != 0) {
                return false;
            }
        }
        return true;
    }

    /** |a| + |b|，结果为非负 */
    private static BigInt magnitudeAdd(int[] a, int[] b) {
        // One digit longer than the longer operand, to hold the last carry. Each digit sum is at
        // most 0xffff + 0xffff + 1, so the carry is always 0 or 1.
        int len = Math.max(a.length, b.length);
        BigInt result = new BigInt(len + 1);
        int carry = 0;
        for (int i = 0; i < len; i++) {
            int sum = digitAt(a, i) + digitAt(b, i) + carry;
            result.digits[i] = sum & MAX_DIGIT_VALUE;
            carry = sum >>> BITS_PER_DIGIT;
        }
        result.digits[len] = carry;
        return result;
    }

    /**
     * (sign a) |a| - (sign a) |b|，即同号两数相减：结果绝对值为 ||a| - |b||，
     * |a| &gt;= |b| 时符号随 a，否则与 a 相反
     */
    private static BigInt signedSubtract(int[] a, boolean aNeg, int[] b) {
        // The larger magnitude is always the minuend, so the borrow chain ends at zero.
        int c = compareMagnitude(a, b);
        int[] big = c >= 0 ? a : b;
        int[] small = c >= 0 ? b : a;
        // The loop runs over big's length only; any digits of small beyond that are zero, because
        // small's magnitude is not larger.
        BigInt result = new BigInt(Math.max(a.length, b.length));
        int borrow = 0;
        for (int i = 0; i < big.length; i++) {
            int diff = big[i] - digitAt(small, i) - borrow;
            if (diff < 0) {
                diff += RADIX;
                borrow = 1;
            } else {
                borrow = 0;
            }
            result.digits[i] = diff;
        }
        // Equal magnitudes give a non-negative zero. Otherwise the sign follows a when |a| wins
        // and flips when |b| wins.
        result.isNeg = c != 0 && (c > 0 ? aNeg : !aNeg);
        return result;
    }

    private static int digitAt(int[] a, int i) {
        return i < a.length ? a[i] : 0;
    }

    /** 比较绝对值，数组长度可以不同 */
    private static int compareMagnitude(int[] a, int[] b) {
        // Starting at the longer length, with missing digits read as zero, lets arrays of
        // different sizes compare correctly.
        for (int i = Math.max(a.length, b.length) - 1; i >= 0; i--) {
            int da = digitAt(a, i);
            int db = digitAt(b, i);
            if (da != db) {
                return da > db ? 1 : -1;
            }
        }
        return 0;
    }

    /** a = a * 2 + bit，a 须有足够的高位 */
    private static void shiftLeftOneBit(int[] a, int bit) {
        // A carry out of the top digit is dropped, so callers must leave a spare high digit;
        // biDivide sizes its remainder one digit above y for this.
        int carry = bit;
        for (int i = 0; i < a.length; i++) {
            int v = (a[i] << 1) | carry;
            a[i] = v & MAX_DIGIT_VALUE;
            carry = v >>> BITS_PER_DIGIT;
        }
    }

    /** a = a - b，要求 |a| &gt;= |b| */
    private static void subtractInPlace(int[] a, int[] b) {
        // Runs over all of a, reading b as zero past its end; with |a| >= |b| the last borrow is
        // 0.
        int borrow = 0;
        for (int i = 0; i < a.length; i++) {
            int diff = a[i] - digitAt(b, i) - borrow;
            if (diff < 0) {
                diff += RADIX;
                borrow = 1;
            } else {
                borrow = 0;
            }
            a[i] = diff;
        }
    }
}
