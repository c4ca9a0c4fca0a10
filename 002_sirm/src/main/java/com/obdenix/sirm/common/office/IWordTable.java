package com.obdenix.sirm.common.office;

import java.util.List;

/**
 * A table read from a Word document.
 */
public interface IWordTable {

    public List<IWordTableRow> getTableRows();
}
