package com.obdenix.sirm.common.office.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.hwpf.usermodel.TableCell;
import org.apache.poi.hwpf.usermodel.TableRow;

/**
 * A table of a Word 97-2003 document: the rows and cell texts of the POI table are copied in when
 * it is built.
 */
public class Table extends WordTable {

    public Table(org.apache.poi.hwpf.usermodel.Table table) {
        for (int i = 0; i < table.numRows(); i++) {
            TableRow row = table.getRow(i);
            WordTableRow wtr = new WordTableRow();
            addTableRow(wtr);
            for (int j = 0; j < row.numCells(); j++) {
                WordTableCell wtc = new WordTableCell();
                wtc.setText(getText(row.getCell(j)));
                wtr.addTableCell(wtc);
            }
        }
    }

    /**
     * The text of a cell without field codes or marks: its paragraphs are joined by "\n", line
     * breaks become "\n" and empty trailing lines are dropped. A table nested in the cell adds its
     * cells as lines; the marks ending its rows add nothing.
     */
    private static String getText(TableCell cell) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < cell.numParagraphs(); i++) {
            Paragraph paragraph = cell.getParagraph(i);
            if (paragraph.isTableRowEnd()) {
                continue;
            }
            String text = StringUtils.stripEnd(Range.stripFields(paragraph.text()), "\r\u0007");
            lines.add(text.replace('\u000b', '\n'));
        }
        return StringUtils.stripEnd(StringUtils.join(lines, '\n'), "\n");
    }

}
