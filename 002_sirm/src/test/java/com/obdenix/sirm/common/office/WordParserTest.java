package com.obdenix.sirm.common.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdenix.sirm.common.office.impl.Word2003Parser;
import com.obdenix.sirm.common.office.impl.Word2007Parser;
import com.obdenix.sirm.common.office.impl.WordUpdater;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.junit.Test;

public class WordParserTest {

    /** Replacing an existing name, and trimming, on the way through write() and a new parser. */
    private static final List<Property> NEW_PROPERTIES = Arrays.asList(new Property("dept", "research"),
            new Property("code", "  A1 "));

    private static final String EXPECTED_PROPERTIES = "[code=A1, dept=research]";

    @Test
    public void docPropertiesAreWrittenAndRead() throws Exception {
        IWordParser parser = new Word2003Parser(in(new MiniDoc().para("x").property("dept", "old").toBytes()));
        parser.setProperties(NEW_PROPERTIES);
        assertEquals(EXPECTED_PROPERTIES, properties(new Word2003Parser(in(write(parser))).parseProperties()));
    }

    @Test
    public void docxPropertiesAreWrittenAndRead() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        doc.createParagraph().createRun().setText("x");
        doc.getProperties().getCustomProperties().addProperty("dept", "old");
        IWordParser parser = new Word2007Parser(in(bytes(doc)));
        parser.setProperties(NEW_PROPERTIES);
        assertEquals(EXPECTED_PROPERTIES, properties(new Word2007Parser(in(write(parser))).parseProperties()));
    }

    /**
     * A .doc lists its top-level tables. A cell's paragraphs and line breaks become lines, and so do
     * the cells of a table nested in it (its row marks add none); the empty last line is dropped.
     */
    @Test
    public void docTablesKeepNestedContentInTheirCell() throws Exception {
        byte[] doc = new MiniDoc().para("intro").row(1, "a1", "a2").row(1, "a3", "a4").para("between")
                .cell(1, "b1\u000bb2").cellPara(1, "b3").row(2, "c1", "c2").row(2, "c3", "c4").cell(1, "")
                .rowEnd(1, 2).para("end").toBytes();
        assertEquals("[[a1, a2], [a3, a4]][[b1\nb2, b3\nc1\nc2\nc3\nc4]]",
                tables(new Word2003Parser(in(doc)).parseTables()));
    }

    /** A .docx lists nested tables too, depth first: top-level [A, B] with C in B gives B, C, A. */
    @Test
    public void docxTablesAreListedDepthFirst() throws Exception {
        XWPFDocument doc = new XWPFDocument();
        fill(doc.createTable(2, 2), "a1", "a2", "a3", "a4");
        XWPFTable b = doc.createTable(1, 2);
        fill(b, "b1", "b2");
        fill(nestedTable(b.getRow(0).getCell(1)), "c1", "c2");
        assertEquals("[[b1, b2]][[c1, c2]][[a1, a2], [a3, a4]]",
                tables(new Word2007Parser(in(bytes(doc))).parseTables()));
    }

    @Test
    public void updaterFillsDocAndDocxVariables() throws Exception {
        Map<String, String> vars = new HashMap<>();
        vars.put("name", "Li");
        vars.put("amount", "100");

        byte[] doc = new MiniDoc().para("Dear ${ name },").row(1, "${amount}", "[${missing}]").para("end")
                .toBytes();
        String docText = new WordExtractor(in(update("doc", doc, vars))).getText();
        assertTrue(docText, docText.contains("Dear Li,") && docText.contains("100\t[]"));

        XWPFDocument docx = new XWPFDocument();
        docx.createParagraph().createRun().setText("Dear ${ name },");
        XWPFTable table = docx.createTable(1, 1);
        fill(table, "${amount}");
        fill(nestedTable(table.getRow(0).getCell(0)), "[${missing}]");
        String docxText = new XWPFWordExtractor(new XWPFDocument(in(update("docx", bytes(docx), vars)))).getText();
        assertTrue(docxText, docxText.contains("Dear Li,") && docxText.contains("100") && docxText.contains("[]"));
        assertFalse(docxText, docxText.contains("$"));
    }

    private static byte[] update(String type, byte[] template, Map<String, String> vars) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new WordUpdater().update(type, in(template), vars, out);
        return out.toByteArray();
    }

    /** A one-row table inside the cell, followed by the paragraph a cell must end with. */
    private static XWPFTable nestedTable(XWPFTableCell cell) {
        XWPFTable nested = new XWPFTable(cell.getCTTc().addNewTbl(), cell, 1, 2);
        cell.getCTTc().addNewP();
        return nested;
    }

    /** Sets the texts cell by cell, row by row. */
    private static void fill(XWPFTable table, String... texts) {
        int columns = table.getRow(0).getTableCells().size();
        for (int i = 0; i < texts.length; i++) {
            table.getRow(i / columns).getCell(i % columns).setText(texts[i]);
        }
    }

    private static String tables(List<IWordTable> tables) {
        StringBuilder result = new StringBuilder();
        for (IWordTable table : tables) {
            List<List<String>> rows = new ArrayList<>();
            for (IWordTableRow row : table.getTableRows()) {
                List<String> cells = new ArrayList<>();
                for (IWordTableCell cell : row.getTableCells()) {
                    cells.add(cell.getText());
                }
                rows.add(cells);
            }
            result.append(rows);
        }
        return result.toString();
    }

    /** Sorted "name=value" entries; a duplicated name shows twice. */
    private static String properties(List<Property> properties) {
        List<String> result = new ArrayList<>();
        for (Property property : properties) {
            result.add(property.getName() + "=" + property.getValue());
        }
        Collections.sort(result);
        return result.toString();
    }

    private static byte[] write(IWordParser parser) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        parser.write(out);
        return out.toByteArray();
    }

    private static byte[] bytes(XWPFDocument doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.write(out);
        return out.toByteArray();
    }

    private static ByteArrayInputStream in(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }
}
