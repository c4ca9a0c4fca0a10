/*
 * Extracts PDF text with PDFBox by first parsing the stream, then stripping its text.
 */
package com.obdenix.sirm.common.support.text.impl;

import com.obdenix.sirm.common.support.text.ITextParser;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;

public class PdfTextParser implements ITextParser {
    private static Logger LOGGER = Logger.getLogger(PdfTextParser.class);

    @Override
    public String parse(InputStream is) throws Exception {

        // Only parse failures are caught below; an exception from building the parser propagates
        // to the caller.
        PDFParser parser = new PDFParser(is);
        try {
            parser.parse();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        String result = "";
        PDDocument pdfdocument = parser.getPDDocument();
        // A stripping failure is logged and leaves result empty; the document is closed either
        // way.
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            result = stripper.getText(pdfdocument);

        } catch (Exception ex) {
            LOGGER.warn("parse pdf failed", ex);
        } finally {
            if (pdfdocument != null) {
                pdfdocument.close();
            }
        }
        return result;
    }

}
