/*
 * Holds the rows of one parsed table in the order they are added; getTableRows returns the live
 * list, not a copy, so callers see and can change the same rows.
 */
package com.obdenix.sirm.common.office.impl;

import com.obdenix.sirm.common.office.IWordTable;
import com.obdenix.sirm.common.office.IWordTableRow;

import java.util.ArrayList;
import java.util.List;

public class WordTable implements IWordTable {

    private List<IWordTableRow> tableRows = new ArrayList<>();

    @Override
    public List<IWordTableRow> getTableRows() {
        return tableRows;
    }

    public void addTableRow(IWordTableRow tableRow) {
        tableRows.add(tableRow);
    }

}
