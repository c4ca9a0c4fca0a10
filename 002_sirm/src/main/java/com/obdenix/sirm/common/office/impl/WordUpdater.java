/*
 * Fills ${name} placeholders in a Word template with values from a map and writes the result. The
 * type chooses the format. A blank type means "doc", which HWPF handles over the whole text range.
 * "docx" is handled by XWPF over the body paragraphs and then each table, with subUpdate recursing
 * into nested tables. Any other type writes nothing to out. Any failure is rethrown as a generic
 * Exception that wraps the cause.
 */
package com.obdenix.sirm.common.office.impl;

import com.obdenix.sirm.common.office.IWordUpdater;
import com.obdenix.sirm.common.utils.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;

public class WordUpdater implements IWordUpdater {

    @Override
    public void update(String type, InputStream in, Map<String, String> varMap, OutputStream out) throws Exception {
        if (StringUtil.isStrTrimEmpty(type)) {
            type = "doc";
        }
        try {
            if (type.equalsIgnoreCase("doc")) {
                HWPFDocument hdt = new HWPFDocument(in);
                Range range = hdt.getRange();
                String contentText = range.text();
                // Matches placeholders with optional spaces around a word-character name, such as
                // "${ name }"; substring(2, length - 1) gives " name ", which trims to the key
                // "name".
                Pattern pattern = Pattern.compile("[$][{][\\s]*\\w+[\\s]*[}]");
                // The matcher runs over the text captured before any replacement, so each match
                // found refers to the original text.
                Matcher matcher = pattern.matcher(contentText);
                List<String> varList = new ArrayList<>();
                while (matcher.find()) {
                    String varFix = contentText.substring(matcher.start(), matcher.end());
                    varList.add(varFix);
                    String varValue = varMap.get(varFix.substring(2, varFix.length() - 1).trim());
                    // Keys missing from the map are replaced by empty text, so every matched
                    // placeholder disappears from the output.
                    if (varValue == null) {
                        varValue = "";
                    }
                    range.replaceText(varFix, varValue);
                }
                hdt.write(out);
            } else if (type.equalsIgnoreCase("docx")) {
                XWPFDocument hdt = new XWPFDocument(in);
                List<XWPFParagraph> paragraphList = hdt.getParagraphs();
                for (XWPFParagraph paragraph : paragraphList) {
                    List<XWPFRun> runList = paragraph.getRuns();
                    // A placeholder is found only when its whole text sits inside one run; a
                    // placeholder split across runs by formatting is left as is.
                    for (XWPFRun run : runList) {
                        Pattern pattern = Pattern.compile("[$][{][\\s]*\\w+[\\s]*[}]");
                        String text = run.toString();
                        String oldText = text;
                        Matcher matcher = pattern.matcher(text);
                        while (matcher.find()) {
                            String varFix = text.substring(matcher.start(), matcher.end());
                            String varValue = varMap.get(varFix.substring(2, varFix.length() - 1).trim());
                            if (varValue == null) {
                                varValue = "";
                            }
                            // String.replace swaps every occurrence in the run, so a placeholder
                            // repeated in the same run is filled on its first match and later
                            // matches change nothing more.
                            oldText = oldText.replace(varFix, varValue);
                        }
                        // setText at position 0 overwrites the run's first text with the edited
                        // string; this happens even when nothing matched.
                        run.setText(oldText, 0);
                    }
                }
                List<XWPFTable> tables = hdt.getTables();
                for (XWPFTable table : tables) {
                    subUpdate(table, varMap);
                }
                hdt.write(out);
            }
        } catch (Exception ex) {
            throw new Exception("更新WORD模板发生异常", ex);
        }

    }

    /**
     * Applies the same run-level replacement to every paragraph of every cell, then recurses into
     * the tables nested in each cell, so placeholders are filled at any nesting depth.
     */
    private void subUpdate(XWPFTable table, Map<String, String> varMap) {
        int rowNum = table.getNumberOfRows();
        for (int i = 0; i < rowNum; i++) {
            XWPFTableRow row = table.getRow(i);
            List<XWPFTableCell> cells = row.getTableCells();
            for (XWPFTableCell cell : cells) {
                List<XWPFParagraph> paragraphList = cell.getParagraphs();
                for (XWPFParagraph paragraph : paragraphList) {
                    List<XWPFRun> runList = paragraph.getRuns();
                    for (XWPFRun run : runList) {
                        Pattern pattern = Pattern.compile("[$][{][\\s]*\\w+[\\s]*[}]");
                        String text = run.toString();
                        String oldText = text;
                        Matcher matcher = pattern.matcher(text);
                        while (matcher.find()) {
                            String varFix = text.substring(matcher.start(), matcher.end());
                            String varValue = varMap.get(varFix.substring(2, varFix.length() - 1).trim());
                            if (varValue == null) {
                                varValue = "";
                            }
                            oldText = oldText.replace(varFix, varValue);
                        }
                        run.setText(oldText, 0);
                    }
                }
                List<XWPFTable> tables = cell.getTables();
                for (XWPFTable subTab : tables) {
                    subUpdate(subTab, varMap);
                }
            }
        }
    }

}
