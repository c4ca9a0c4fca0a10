/*
 * Builds small documents in memory with POI, PDFBox and MiniDoc, hands their bytes to the parser
 * TextPaserFactory gives for each ITextParser type, and checks the extracted text. The parse
 * helper wraps the bytes in a stream and returns the parser's string; assertContains uses the
 * whole text as its failure message, so a failed check shows what was extracted.
 */
package com.obdenix.sirm.common.support.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obdenix.sirm.common.office.MiniDoc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Test;

public class TextPaserFactoryTest {

    @Test
    public void wordText() throws Exception {
        assertContains("doc text", parse(ITextParser.DOC, new MiniDoc().para("doc text").toBytes()));
        XWPFDocument docx = new XWPFDocument();
        docx.createParagraph().createRun().setText("docx text");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        docx.write(out);
        assertContains("docx text", parse(ITextParser.DOCX, out.toByteArray()));
    }

    /** Sheet names and cell values, numbers and cached formula results included; unreadable input gives "". */
    @Test
    public void spreadsheetText() throws Exception {
        for (String type : new String[] {ITextParser.XLS, ITextParser.XLSX}) {
            // The same sheet is written once as .xls (HSSF) and once as .xlsx (XSSF), so both
            // parsers face identical content.
            Workbook workbook = ITextParser.XLS.equals(type) ? new HSSFWorkbook() : new XSSFWorkbook();
            Row row = workbook.createSheet("Quotes").createRow(0);
            row.createCell(0).setCellValue("cell text");
            row.createCell(1).setCellValue(42);
            row.createCell(2).setCellFormula("B1*2");
            // Evaluating stores each formula result in the file; with 42 in B1 the cached value of
            // B1*2 is 84, which the text is expected to show.
            workbook.getCreationHelper().createFormulaEvaluator().evaluateAll();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            workbook.write(out);
            String text = parse(type, out.toByteArray());
            // Cells of a row are expected tab-separated in column order: "cell text", then 42
            // printed without a decimal part, then 84.
            assertTrue(type + ": " + text, text.contains("Quotes") && text.contains("cell text\t42\t84"));
            assertEquals("", parse(type, "not a workbook".getBytes("UTF-8")));
        }
    }

    @Test
    public void pdfText() throws Exception {
        PDDocument pdf = new PDDocument();
        PDPage page = new PDPage();
        pdf.addPage(page);
        PDPageContentStream content = new PDPageContentStream(pdf, page);
        content.beginText();
        content.setFont(PDType1Font.HELVETICA, 12);
        // Moves the text start to 72, 700 points from the lower left corner, inside the default
        // page size.
        content.moveTextPositionByAmount(72, 700);
        content.drawString("pdf text");
        content.endText();
        // The content stream is closed before save so that the drawn text is written into the
        // page.
        content.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        pdf.save(out);
        pdf.close();
        assertContains("pdf text", parse(ITextParser.PDF, out.toByteArray()));
    }

    /** FF FE: UTF-16LE, EF BB BF: UTF-8, the mark dropped; no mark: GBK; nothing: "". */
    @Test
    public void txtEncodingFollowsByteOrderMark() throws Exception {
        // Chinese characters next to ASCII, so decoding with the wrong charset would change the
        // string.
        String text = "研究 report";
        assertEquals(text, parse(ITextParser.TXT, concat(new byte[] {-1, -2}, text.getBytes("UTF-16LE"))));
        assertEquals(text, parse(ITextParser.TXT, concat(new byte[] {-17, -69, -65}, text.getBytes("UTF-8"))));
        // GBK bytes with no mark in front, the case with no byte order mark.
        assertEquals(text, parse(ITextParser.TXT, text.getBytes("GBK")));
        assertEquals("", parse(ITextParser.TXT, new byte[0]));
    }

    private static String parse(String type, byte[] bytes) throws Exception {
        return TextPaserFactory.getParser(type).parse(new ByteArrayInputStream(bytes));
    }

    private static void assertContains(String expected, String text) {
        assertTrue(text, text.contains(expected));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] result = new byte[a.length + b.length];
        System.arraycopy(a, 0, result, 0, a.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
}
