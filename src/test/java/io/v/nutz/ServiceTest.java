package io.v.nutz;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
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
        try {
            ioc = Start.ioc();
        } catch (ClassNotFoundException e) {
            throw Lang.wrapThrow(e);
        }
        dao = ioc.get(Dao.class, "dao");
    }

    @BeforeEach
    void emptyDatabase() {
        Sql tables = Sqls.queryString("select table_name from information_schema.tables where table_schema = database()");
        dao.execute(tables);
        for (String table : tables.getObject(String[].class)) {
            dao.clear(table);
        }
    }

    protected static <T> T bean(Class<T> type) {
        return ioc.getByType(type);
    }

    protected static void user(String id, String unitid) {
        dao.insert("user", Chain.make("id", id).add("username", "name " + id).add("loginname", "login" + id)
                .add("unitid", unitid).add("unionid", "union" + unitid));
    }

    protected static void signIn(String id, String... roles) {
        SignIn.as(dao, id, roles);
    }

    protected static AuditState state(int stateId, int auditType, Integer afterPass, Integer afterReject, String... auditUsers) {
        AuditState state = new AuditState();
        state.setStateId(stateId);
        state.setStateName("state " + stateId);
        state.setStateAuditType(auditType);
        state.setAfterPassStateId(afterPass);
        state.setAfterRejectStateId(afterReject);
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
            period.setStartTime(Times.D(startTime.substring(0, 11) + String.format("%02d:00:00", 8 + i)));
            periodList.add(period);
        }
        meeting.setMeetingTimePeriods(periodList);
        bean(MeetingManageService.class).doAdd(meeting);
        return meeting;
    }

    protected static MeetingTimePeriod period(MeetingInfo meeting, String name) {
        return dao.fetch(MeetingTimePeriod.class, Cnd.where("meetingId", "=", meeting.getId()).and("timePeriodName", "=", name));
    }
}
