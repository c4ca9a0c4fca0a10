package com.obdenix.sirm.common.office;

/**
 * Thrown when a Word document can't be read or written; the message is the error code.
 */
public class WordParserException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WordParserException(String code) {
        super(code);
    }

}
