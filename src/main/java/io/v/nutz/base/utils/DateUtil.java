package io.v.nutz.base.utils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public final class DateUtil {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private DateUtil() {
    }

    /**
     * Now, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateTime() {
        return LocalDateTime.now().format(DATE_TIME);
    }
}
