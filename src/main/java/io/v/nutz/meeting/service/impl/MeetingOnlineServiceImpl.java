/*
 * Serves the online meeting screens with read queries over meeting_info, each meeting's time
 * periods, and the per-period attendee table meeting_time_period_user. pageData lists meetings
 * newest first, with each meeting's periods attached. exportSignature lists a period's attendees
 * and adds a roleName when the meeting type's module is "teacherMeeting" or "gdh". getRealTimeData
 * builds ordered label/key/value counters for one period and reuses getSignInUser to find who
 * signed in. The injected MeetingCommonService supplies the state code that marks approved leave.
 */
package io.v.nutz.meeting.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.jdh.model.cb.Jdh_jdhxx;
import io.v.nutz.jdh.model.db.Jdh_db;
import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.meeting.service.MeetingOnlineService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.msgNotify.models.MsgNotify;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.workersCongress.model.WorkersCongressRepresentative;
import io.v.nutz.workersCongress.model.WorkersCongressSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.Daos;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

@IocBean(args = "refer:dao")
public class MeetingOnlineServiceImpl extends ViServiceImpl implements MeetingOnlineService {


    /**
     * Used only by getRealTimeData, to get the state code for a meeting.
     */
    @Inject
    private MeetingCommonService meetingCommonService;


    public MeetingOnlineServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination pageData(PageForm pageForm, Cnd cnd) {
        // qrCodeUrl is a bound parameter, so every row carries that key. $condition is replaced by
        // the caller's Cnd after the keyword filter and ordering are added to it.
        Sql sql = Sqls.create("SELECT\n" +
                "\tinfo.*,\n" +
                "\ttype.meetingTypeName,\n" +
                "\ttype.moduleName,\n" +
                "\t@qrCodeUrl as qrCodeUrl\n" +
                "FROM\n" +
                "\tmeeting_info info\n" +
                "\tLEFT JOIN meeting_type type ON type.id = info.typeId\n" +
                "$condition\n");
        sql.setParam("qrCodeUrl", "");
        // A non-blank keyword matches either the meeting name or the location and is ANDed with
        // the caller's conditions. The caller's Cnd object itself is changed, including the
        // descending startTime order added below.
        if (StrUtil.isNotBlank(pageForm.getSearchKeyword())) {
            SqlExpressionGroup seg = new SqlExpressionGroup();
            seg.orLike("info.meetingName", pageForm.getSearchKeyword());
            seg.orLike("info.location", pageForm.getSearchKeyword());
            cnd.and(seg);
        }
        cnd.desc("info.startTime");
        sql.setCondition(cnd);
        Pagination pagination = list(pageForm, sql);
        List<NutMap> list = pagination.getList();
        // Runs one extra query per row on the page, attaching that meeting's periods sorted by
        // startTime under the key timePeriods.
        for (NutMap map : list) {

            // 获取会议下面的时段
            List<MeetingTimePeriod> timePeriods = dao().query(MeetingTimePeriod.class, Cnd.where("meetingId", "=", map.getString("id", "")).asc("startTime"));
            map.setv("timePeriods", timePeriods);

        }
        pagination.setList(list);
        return pagination;
    }

