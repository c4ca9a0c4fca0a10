package com.obdenix.sirm.common.support.text.impl;

import com.obdenix.sirm.common.support.text.ITextParser;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.apache.poi.xssf.extractor.XSSFExcelExtractor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Text extraction for Excel .xlsx files via POI: every sheet's name and cell values, with formulas
 * given as their cached results. A file POI can't read gives an empty string.
 */
public class XlsxTextParser implements ITextParser {
    private static Logger LOGGER = Logger.getLogger(XlsxTextParser.class);

    @Override
    public String parse(InputStream is) {
        try (XSSFExcelExtractor extractor = new XSSFExcelExtractor(new XSSFWorkbook(is))) {
            return extractor.getText();
        } catch (Exception e) {
            LOGGER.warn("parse xlsx failed", e);
            return "";
        }
    }
}
