/*
 * Builds the IoC container and its Dao once, in the static initializer, and every subclass and
 * test shares them. Before each test every table of the connection's current schema is cleared.
 * Fixture rows are then added in one of two ways: plain rows go straight through the Dao, while
 * meeting types and meetings go through MeetingTypeService and MeetingManageService.
 * congressMeeting chains the helpers in a fixed order, because later steps need the stored
 * meeting's id and its period rows: it stores the type, stores the meeting, then edits the
 * meeting's rows.
 */
package io.v.nutz;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.models.MeetingUser;
import io.v.nutz.meeting.service.MeetingManageService;
import io.v.nutz.meeting.service.MeetingTypeService;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.modules.models.AuditStateUser;
import io.v.nutz.web.SignIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.Ioc;
import org.nutz.lang.Lang;
import org.nutz.lang.Times;

/**
 * The container of every test, on the database of db.properties, emptied before each test; and
 * the rows that the tests start from.
 */
public abstract class ServiceTest {

    protected static Ioc ioc;

    protected static Dao dao;

    static {
        // A static initializer cannot throw the checked ClassNotFoundException, so it is rethrown
        // unchecked, and a failure then stops every subclass from loading.
        try {
            ioc = Start.ioc();
        } catch (ClassNotFoundException e) {
            throw Lang.wrapThrow(e);
        }
        dao = ioc.get(Dao.class, "dao");
    }

    @BeforeEach
    void emptyDatabase() {
        // database() names the schema of the current connection, so only that schema's tables are
        // listed, not those of others on the same server.
        Sql tables = Sqls.queryString("select table_name from information_schema.tables where table_schema = database()");
        dao.execute(tables);
        // dao.clear without a condition deletes every row but keeps the table, so later inserts
        // find the schema intact.
        for (String table : tables.getObject(String[].class)) {
            dao.clear(table);
        }
    }

    protected static <T> T bean(Class<T> type) {
        return ioc.getByType(type);
    }

    protected static void user(String id, String unitid) {
        // Other columns are derived from the arguments, e.g. user("a", "u1") gives username "name
        // a", loginname "logina" and unionid "unionu1".
        dao.insert("user", Chain.make("id", id).add("username", "name " + id).add("loginname", "login" + id)
                .add("unitid", unitid).add("unionid", "union" + unitid));
    }

    protected static void signIn(String id, String... roles) {
        // SignIn.as selects this id from the user table, so call user(id, ...) first; the subject
        // stays bound to the current thread.
        SignIn.as(dao, id, roles);
    }

    protected static AuditState state(int stateId, int auditType, Integer afterPass, Integer afterReject, String... auditUsers) {
        AuditState state = new AuditState();
        state.setStateId(stateId);
        state.setStateName("state " + stateId);
        state.setStateAuditType(auditType);
        state.setAfterPassStateId(afterPass);
        state.setAfterRejectStateId(afterReject);
        // With no audit users, the list is empty rather than null.
        List<AuditStateUser> users = new ArrayList<>();
        for (String userId : auditUsers) {
            AuditStateUser user = new AuditStateUser();
            user.setUserId(userId);
            users.add(user);
        }
        state.setAuditStateUserList(users);
        return state;
    }

    /**
     * A meeting type of that module, stored with its states through MeetingTypeService.
     */
    protected static MeetingType type(String module, AuditState... states) {
        MeetingType type = new MeetingType();
        type.setMeetingTypeName("type " + module);
        type.setModuleName(module);
        type.setAuditStateList(Arrays.asList(states));
        // congressMeeting reads getId() from the returned object after this call.
        bean(MeetingTypeService.class).add(type);
        return type;
    }

    /**
     * A leave-enabled meeting starting at that time, with those users and periods named p1, p2,
     * ..., stored through MeetingManageService.
     */
    protected static MeetingInfo meeting(String name, Integer typeId, String startTime, int periods, String... userIds) {
        MeetingInfo meeting = new MeetingInfo();
        meeting.setMeetingName(name);
        meeting.setLocation("room of " + name);
        meeting.setStartTime(Times.D(startTime));
        meeting.setTypeId(typeId);
        meeting.setIsCanLeave(true);
        List<MeetingUser> users = new ArrayList<>();
        for (String userId : userIds) {
            MeetingUser user = new MeetingUser();
            user.setUserId(userId);
            users.add(user);
        }
        meeting.setMeetingUserList(users);
        List<MeetingTimePeriod> periodList = new ArrayList<>();
        for (int i = 1; i <= periods; i++) {
            MeetingTimePeriod period = new MeetingTimePeriod();
            period.setTimePeriodName("p" + i);
            // substring(0, 11) keeps "yyyy-MM-dd " and adds hour 8 + i. For example "2026-03-10
            // 08:00:00" with 2 periods gives p1 at 09:00:00 and p2 at 10:00:00. startTime must
            // have at least 11 characters, and at most 15 periods keep the hour at 23 or below.
            period.setStartTime(Times.D(startTime.substring(0, 11) + String.format("%02d:00:00", 8 + i)));
            periodList.add(period);
        }
        meeting.setMeetingTimePeriods(periodList);
        bean(MeetingManageService.class).doAdd(meeting);
        return meeting;
    }

