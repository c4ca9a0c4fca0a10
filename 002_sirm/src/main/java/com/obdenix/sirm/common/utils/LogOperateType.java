/*
 * Numeric codes one to five for kinds of logged operation; the class is never instantiated.
 */
package com.obdenix.sirm.common.utils;

public class LogOperateType {
    private  LogOperateType(){}

    public  static  int INSERT=1;
    public  static  int UPDATE=2;
    public  static  int DELETE=3;
    public  static  int LOGIN=4;
    public  static  int LOGOUT=5;
}
