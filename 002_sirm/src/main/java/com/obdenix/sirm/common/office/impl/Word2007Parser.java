/*
 * Reads and edits a Word 2007 (docx) document through an XWPFDocument opened in the constructor.
 * setProperties edits custom properties in memory, and write serializes the document with those
 * edits. parseTables and parseProperties read from the same document object, so edits made earlier
 * on this instance are visible to them.
 */
package com.obdenix.sirm.common.office.impl;

import com.obdenix.sirm.common.office.IWordParser;
import com.obdenix.sirm.common.office.IWordTable;
import com.obdenix.sirm.common.office.Property;
import com.obdenix.sirm.common.office.WordParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.POIXMLProperties;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperties;
import org.openxmlformats.schemas.officeDocument.x2006.customProperties.CTProperty;

/**
 * 2007格式
 */
public class Word2007Parser implements IWordParser {

    private InputStream inputStream = null;

    private XWPFDocument document = null;

    public Word2007Parser(InputStream inputStream) {
        this.inputStream = inputStream;
        // Opening happens at construction, so any parse error surfaces at once as
        // WordParserException code "1".
        try {
            document = new XWPFDocument(this.inputStream);
        } catch (Exception ex) {
            throw new WordParserException("1");
        }

    }

    @Override
    public void setProperties(List<Property> properties) {
        POIXMLProperties props = document.getProperties();//apache POI中读取word文档详细信息的函数
        POIXMLProperties.CustomProperties custProps = props.getCustomProperties();
        CTProperties ctProps = custProps.getUnderlyingProperties();
        List<CTProperty> ctPropList = ctProps.getPropertyList();
        for (Property prop : properties) {
            //删除名称相同的
            for (int i = ctPropList.size() - 1; i >= 0; i--) {
                if (ctPropList.get(i).getName().equalsIgnoreCase(prop.getName())) {
                    ctPropList.remove(i);
                    break;
                }
            }
            // The value is appended as a new custom property after any same-named entry has been
            // removed.
            custProps.addProperty(prop.getName(), prop.getValue());
        }
    }

    @Override
    public void write(OutputStream fout) {
        try {
            // IO failures while writing are reported as code "1".
            document.write(fout);
        } catch (IOException e) {
            throw new WordParserException("1");
        }
    }

    @Override
    public List<IWordTable> parseTables() {

        List<IWordTable> result = new ArrayList<>();

        List<XWPFTable> tables = document.getTables();

        // A stack flattens nested tables into one list. For top-level tables [A, B], B is popped
        // first and its cell tables are pushed; they are popped before A, giving the order B, B's
        // nested tables, then A.
        Stack<XWPFTable> stack = new Stack<>();

        stack.addAll(tables);

        while (!stack.isEmpty()) {

            XWPFTable t = stack.pop();

            // Each table becomes a WordTable of rows and cell texts. A cell's text comes from
            // getText, while its nested tables are reported as separate entries rather than inside
            // the cell.
            WordTable wt = new WordTable();

            result.add(wt);

            for (XWPFTableRow r : t.getRows()) {

                WordTableRow wtr = new WordTableRow();

                wt.addTableRow(wtr);

                for (XWPFTableCell c : r.getTableCells()) {

                    WordTableCell wtc = new WordTableCell();

                    wtc.setText(c.getText());

                    wtr.addTableCell(wtc);

                    stack.addAll(c.getTables());
                }
            }
        }


        return result;

    }

    @Override
    public List<Property> parseProperties() {
        List<Property> result = new ArrayList<>();
        POIXMLProperties props = document.getProperties();//apache POI中读取word文档详细信息的函数
        POIXMLProperties.CustomProperties customProps = props.getCustomProperties();
        if (customProps != null) {
            List<CTProperty> list = customProps.getUnderlyingProperties().getPropertyList();
            for (CTProperty ct : list) {
                // Only the string value of each property is read and trimmed, so blank values
                // become null.
                result.add(new Property(ct.getName(), StringUtils.trimToNull(ct.getLpwstr())));
            }
        }
        return result;
    }

}
