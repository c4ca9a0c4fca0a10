package com.obdenix.sirm.common.support.text.impl;

import com.obdenix.sirm.common.support.text.ITextParser;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.extractor.ExcelExtractor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Text extraction for legacy Excel files using POI: every sheet's name and cell values, with
 * formulas given as their cached results. A file POI can't read gives an empty string.
 */
public class XlsTextParser implements ITextParser {
    private static Logger LOGGER = Logger.getLogger(XlsTextParser.class);

    @Override
    public String parse(InputStream is) {
        try (ExcelExtractor extractor = new ExcelExtractor(new HSSFWorkbook(is))) {
            return extractor.getText();
        } catch (Exception e) {
            LOGGER.warn("parse xls failed", e);
            return "";
        }
    }
}
