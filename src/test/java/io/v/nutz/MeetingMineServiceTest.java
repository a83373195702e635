/*
 * Tests MeetingMineService from the signed-in user's side. It covers the meetings the user is in,
 * which become all meetings when signed in with H04, and the user's own period rows or another
 * user's when helping. It also covers asking for leave with and without a workflow, and confirming
 * attendance and signing in.
 */
package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.service.MeetingMineService;
import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

class MeetingMineServiceTest extends ServiceTest {

    private static final int AUDIT = 1, PASS = 2;

    private final MeetingMineService mine = bean(MeetingMineService.class);

    @Test
    void myMeetingsOfAPlainUserAndOfAnAdmin() {
        user("a", "u1");
        // State 12 passes to 13 and has no rejection target.
        int typeId = type("leave", state(12, AUDIT, 13, null), state(13, PASS, null, null)).getId();
        MeetingInfo mine1 = meeting("mine", typeId, "2026-01-10 09:00:00", 2, "a", "b");
        meeting("other", typeId, "2026-01-11 09:00:00", 1, "b");
        // Moving a's rows to 13 makes the list show the name of state 13, while firstState still
        // reports 12.
        dao.update(MeetingTimePeriodUser.class, Chain.make("stateCode", 13),
                Cnd.where("meetingId", "=", mine1.getId()).and("userId", "=", "a"));
        signIn("a");
        List<NutMap> rows = mine.myMeetingPageData(new PageForm(), Cnd.NEW()).getList();
        assertEquals(List.of("mine"), rows.stream().map(r -> r.getString("meetingName")).toList());
        assertEquals("state 13", rows.get(0).getString("stateName"));
        assertEquals(12, rows.get(0).getInt("firstState"));
        // Signed in with "H04", the user sees both meetings, including one they are not in.
        signIn("a", "H04");
        assertEquals(2, mine.myMeetingPageData(new PageForm(), Cnd.NEW()).getTotalCount());
    }

    @Test
    void myPeriodsOrAnotherUsersWhenHelping() {
        user("a", "u1");
        MeetingInfo meeting = meeting("m", null, "2026-01-10 09:00:00", 2, "a", "b");
        signIn("a");
        // With the flag false, the third argument is ignored and a's own rows come back, one per
        // period.
        List<Object> own = mine.findMyMeetPeriod(meeting.getId(), false, "b");
        assertEquals(2, own.size());
        assertEquals("a", ((NutMap) own.get(0)).getString("userId"));
        List<Object> helped = mine.findMyMeetPeriod(meeting.getId(), true, "b");
        assertEquals("b", ((NutMap) helped.get(0)).getString("userId"));
    }

    @Test
    void askForLeaveOwnHelpedAndWithoutStates() {
        for (String id : List.of("a", "auditor")) {
            user(id, "u1");
        }
        int typeId = type("leave", state(12, AUDIT, 13, null, "auditor"), state(13, PASS, null, null)).getId();
        MeetingInfo meeting = meeting("m", typeId, "2026-01-10 09:00:00", 1, "a", "b");
        MeetingInfo untyped = meeting("untyped", null, "2026-01-10 09:00:00", 1, "a");
        signIn("a");
        // In turn: a asks for their own leave, b's leave is asked with the flag true, and a asks
        // in the untyped meeting.
        mine.askForLeave(rows(meeting, "a"), false);
        mine.askForLeave(rows(meeting, "b"), true);
        mine.askForLeave(rows(untyped, "a"), false);
        assertFalse(rows(meeting, "a").get(0).getIsJoin());
        // An own request enters state 12 and waits for audit.
        assertEquals(12, rows(meeting, "a").get(0).getStateCode());
        // With the flag true, b's request lands in 13, the state that 12 passes to.
        assertEquals(13, rows(meeting, "b").get(0).getStateCode());
        // A meeting without a type has no states, so neither the state nor isJoin is set.
        assertNull(rows(untyped, "a").get(0).getStateCode());
        assertNull(rows(untyped, "a").get(0).getIsJoin());
    }

    @Test
    void confirmAndSignIn() {
        MeetingInfo meeting = meeting("m", null, "2026-01-10 09:00:00", 1, "a", "b");
        mine.confirmMeeting(List.of(rows(meeting, "a").get(0).getId()));
        mine.signIn(rows(meeting, "b").get(0));
        assertTrue(rows(meeting, "a").get(0).getIsJoin());
        // Signing in sets the flag and time but leaves isJoin null, whereas confirming sets it to
        // true.
        assertNull(rows(meeting, "b").get(0).getIsJoin());
        assertTrue(rows(meeting, "b").get(0).getIsSignIn());
        assertNotNull(rows(meeting, "b").get(0).getSignInDateTime());
    }

    private static List<MeetingTimePeriodUser> rows(MeetingInfo meeting, String userId) {
        return dao.query(MeetingTimePeriodUser.class, Cnd.where("meetingId", "=", meeting.getId()).and("userId", "=", userId));
    }
}
