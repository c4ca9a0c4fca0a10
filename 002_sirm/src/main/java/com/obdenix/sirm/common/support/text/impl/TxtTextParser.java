/*
 * Decodes a text stream to a String, choosing the charset from a leading byte-order mark and
 * dropping the mark. GBK is used when no mark is found.
 */
package com.obdenix.sirm.common.support.text.impl;

import com.obdenix.sirm.common.support.text.ITextParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class TxtTextParser implements ITextParser {

    @Override
    public String parse(InputStream is) throws Exception {

        // 判断是不是utf-8文件，是否有bom头
        // FEFF：Unicode big endian
        // FFFE：Unicode little endian
        // EFBBBF：UTF-8
        String encode = "GBK";
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] head = new byte[4];
        // The first read may return fewer than four bytes, and unused slots stay zero, so the mark
        // checks cannot match on short input. An empty stream returns -1 and yields an empty
        // string.
        int headCount = is.read(head);

        if (headCount > 0) {
            // Bytes are signed, so FF FE reads as -1, -2 and EF BB BF as -17, -69, -65. Input EF
            // BB BF 41 is taken as UTF-8 with body 41 and decodes to A.
            if (head[0] == -1 && head[1] == -2) {
                encode = "utf-16le";
                bos.write(head, 2, headCount - 2);
            } else if (head[0] == -17 && head[1] == -69 && head[2] == -65) {
                encode = "UTF-8";
                bos.write(head, 3, headCount - 3);
            } else {
                bos.write(head, 0, headCount);
            }

            byte[] buffer = new byte[2048];
            int count = is.read(buffer);

            while (count > 0) {
                bos.write(buffer, 0, count);
                count = is.read(buffer);
            }
            return new String(bos.toByteArray(), encode);
        } else {
            return "";
        }

    }
}
