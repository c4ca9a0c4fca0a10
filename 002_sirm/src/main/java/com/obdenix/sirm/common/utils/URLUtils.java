/*
 * Decodes the path or full text of a URL as UTF-8, turning escapes such as %20 back into
 * characters.
 */
package com.obdenix.sirm.common.utils;

import java.net.URL;
import java.net.URLDecoder;

public class URLUtils {

    private URLUtils ( ) {};

    public static String getPath(URL url){
        return decode(url.getPath());
    }

    public static String toExternalForm(URL url){
        return decode(url.toExternalForm());
    }

    private static String decode(String str){

        String _str=null;

        try {
            _str = URLDecoder.decode(str, "UTF-8");
        } catch (Exception ex){
            ex.printStackTrace();
        }

        return _str;
    }

}
