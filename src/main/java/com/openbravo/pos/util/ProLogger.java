/*
 * Writes one info record, formatted as "title : value", to this class's java.util.logging logger.
 */
package com.openbravo.pos.util;

import java.util.logging.Logger;

public class ProLogger {

    private static final Logger LOGGER = Logger.getLogger(ProLogger.class.getName());

    public static void log(String title, Object value){
        LOGGER.info(title + " : " + value);
    }
}
