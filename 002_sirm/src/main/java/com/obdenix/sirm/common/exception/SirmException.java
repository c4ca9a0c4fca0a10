/*
 * Unchecked base exception for the module, created with or without a message.
 */
package com.obdenix.sirm.common.exception;

public class SirmException extends RuntimeException{

    public SirmException(){
        super();
    }

    public SirmException(String msg){
        super(msg);
    }

}
