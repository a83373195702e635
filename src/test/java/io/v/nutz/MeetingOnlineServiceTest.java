/*
 * Tests MeetingOnlineService on congress meetings. It covers the paged list of meetings with their
 * periods and the signature sheet, which carries role names only for teacherMeeting and gdh. It
 * also covers the real-time counters of a period, including how the congress flags affect the
 * representative counters, and the order of signed-in users.
 */
package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.meeting.service.MeetingOnlineService;
import io.v.nutz.modules.models.PageForm;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

class MeetingOnlineServiceTest extends ServiceTest {

    private final MeetingOnlineService online = bean(MeetingOnlineService.class);

    @Test
    void pageDataListsMeetingsWithTheirPeriods() {
        congress();
        congressMeeting("teacherMeeting", 10, "2026-03-10 00:00:00");
        congressMeeting("gdh", 20, "2026-03-11 00:00:00");
        PageForm form = new PageForm();
        List<NutMap> rows = online.pageData(form, Cnd.NEW()).getList();
        // gdh on the 11th comes before teacherMeeting on the 10th.
        assertEquals(List.of("gdh", "teacherMeeting"), rows.stream().map(r -> r.getString("moduleName")).toList());
        List<MeetingTimePeriod> periods = rows.get(0).getList("timePeriods", MeetingTimePeriod.class);
        // Here periods come in p1, p2 order.
        assertEquals(List.of("p1", "p2"), periods.stream().map(MeetingTimePeriod::getTimePeriodName).toList());
        form.setSearchKeyword("teacher");
        assertEquals(1, online.pageData(form, Cnd.NEW()).getTotalCount());
    }

    @Test
    void signatureSheetWithRoleNamesOfTheCongress() {
        congress();
        MeetingInfo teacherMeeting = congressMeeting("teacherMeeting", 10, "2026-03-10 00:00:00");
        String teacher = period(teacherMeeting, "p1").getId();
        String gdh = period(congressMeeting("gdh", 20, "2026-03-10 00:00:00"), "p1").getId();
        String other = period(congressMeeting("other", 30, "2026-03-10 00:00:00"), "p1").getId();
        for (String periodId : List.of(teacher, gdh)) {
            // Only a and b carry a role name; c and d get null.
            assertEquals(List.of("logina=formal", "loginb=attending", "loginc=null", "logind=null"),
                    online.exportSignature(periodId).stream().map(r -> r.getString("loginname") + "=" + r.get("roleName")).sorted().toList());
        }
        List<NutMap> plain = online.exportSignature(other);
        assertEquals(4, plain.size());
        // For another module the rows have no roleName key at all.
        assertFalse(plain.get(0).containsKey("roleName"));
        // A period with no users gives an empty sheet rather than an error.
        MeetingTimePeriod empty = new MeetingTimePeriod();
        empty.setMeetingId(teacherMeeting.getId());
        dao.insert(empty);
        assertEquals(List.of(), online.exportSignature(empty.getId()));
    }

    @Test
    void realTimeCountersOfAPeriod() {
        congress();
        MeetingInfo teacher = congressMeeting("teacherMeeting", 10, "2026-03-10 00:00:00");
        MeetingInfo gdh = congressMeeting("gdh", 20, "2026-03-10 00:00:00");
        MeetingInfo other = congressMeeting("other", 30, "2026-03-10 00:00:00");
        // Counters come in a fixed order, so they are compared as a list.
        List<String> withRepresentatives = List.of("shouldComeNumber=4", "actualComeNumber=1", "signInNumber=2",
                "zsdbNumber=1", "lxdbNumber=1", "leaveNumber=1");
        assertEquals(withRepresentatives, counters(period(teacher, "p1").getId()));
        assertEquals(withRepresentatives, counters(period(gdh, "p1").getId()));
        // Other modules omit the two representative counters, leaving four entries.
        assertEquals(List.of("shouldComeNumber=4", "actualComeNumber=1", "signInNumber=2", "leaveNumber=1"),
                counters(period(other, "p1").getId()));
        dao.update("jdh_jdhxx", Chain.make("jdhkqzt", 0), null);
        dao.update("workers_congress_session", Chain.make("startState", 0), null);
        for (MeetingInfo meeting : List.of(teacher, gdh)) {
            // With the flags off, the representative counters are still present at positions 3 and
            // 4 but read 0.
            assertEquals(List.of("zsdbNumber=0", "lxdbNumber=0"), counters(period(meeting, "p1").getId()).subList(3, 5));
        }
    }

    @Test
    void signedInUsersNewestFirst() {
        congress();
        MeetingInfo meeting = congressMeeting("other", 30, "2026-03-10 00:00:00");
        // User b is listed ahead of a.
        assertEquals(List.of("b", "a"), online.getSignInUser(period(meeting, "p1").getId()).stream().map(u -> u.getString("userId")).toList());
    }

    /**
     * Each counter is a key/value map, joined here as "key=value".
     */
    private List<String> counters(String periodId) {
        return online.getRealTimeData(periodId).stream().map((Map<String, Object> c) -> c.get("key") + "=" + c.get("value")).toList();
    }
}
