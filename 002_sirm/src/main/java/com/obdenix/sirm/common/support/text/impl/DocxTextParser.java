/*
 * Reads .docx text by loading the stream into a POI XWPFDocument and extracting its text. Any
 * failure while loading prints the error and yields an empty string instead of throwing.
 */
package com.obdenix.sirm.common.support.text.impl;

import com.obdenix.sirm.common.support.text.ITextParser;

import java.io.InputStream;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

public class DocxTextParser implements ITextParser {

    @Override
    public String parse(InputStream is) {
        XWPFWordExtractor extractor;
        try {
            XWPFDocument xd = new XWPFDocument(is);
            extractor = new XWPFWordExtractor(xd);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return extractor.getText();
    }

}
