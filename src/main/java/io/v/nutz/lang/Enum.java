package io.v.nutz.lang;

import cn.hutool.core.util.EnumUtil;

public final class Enum {

    private Enum() {
    }

    /**
     * The constant of the enum type with that name, or null when it has none.
     */
    public static <T extends java.lang.Enum<T>> T instance(Class<T> type, String name) {
        return EnumUtil.fromStringQuietly(type, name);
    }
}
