/*
 * Formats a timestamp as a date string by passing it and the given pattern to JallaRenTimeTool.
 */
package com.nortalor.tools;

import com.jallaren.tools.JallaRenTimeTool;

public class NortaLorUtils {

    public static String getTimeFormat(long time, String format) {
        return JallaRenTimeTool.timeStampToDate(time, format);
    }
}
