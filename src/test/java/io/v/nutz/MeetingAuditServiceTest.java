/*
 * Tests MeetingAuditService on a leave workflow built by leaveRequests, which also signs in the
 * auditor. The audit helper looks up one period-user row by period name and user, audits it
 * through the service and reloads it. The tests check four things: the meeting list with its audit
 * counts, the per-period split between users still awaiting audit and users the signed-in auditor
 * has audited, the extra filter an auditAfterType adds, and how a decision moves the state code
 * and records an audit entry.
 */
package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.service.MeetingAuditService;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.AuditState;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.entity.Record;
import org.nutz.lang.util.NutMap;

class MeetingAuditServiceTest extends ServiceTest {

    /**
     * State kinds passed to state(...): an auditing step, a passing end and a rejecting end.
     */
    private static final int AUDIT = 1, PASS = 2, REJECTED = 3;

    private final MeetingAuditService audits = bean(MeetingAuditService.class);

    /**
     * Set by leaveRequests so that a test can add more meetings of the same type.
     */
    private int typeId;

    /**
     * A future meeting of two periods whose users a (unit u1), b (unit u2) and one with no
     * username ask for leave in state 12, which the signed-in auditor audits, as well as 15.
     */
    private MeetingInfo leaveRequests(String auditAfterType) {
        // User "b" is the only one in unit u2, which the UNIT filter test relies on.
        for (String id : List.of("auditor", "a", "b")) {
            user(id, "b".equals(id) ? "u2" : "u1");
        }
        // This user has an empty username; with two users over two periods, the counts below (four
        // requests, four audit rows) show its rows are never offered for audit.
        dao.insert("user", Chain.make("id", "nameless").add("username", ""));
        // State 12 starts the workflow: a pass leads to 13, a rejection to 14, and "auditor"
        // audits it.
        AuditState first = state(12, AUDIT, 13, 14, "auditor");
        first.setAuditAfterType(auditAfterType);
        // State 15 is a second step owned by the same auditor, so both 12 and 15 can be asked for
        // together.
        typeId = type("leave", first, state(13, PASS, null, null), state(14, REJECTED, null, null),
                state(15, AUDIT, null, null, "auditor")).getId();
        MeetingInfo meeting = meeting("future", typeId, "2099-01-10 09:00:00", 2, "a", "b", "nameless");
        // Every row of the meeting becomes a pending leave request: state 12, not joining, with a
        // reason.
        dao.update(MeetingTimePeriodUser.class, Chain.make("stateCode", 12).add("isJoin", false).add("leaveReason", "ill"),
                Cnd.where("meetingId", "=", meeting.getId()));
        // Signing in comes last so that the service's "my" queries are evaluated for the auditor.
        signIn("auditor");
        return meeting;
    }

    @Test
    void myMeetingsWithAuditCountsAndFilters() {
        MeetingInfo future = leaveRequests(null);
        meeting("past", typeId, "2020-01-10 09:00:00", 1, "a");
        MeetingInfo closed = meeting("closed", typeId, "2099-01-10 09:00:00", 1, "a");
        closed.setIsCanLeave(false);
        dao.update(closed);
        audit(future, "p1", "a", true);
        // The closed meeting is left out of the total of 2 because its isCanLeave is false.
        Pagination page = audits.myMeetingPageData(1, 10, null, null, null);
        assertEquals(2, page.getTotalCount());
        Record row = (Record) page.getList().get(0);
        assertEquals("future", row.getString("meetingName"));
        // Users a and b ask in two periods each, so there are four requests; one audited leaves
        // three.
        assertEquals(1, row.getInt("audit"));
        assertEquals(3, row.getInt("no_audit"));
        // The last argument 0 keeps meetings still to come, and 1 keeps those already past.
        assertEquals(List.of("future"), names(audits.myMeetingPageData(1, 10, null, null, 0)));
        assertEquals(List.of("past"), names(audits.myMeetingPageData(1, 10, null, null, 1)));
        assertEquals(List.of("past"), names(audits.myMeetingPageData(1, 10, "pas", String.valueOf(typeId), null)));
        // An unknown type id matches nothing and gives an empty page, not an error.
        assertEquals(List.of(), names(audits.myMeetingPageData(1, 10, null, "999", null)));
    }

