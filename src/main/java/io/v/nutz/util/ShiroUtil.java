package io.v.nutz.util;

import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.nutz.lang.Mirror;

/**
 * Reads the signed-in Shiro subject of the current thread.
 */
public class ShiroUtil {

    /**
     * That property of the signed-in principal, or null when no one is signed in.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object getPrincipalProperty(String name) {
        Object principal = SecurityUtils.getSubject().getPrincipal();
        if (principal == null) {
            return null;
        }
        if (principal instanceof Map) {
            return ((Map) principal).get(name);
        }
        return Mirror.me((Class) principal.getClass()).getValue(principal, name);
    }

    public static boolean hasAnyRoles(String[] roles) {
        Subject subject = SecurityUtils.getSubject();
        for (String role : roles) {
            if (subject.hasRole(role)) {
                return true;
            }
        }
        return false;
    }
}
