/*
 * Stand-in for the web application's sign-in, which is not part of this service layer: it signs
 * a row of the `user` table in as the Shiro principal of the current thread, with the role codes
 * it is handed, through Shiro's own security manager and a small realm.
 */
package io.v.nutz.web;

import java.util.Set;

import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.lang.util.NutMap;

public final class SignIn {

    private SignIn() {
    }

    /**
     * Signs the user row with that id in on this thread, holding the given roles.
     */
    public static void as(Dao dao, String userId, String... roles) {
        Sql sql = Sqls.create("select * from `user` where id = @id").setParam("id", userId);
        sql.setCallback(Sqls.callback.map());
        dao.execute(sql);
        NutMap user = sql.getObject(NutMap.class);
        DefaultSecurityManager securityManager = new DefaultSecurityManager(new RowRealm(roles));
        Subject subject = new Subject.Builder(securityManager).buildSubject();
        subject.login(new RowToken(user));
        ThreadContext.bind(subject);
    }

    private static class RowToken implements AuthenticationToken {

        private static final long serialVersionUID = 1L;

        private final NutMap user;

        RowToken(NutMap user) {
            this.user = user;
        }

        @Override
        public Object getPrincipal() {
            return user;
        }

        @Override
        public Object getCredentials() {
            return "";
        }
    }

    private static class RowRealm extends AuthorizingRealm {

        private final Set<String> roles;

        RowRealm(String[] roles) {
            this.roles = Set.of(roles);
        }

        @Override
        public boolean supports(AuthenticationToken token) {
            return token instanceof RowToken;
        }

        @Override
        protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken token) {
            return new SimpleAuthenticationInfo(token.getPrincipal(), token.getCredentials(), getName());
        }

        @Override
        protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
            return new SimpleAuthorizationInfo(roles);
        }
    }
}
