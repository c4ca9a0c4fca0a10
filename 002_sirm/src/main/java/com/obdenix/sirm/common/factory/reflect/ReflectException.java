/*
 * Checked exception carrying a message, thrown when a reflective call is given no target.
 */
package com.obdenix.sirm.common.factory.reflect;

/**
 * 自定义异常类
 */
public class ReflectException extends Exception{

    public ReflectException(String message){
        super(message);
    }

}
