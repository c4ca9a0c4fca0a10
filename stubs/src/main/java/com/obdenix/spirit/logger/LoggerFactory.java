/*
 * Stand-in for the maker's logger factory: a commons-logging Log for the class.
 */
package com.obdenix.spirit.logger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerFactory {

    public static Log getLogger(Class clazz) {
        return LogFactory.getLog(clazz);
    }
}
