/*
 * Maps a file type key to a new parser instance on each call.
 */
package com.obdenix.sirm.common.support.text;

import com.obdenix.sirm.common.support.text.impl.DocTextParser;
import com.obdenix.sirm.common.support.text.impl.DocxTextParser;
import com.obdenix.sirm.common.support.text.impl.PdfTextParser;
import com.obdenix.sirm.common.support.text.impl.TxtTextParser;
import com.obdenix.sirm.common.support.text.impl.XlsTextParser;
import com.obdenix.sirm.common.support.text.impl.XlsxTextParser;

public class TextPaserFactory {

    /**
     * Matching is exact and case-sensitive: pdf gives a PdfTextParser, while PDF, an unknown key
     * or null gives null, so callers must check the result.
     */
    public static ITextParser getParser(String type) {
        if (ITextParser.DOC.equals(type)) return new DocTextParser();
        if (ITextParser.DOCX.equals(type)) return new DocxTextParser();
        if (ITextParser.XLS.equals(type)) return new XlsTextParser();
        if (ITextParser.XLSX.equals(type)) return new XlsxTextParser();
        if (ITextParser.PDF.equals(type)) return new PdfTextParser();
        if (ITextParser.TXT.equals(type)) return new TxtTextParser();
        return null;
    }
}
