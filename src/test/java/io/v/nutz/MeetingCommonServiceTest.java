/*
 * Tests the lookups of MeetingCommonService that join meetings, types and audit states. They cover
 * module names by type or by meeting, the start, next, success and after state codes of a module's
 * workflow, the states the signed-in user audits, and the next audit users of a state. For
 * teacherMeeting, those users are further narrowed by sys_user_role rows tied to congress records.
 */
package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.modules.models.AuditState;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.lang.Times;
import org.nutz.lang.util.NutMap;

class MeetingCommonServiceTest extends ServiceTest {

    private static final int AUDIT = 1, PASS = 2;

    private final MeetingCommonService common = bean(MeetingCommonService.class);

    @Test
    void moduleNamesOfMeetingsAndTypes() {
        MeetingType type = type("leave");
        MeetingInfo typed = meeting("typed", type.getId(), "2026-01-10 09:00:00", 0);
        // A meeting with no type gives a null module name, as does an unknown meeting id.
        MeetingInfo untyped = meeting("untyped", null, "2026-01-10 09:00:00", 0);
        assertEquals("leave", common.findModuleNameByTypeId(type.getId()));
        assertEquals("leave", common.findModuleNameByMeetingId(typed.getId()));
        assertNull(common.findModuleNameByMeetingId(untyped.getId()));
        assertNull(common.findModuleNameByMeetingId("unknown"));
    }

    @Test
    void workflowStatesOfAModule() {
        // State 12 leads to 13 on a pass and to 14 on a rejection; 13 is the passing end.
        MeetingType type = type("leave", state(12, AUDIT, 13, 14), state(13, PASS, null, null), state(14, AUDIT, null, null));
        AuditState withAfter = dao.fetch(AuditState.class, 14);
        // Giving state 14 an afterStateId of 12 is what findAfterStateCodeByModuleName returns
        // below; an unknown code such as 99 gives null.
        withAfter.setAfterStateId(12);
        dao.update(withAfter);
        MeetingInfo meeting = meeting("m", type.getId(), "2026-01-10 09:00:00", 0);
        assertEquals(12, common.findStartStateCodeByModuleName("leave"));
        assertNull(common.findStartStateCodeByModuleName("none"));
        assertEquals(13, common.findAfterStateCode(12, true));
        assertEquals(14, common.findAfterStateCode(12, false));
        assertEquals(13, common.findSuccessStateCode(meeting.getId()));
        assertEquals(12, common.findAfterStateCodeByModuleName(14, "leave"));
        assertNull(common.findAfterStateCodeByModuleName(99, "leave"));
        assertNull(common.find());
    }

    @Test
    void statesTheSignedInUserAudits() {
        user("a", "u1");
        // User "a" audits states 12 and 14, while 13 belongs to "b", so only 12 and 14 are
        // expected.
        type("leave", state(12, AUDIT, null, null, "a"), state(13, AUDIT, null, null, "b"), state(14, AUDIT, null, null, "a"));
        signIn("a");
        assertEquals(List.of(12, 14), common.findStateIdForMeCanAudit());
    }

    @Test
    void nextAuditUsersOfAState() {
        for (String id : List.of("me", "a", "b", "c")) {
            user(id, "u1");
        }
        // State 4910 has three auditors and 4911 has two.
        type("teacherMeeting", state(4910, AUDIT, null, null, "a", "b", "c"), state(4911, AUDIT, null, null, "a", "b"));
        dao.insert("jdh_jdhxx", Chain.make("id", "old").add("jdhkqzt", 1).add("jdhkqsj", Times.D("2025-01-01 00:00:00")));
        // Record "last" has the later time of the two congress records.
        dao.insert("jdh_jdhxx", Chain.make("id", "last").add("jdhkqzt", 1).add("jdhkqsj", Times.D("2026-01-01 00:00:00")));
        String role = "c1765c03459840c2b621d140f575c869";
        // Only "a" holds the role on record "last" with the same delegation d1 as the signed-in
        // "me". User "b" has d2 there and d1 only on "old"; user "c" has the other role.
        delegate("me", "other", "last", "d1");
        delegate("a", role, "last", "d1");
        delegate("b", role, "last", "d2");
        delegate("c", "other", "last", "d1");
        delegate("b", role, "old", "d1");
        signIn("me");
        List<NutMap> users = common.getNextAuditUser(4910, "teacherMeeting");
        assertEquals(List.of("a"), users.stream().map(u -> u.getString("userId")).toList());
        assertEquals("name a", users.get(0).getString("userName"));
        // For gdh there is no narrowing, so all three auditors of 4910 come back.
        assertEquals(3, common.getNextAuditUser(4910, "gdh").size());
        // State 4911 is not narrowed either: both of its auditors come back even for
        // teacherMeeting.
        assertEquals(2, common.getNextAuditUser(4911, "teacherMeeting").size());
    }

    /**
     * Links a user to a role, a congress record and a delegation in one sys_user_role row.
     */
    private static void delegate(String userId, String roleId, String jdhId, String delegationId) {
        dao.insert("sys_user_role", Chain.make("userid", userId).add("roleid", roleId).add("jdhid", jdhId).add("dbtId", delegationId));
    }
}
