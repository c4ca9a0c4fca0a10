/*
 * Holds the cells of one table row in the order they are added; getTableCells returns the live
 * list, not a copy, so later additions show up in what callers already hold.
 */
package com.obdenix.sirm.common.office.impl;

import com.obdenix.sirm.common.office.IWordTableCell;
import com.obdenix.sirm.common.office.IWordTableRow;

import java.util.ArrayList;
import java.util.List;

public class WordTableRow implements IWordTableRow {

    private List<IWordTableCell> tableCells = new ArrayList<>();

    @Override
    public List<IWordTableCell> getTableCells() {
        return tableCells;
    }

    public void addTableCell(IWordTableCell tableCell) {
        tableCells.add(tableCell);
    }


}
