package io.v.nutz.base.utils;

import io.v.nutz.jdh.model.cb.Jdh_jdhxx;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;

@IocBean
public class Vi {

    @Inject
    private Dao dao;

    /**
     * The id of the latest teacher congress whose attendance is open.
     */
    public String getLastTeacherMeetingId() {
        return dao.fetch(Jdh_jdhxx.class, Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj")).getId();
    }

    /**
     * The delegation (dbtId) of the user in the latest teacher congress.
     */
    public String getLastDelegationId(String userId) {
        Sql sql = Sqls.fetchString("select dbtId from sys_user_role where userid = @userId and jdhid = @jdhid")
                .setParam("userId", userId)
                .setParam("jdhid", getLastTeacherMeetingId());
        dao.execute(sql);
        return sql.getString();
    }
}