    @Override
    public List<NutMap> exportSignature(String timePeriodId) {
        // The WHERE clause tests a tpu column, which drops the user rows that the RIGHT JOIN would
        // add without a tpu match. Only users linked to this period are returned.
        Sql sql = Sqls.create("SELECT\n" +
                "\tu.username,\n" +
                "\tu.loginname,\n" +
                "\tu.unitname,\n" +
                "\tu.unionname,\n" +
                "\tu.mobile\n" +
                "FROM\n" +
                "\t`meeting_time_period_user` tpu\n" +
                "\tRIGHT JOIN `user` u ON u.id = tpu.userId\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        cnd.and("tpu.meetingTimePeriodId", "=", timePeriodId);
        sql.setCondition(cnd);
        List<NutMap> users = listMap(sql);

        // timePeriodId must reference an existing period whose meeting and type also exist;
        // otherwise a NullPointerException is thrown in this chain.
        MeetingTimePeriod period = dao().fetch(MeetingTimePeriod.class, timePeriodId);
        MeetingInfo meetingInfo = dao().fetch(MeetingInfo.class, period.getMeetingId());
        MeetingType meetingType = dao().fetch(MeetingType.class, meetingInfo.getTypeId());

        // Role rows are matched on login name, not user id, so login names are collected here and
        // bound into the IN list below.
        List<String> loginNames = users.stream().map(m -> m.getString("loginname")).collect(Collectors.toList());
        List<NutMap> roleNameList = new ArrayList<>();
        // For teacher meetings, roles come from jdh_db for the congress id stored on the meeting's
        // notification.
        if (meetingType.getModuleName().equals("teacherMeeting")) {
            MsgNotify notify = dao().fetch(MsgNotify.class, meetingInfo.getNotifyId());
            Sql sqlRoleName = Sqls.create("SELECT\n" +
                            "\tus.loginname,\n" +
                            "\tsr.`name`\n" +
                            "FROM\n" +
                            "\t`jdh_db` db\n" +
                            "\tLEFT JOIN sys_user us ON us.id=db.dbid\n" +
                            "\tLEFT JOIN sys_role sr ON sr.id = db.roleid\n" +
                            "where db.jdhid=@jdhid and us.loginname in (@loginNames)\n")
                    .setParam("jdhid", notify.getTeacherMeetingId())
                    .setParam("loginNames", loginNames.isEmpty() ? null : loginNames);
            roleNameList = listMap(sqlRoleName);
        } else if (meetingType.getModuleName().equals("gdh")) {
            MsgNotify notify = dao().fetch(MsgNotify.class, meetingInfo.getNotifyId());
            Sql sqlRoleName = Sqls.create("SELECT\n" +
                            "\tus.loginname,\n" +
                            "\tsr.`name`\n" +
                            "FROM\n" +
                            "\t`workers_congress_representative` db\n" +
                            "\tLEFT JOIN sys_user us ON us.id = db.userId\n" +
                            "\tLEFT JOIN sys_role sr ON sr.id = db.roleId\n" +
                            "WHERE\n" +
                            "\tdb.gdh_id = @jdhid and us.loginname in (@loginNames)\n")
                    .setParam("jdhid", notify.getTeacherMeetingId())
                    .setParam("loginNames", loginNames.isEmpty() ? null : loginNames);
            roleNameList = listMap(sqlRoleName);
        }

        // Runs only when roles were found; otherwise no row gets a roleName key at all. When roles
        // were found, each row gets the first matching role name or an explicit null, so a user
        // with two roles keeps whichever row the query returned first.
        if (Lang.isNotEmpty(roleNameList)) {
            final List<NutMap> finalRoleNameList = roleNameList;
            users.forEach(m -> {
                NutMap roleNameMap = finalRoleNameList.stream().filter(r -> r.getString("loginname").equals(m.getString("loginname"))).findFirst().orElse(null);
                if (Lang.isNotEmpty(roleNameMap)) {
                    m.setv("roleName", roleNameMap.getString("name"));
                } else {
                    m.setv("roleName", null);
                }
            });
        }

        return users;
    }

    @Override
    public List<Map<String, Object>> getRealTimeData(String timePeriodId) {
        MeetingTimePeriod timePeriod = dao().fetch(MeetingTimePeriod.class, timePeriodId);
        // The state code that marks approved leave for this period's meeting, bound into the
        // counters below.
        Integer stateCode = meetingCommonService.findSuccessStateCode(timePeriod.getMeetingId());
        // Four scalar subqueries return one row. Example: 10 users are assigned, 6 signed in, and
        // 2 have isJoin = 0 with the approved state code and no sign-in. That gives
        // shouldComeNumber 10, signInNumber 6, leaveNumber 2 and actualComeNumber 2, because
        // actualComeNumber counts rows with no sign-in that are not approved leave.
        Sql sql = Sqls.create("SELECT\n" +
                "(select count(1) from meeting_time_period_user where meetingTimePeriodId = @timePeriodId) as shouldComeNumber,\n" +
                "(select count(1) from meeting_time_period_user where meetingTimePeriodId = @timePeriodId and (isJoin is null or (isJoin is not null and stateCode != @stateCode)) and isSignIn is null) as actualComeNumber,\n" +
                "(select count(1) from meeting_time_period_user where meetingTimePeriodId = @timePeriodId and isSignIn = 1) as signInNumber,\n" +
                "(select count(1) from meeting_time_period_user where meetingTimePeriodId = @timePeriodId and isJoin = 0 and stateCode = @stateCode) as leaveNumber\n");
        sql.setParam("stateCode", stateCode).setParam("timePeriodId", timePeriodId);
        // The map callback yields the single result row; getInt falls back to 0 for any count that
        // is missing.
        NutMap dataMap = (NutMap) Daos.query(dao(), sql.toString(), Sqls.callback.map());

        List<Map<String, Object>> list = new ArrayList<>();
        // List order is fixed: these three counters, then representative counters for congress
        // modules, and leaveNumber always last.
        list.add(Map.of("label", "应到人数", "key", "shouldComeNumber", "value", dataMap.getInt("shouldComeNumber", 0)));
        list.add(Map.of("label", "未到人数", "key", "actualComeNumber", "value", dataMap.getInt("actualComeNumber", 0)));
        list.add(Map.of("label", "签到人数", "key", "signInNumber", "value", dataMap.getInt("signInNumber", 0)));

        MeetingInfo meetingInfo = dao().fetch(MeetingInfo.class, timePeriod.getMeetingId());
        MeetingType meetingType = dao().fetch(MeetingType.class, meetingInfo.getTypeId());
        if ("teacherMeeting".equals(meetingType.getModuleName())) {
            // 教代会需要额外统计正式代表和列席代表的签到数量

            // 从教代会代表表里面找出已签到的正式代表和列席代表
            Jdh_jdhxx jdh = dao().fetch(Jdh_jdhxx.class, Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));
            // The congress used is the latest one with jdhkqzt = 1, ordered by jdhkqsj, and does
            // not depend on timePeriodId. If there is none, no representative is counted.
            List<NutMap> signInUser = getSignInUser(timePeriodId);
            List<String> userList = signInUser.stream().map(o -> o.getString("userId")).collect(Collectors.toList());

            List<Jdh_db> dbList = dao().query(Jdh_db.class, Cnd.where("jdhid", "=", jdh == null ? null : jdh.getId()));
            // Counts representatives of this congress who hold each fixed role id and whose dbid
            // is among the signed-in user ids. These counts are long, while the other values are
            // int.
            long zsdb = dbList.stream().filter(o -> o.getRoleid().equals("1427083503b74aa0885d104419b33170") && userList.contains(o.getDbid())).count();
            long lxdb = dbList.stream().filter(o -> o.getRoleid().equals("f411b5965d364876830aa6d597491038") && userList.contains(o.getDbid())).count();
            list.add(Map.of("label", "正式代表", "key", "zsdbNumber", "value", zsdb));
            list.add(Map.of("label", "列席代表", "key", "lxdbNumber", "value", lxdb));
        } else if ("gdh".equals(meetingType.getModuleName())) {
            //工代会
            // 从工代会代表表里面找出已签到的正式代表和列席代表
            WorkersCongressSession gdh = dao().fetch(WorkersCongressSession.class, Cnd.where("startState", "=", 1).desc("startTime"));
            // For gdh, the session is the latest with startState = 1 by startTime, chosen the same
            // way as above.
            List<NutMap> signInUser = getSignInUser(timePeriodId);
            List<String> userList = signInUser.stream().map(o -> o.getString("userId")).collect(Collectors.toList());

            List<WorkersCongressRepresentative> dbList = dao().query(WorkersCongressRepresentative.class, Cnd.where("gdh_id", "=", gdh == null ? null : gdh.getId()));
            // Same counting as the teacher branch, using roleId and userId from the representative
            // table.
            long zsdb = dbList.stream().filter(o -> o.getRoleId().equals("5f2fa7750e884b9793c27480977d75ad") && userList.contains(o.getUserId())).count();
            long lxdb = dbList.stream().filter(o -> o.getRoleId().equals("8bf27c18e3034219876214d09c8fff31") && userList.contains(o.getUserId())).count();
            list.add(Map.of("label", "正式代表", "key", "zsdbNumber", "value", zsdb));
            list.add(Map.of("label", "列席代表", "key", "lxdbNumber", "value", lxdb));
        }
        list.add(Map.of("label", "请假人数", "key", "leaveNumber", "value", dataMap.getInt("leaveNumber", 0)));

        return list;
    }

    @Override
    public List<NutMap> getSignInUser(String timePeriodId) {
        // Returns only signed-in rows, newest sign-in first. userId comes from tpu, so it is
        // present even when the LEFT JOIN finds no user and the name columns are null.
        Sql sql = Sqls.create("SELECT\n" +
                "    tpu.userId,\n" +
                "\tu.loginname,\n" +
                "\tu.username,\n" +
                "\tu.sex,\n" +
                "\tu.unitname,\n" +
                "\ttpu.signInDateTime\n" +
                "FROM\n" +
                "\t`meeting_time_period_user` tpu\n" +
                "\tLEFT JOIN `user` u ON u.id = tpu.userId\n" +
                "WHERE\n" +
                "\ttpu.meetingTimePeriodId = @timePeriodId\n" +
                "\tAND tpu.isSignIn = 1\n" +
                "ORDER BY tpu.signInDateTime desc\n");
        sql.setParam("timePeriodId", timePeriodId);
        return listMap(sql);
    }
}
