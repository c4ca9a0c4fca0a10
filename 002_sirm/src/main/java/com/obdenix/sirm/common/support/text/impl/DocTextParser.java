/*
 * Reads legacy Word .doc text with POI's WordExtractor. If the stream cannot be opened as a
 * document, it prints the error and returns an empty string.
 */
package com.obdenix.sirm.common.support.text.impl;

import com.obdenix.sirm.common.support.text.ITextParser;

import java.io.InputStream;

import org.apache.poi.hwpf.extractor.WordExtractor;

public class DocTextParser implements ITextParser {

    @Override
    public String parse(InputStream is) {
        WordExtractor we;
        try {
            we = new WordExtractor(is);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return we.getText();
    }
}
