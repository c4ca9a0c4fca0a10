package com.obdenix.sirm.common.office.impl;

import com.obdenix.sirm.common.office.IWordTableCell;

/**
 * A table cell holding the text read from the document.
 */
public class WordTableCell implements IWordTableCell {

    private String text;

    @Override
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
