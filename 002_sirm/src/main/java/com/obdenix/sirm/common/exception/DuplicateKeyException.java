/*
 * Unchecked exception, through SirmException, that reports a duplicate key with a message.
 */
package com.obdenix.sirm.common.exception;

public class DuplicateKeyException extends SirmException {

    public DuplicateKeyException(String msg){
        super(msg);
    }

}
