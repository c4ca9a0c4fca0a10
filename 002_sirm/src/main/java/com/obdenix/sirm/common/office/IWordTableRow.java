package com.obdenix.sirm.common.office;

import java.util.List;

/**
 * A row of a Word table.
 */
public interface IWordTableRow {

    public List<IWordTableCell> getTableCells();
}
