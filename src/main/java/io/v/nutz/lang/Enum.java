package io.v.nutz.lang;

public final class Enum {

    private Enum() {
    }

    /**
     * The constant of the enum type with that name, or null when it has none.
     */
    public static <T extends java.lang.Enum<T>> T instance(Class<T> type, String name) {
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }
}
