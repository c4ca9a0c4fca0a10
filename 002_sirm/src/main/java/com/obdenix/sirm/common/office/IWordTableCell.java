package com.obdenix.sirm.common.office;

/**
 * A cell of a Word table.
 */
public interface IWordTableCell {

    /**
     * The plain text of the cell.
     */
    public String getText();
}
