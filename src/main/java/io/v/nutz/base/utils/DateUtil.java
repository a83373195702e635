/*
 * Gives the current date and time as a formatted string through Hutool.
 */
package io.v.nutz.base.utils;

public final class DateUtil {

    private DateUtil() {
    }

    /**
     * Now, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateTime() {
        return cn.hutool.core.date.DateUtil.now();
    }
}
