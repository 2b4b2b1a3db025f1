package com.nortalor.tools;

import com.jallaren.tools.JallaRenTimeTool;

public class NortaLorUtils {

    public static String getTimeFormate(long time, String format) {
        return JallaRenTimeTool.timeStampToDate(time, format);
    }
}
