/*
 * Formats a millisecond epoch time as text in the device's default time zone, using yyyy-MM-dd
 * HH:mm:ss when the pattern is null or empty.
 */
package com.jallaren.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JallaRenTimeTool {
    public static String timeStampToDate(long time, String dateFormat){
        if(dateFormat == null || dateFormat.isEmpty()){
            dateFormat = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat formatter = new SimpleDateFormat(
                dateFormat);
        return formatter.format(new Date(time));
    }
}
