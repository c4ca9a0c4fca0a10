/*
 * Extracts plain text from a document stream; the constants are the type keys that
 * TextPaserFactory matches to pick an implementation.
 */
package com.obdenix.sirm.common.support.text;

import java.io.InputStream;

public interface ITextParser {

    public static final String DOC = "doc";

    public static final String DOCX = "docx";

    public static final String XLS = "xls";

    public static final String XLSX = "xlsx";

    public static final String PDF = "pdf";

    public static final String TXT = "txt";

    public String parse(InputStream is) throws Exception;
}