    @Test
    void leaveUsersAwaitingOrAuditedByMe() {
        MeetingInfo meeting = leaveRequests(null);
        audit(meeting, "p1", "a", true);
        audit(meeting, "p1", "b", false);
        List<NutMap> awaiting = audits.getLeaveUser(meeting.getId(), "leave", "canAudit");
        // The result order is not fixed, so it is sorted by period name before comparing.
        awaiting.sort(Comparator.comparing(p -> p.getString("timePeriodName")));
        assertEquals(List.of("p1", "p2"), awaiting.stream().map(p -> p.getString("timePeriodName")).toList());
        // A period with nobody left to audit has no "users" key at all, rather than an empty list.
        assertNull(awaiting.get(0).get("users"));
        assertEquals(List.of("a", "b"), users(awaiting.get(1)));
        List<NutMap> audited = audits.getLeaveUser(meeting.getId(), "leave", "audited");
        audited.sort(Comparator.comparing(p -> p.getString("timePeriodName")));
        assertEquals(List.of("a=true", "b=false"), audited.get(0).getList("users", NutMap.class).stream()
                .map(u -> u.getString("userId") + "=" + u.get("auditState")).sorted().toList());
        assertNull(audited.get(1).get("users"));
        // Putting a's p1 row back into state 12 lets it be audited a second time, this time
        // rejected.
        update(meeting, "p1", "a", Chain.make("stateCode", 12));
        audit(meeting, "p1", "a", false);
        assertEquals(false, audits.getHasAuditUserByLoginUser(meeting.getId()).stream()
                .filter(u -> "a".equals(u.getString("userId"))).findFirst().get().get("auditState"));
    }

    @Test
    void auditAfterTypeAddsItsFilter() {
        MeetingInfo meeting = leaveRequests("UNIT");
        // With UNIT, only users in the auditor's unit u1 remain: "a", once per period, across
        // states 12 and 15.
        assertEquals(List.of("a", "a"), userIds(audits.getCanAuditUserByLoginUser(meeting.getId(), List.of(12, 15))));
        AuditState state = dao.fetch(AuditState.class, 12);
        state.setAuditAfterType("UNKNOWN");
        dao.update(state);
        // An unrecognised auditAfterType adds no filter: a and b over two periods give four rows.
        assertEquals(4, audits.getCanAuditUserByLoginUser(meeting.getId(), List.of(12, 15)).size());
    }

    @Test
    void auditMovesTheStateAndKeepsTheDecision() {
        MeetingInfo meeting = leaveRequests(null);
        MeetingTimePeriodUser passed = audit(meeting, "p1", "a", true);
        MeetingTimePeriodUser rejected = audit(meeting, "p1", "b", false);
        assertEquals(13, passed.getStateCode());
        // A granted leave keeps isJoin false, while a rejection below clears both isJoin and the
        // reason.
        assertEquals(false, passed.getIsJoin());
        NutMap entry = passed.getAuditIdList().get(0);
        // The entry records the state the audit was made in (12), not the state it moved to.
        assertEquals(12, entry.getInt("stateCode"));
        assertEquals("auditor", entry.getString("auditUser"));
        assertEquals(true, entry.getBoolean("auditState"));
        assertEquals(1, dao.count(Audit.class, Cnd.where("id", "=", entry.getString("auditId"))));
        assertEquals(14, rejected.getStateCode());
        assertNull(rejected.getIsJoin());
        assertNull(rejected.getLeaveReason());
        assertEquals(false, rejected.getAuditIdList().get(0).getBoolean("auditState"));
        dao.update(MeetingTimePeriodUser.class, Chain.make("stateCode", 12), Cnd.where("id", "=", passed.getId()));
        // A second audit appends to auditIdList rather than replacing it, giving two entries.
        assertEquals(2, audit(meeting, "p1", "a", true).getAuditIdList().size());
    }

    private MeetingTimePeriodUser audit(MeetingInfo meeting, String period, String userId, boolean isPass) {
        Cnd row = Cnd.where("meetingTimePeriodId", "=", period(meeting, period).getId()).and("userId", "=", userId);
        // The id is passed in a one-element array with a fresh Audit; the row is reloaded so the
        // caller sees what was stored.
        audits.audit(new String[] {dao.fetch(MeetingTimePeriodUser.class, row).getId()}, new Audit(), isPass);
        return dao.fetch(MeetingTimePeriodUser.class, row);
    }

    private static List<String> names(Pagination page) {
        return ((List<Record>) page.getList()).stream().map(r -> r.getString("meetingName")).toList();
    }

    private static List<String> users(NutMap period) {
        return userIds(period.getList("users", NutMap.class));
    }

    private static List<String> userIds(List<NutMap> users) {
        return users.stream().map(u -> u.getString("userId")).sorted().toList();
    }
}