    protected static MeetingTimePeriod period(MeetingInfo meeting, String name) {
        // A misspelt period name yields null here, and update then fails on getId().
        return dao.fetch(MeetingTimePeriod.class, Cnd.where("meetingId", "=", meeting.getId()).and("timePeriodName", "=", name));
    }

    /**
     * Role ids used as they stand: the JDH ones go into jdh_db and the GDH ones into
     * workers_congress_representative, each also as a sys_role row.
     */
    protected static final String JDH_FORMAL = "1427083503b74aa0885d104419b33170", JDH_ATTENDING = "f411b5965d364876830aa6d597491038",
            GDH_FORMAL = "5f2fa7750e884b9793c27480977d75ad", GDH_ATTENDING = "8bf27c18e3034219876214d09c8fff31";

    /**
     * Users a, b (unit u1), c and d (unit u2). In the latest teacher congress "last" and workers'
     * session "s-last", a is a formal and b an attending representative; c is one in the older
     * ones.
     */
    protected static void congress() {
        for (String id : List.of("a", "b", "c", "d")) {
            // compareTo against "c" puts a and b in u1, and c and d in u2.
            user(id, id.compareTo("c") < 0 ? "u1" : "u2");
            dao.insert("sys_user", Chain.make("id", id).add("loginname", "login" + id));
        }
        for (String role : List.of(JDH_FORMAL, GDH_FORMAL)) {
            dao.insert("sys_role", Chain.make("id", role).add("name", "formal"));
        }
        for (String role : List.of(JDH_ATTENDING, GDH_ATTENDING)) {
            dao.insert("sys_role", Chain.make("id", role).add("name", "attending"));
        }
        dao.insert("jdh_jdhxx", Chain.make("id", "old").add("jdhkqzt", 1).add("jdhkqsj", Times.D("2025-01-01 00:00:00")));
        // The later start time makes "last" the latest congress; "s-last" below is the latest
        // session in the same way.
        dao.insert("jdh_jdhxx", Chain.make("id", "last").add("jdhkqzt", 1).add("jdhkqsj", Times.D("2026-01-01 00:00:00")));
        dao.insert("workers_congress_session", Chain.make("id", "s-old").add("startState", 1).add("startTime", Times.D("2025-01-01 00:00:00")));
        dao.insert("workers_congress_session", Chain.make("id", "s-last").add("startState", 1).add("startTime", Times.D("2026-01-01 00:00:00")));
        for (String[] row : new String[][] {{"last", "a", JDH_FORMAL}, {"last", "b", JDH_ATTENDING}, {"old", "c", JDH_FORMAL}}) {
            dao.insert("jdh_db", Chain.make("jdhid", row[0]).add("dbid", row[1]).add("roleid", row[2]));
        }
        for (String[] row : new String[][] {{"s-last", "a", GDH_FORMAL}, {"s-last", "b", GDH_ATTENDING}, {"s-old", "c", GDH_FORMAL}}) {
            dao.insert("workers_congress_representative", Chain.make("gdh_id", row[0]).add("userId", row[1]).add("roleId", row[2]));
        }
    }

    /**
     * A meeting of that module, states firstState (audit) and firstState + 1 (granted), whose
     * notice names the latest congress or session. Its periods p1 and p2 hold a, b, c and d; in
     * p1, a signs in at 09:00, b at 09:30, c is on granted leave and d is absent, their leave not yet
     * granted.
     */
    protected static MeetingInfo congressMeeting(String module, int firstState, String startTime) {
        // For firstState 10 this gives state 10 (audit type 1, passing to 11) and state 11 (audit
        // type 2, with no next state).
        int typeId = type(module, state(firstState, 1, firstState + 1, null), state(firstState + 1, 2, null, null)).getId();
        MeetingInfo meeting = meeting(module + " meeting", typeId, startTime, 2, "a", "b", "c", "d");
        // The notify id is set after doAdd has stored the meeting, so the stored row needs the
        // explicit update.
        meeting.setNotifyId("n-" + module);
        dao.update(meeting);
        // Module "gdh" links to the session "s-last", and any other module links to the congress
        // "last".
        dao.insert("msg_notify", Chain.make("id", "n-" + module).add("teacherMeetingId", "gdh".equals(module) ? "s-last" : "last"));
        update(meeting, "p1", "a", Chain.make("isSignIn", true).add("signInDateTime", Times.D("2026-03-10 09:00:00")));
        update(meeting, "p1", "b", Chain.make("isSignIn", true).add("signInDateTime", Times.D("2026-03-10 09:30:00")));
        // c's stateCode is the granted state firstState + 1, while d below stays at firstState,
        // still under audit.
        update(meeting, "p1", "c", Chain.make("isJoin", false).add("stateCode", firstState + 1));
        update(meeting, "p1", "d", Chain.make("isJoin", false).add("stateCode", firstState));
        return meeting;
    }

    protected static void update(MeetingInfo meeting, String period, String userId, Chain chain) {
        // This updates every period-user row matching the period and the user, and changes nothing
        // if doAdd stored no such row.
        dao.update(MeetingTimePeriodUser.class, chain, Cnd.where("meetingTimePeriodId", "=", period(meeting, period).getId()).and("userId", "=", userId));
    }
}
