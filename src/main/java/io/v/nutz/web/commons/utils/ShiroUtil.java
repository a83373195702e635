package io.v.nutz.web.commons.utils;

/**
 * The web layer's view of the signed-in user.
 */
public class ShiroUtil extends io.v.nutz.util.ShiroUtil {

    /**
     * The signed-in user's login name.
     */
    public static String getPlatformUsername() {
        return (String) getPrincipalProperty("loginname");
    }
}
