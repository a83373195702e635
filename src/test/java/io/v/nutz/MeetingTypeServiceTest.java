/*
 * Tests MeetingTypeService. Adding is done through the type helper, and edit and delete are called
 * directly. A type stores its states, tagged with its module and type id, and the users of each
 * state. Edit replaces only the states of its own module, delete removes the type with its states
 * and users, and findMaxStateId looks across all modules.
 */
package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingTypeService;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.modules.models.AuditStateUser;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.dao.Cnd;

class MeetingTypeServiceTest extends ServiceTest {

    private static final int AUDIT = 1, PASS = 2;

    @Test
    void addStoresTheTypeItsStatesAndTheirUsers() {
        // State 10 has users a and b, and state 11 has none.
        MeetingType type = type("leave", state(10, AUDIT, 11, null, "a", "b"), state(11, PASS, null, null));
        assertEquals("leave", dao.fetch(MeetingType.class, type.getId()).getModuleName());
        AuditState state = dao.fetch(AuditState.class, 10);
        assertEquals("leave", state.getModule());
        assertEquals(type.getId(), state.getMeetingTypeId());
        assertEquals(2, dao.count(AuditState.class, Cnd.where("meetingTypeId", "=", type.getId())));
        assertEquals(2, dao.count(AuditStateUser.class, Cnd.where("stateId", "=", 10)));
    }

    @Test
    void editReplacesTheStatesAndUsersOfItsModule() {
        MeetingType type = type("leave", state(10, AUDIT, 11, null, "a", "b"), state(11, PASS, null, null));
        // A second module whose state 30 and user a must survive the edit.
        type("other", state(30, AUDIT, null, null, "a"));
        type.setMeetingTypeName("renamed");
        type.setAuditStateList(List.of(state(20, AUDIT, null, null, "c")));
        bean(MeetingTypeService.class).edit(type);
        assertEquals("renamed", dao.fetch(MeetingType.class, type.getId()).getMeetingTypeName());
        assertEquals(List.of(20), dao.query(AuditState.class, Cnd.where("module", "=", "leave")).stream().map(AuditState::getStateId).toList());
        // User a now comes only from "other" and c from state 20; the a and b of state 10 are
        // gone.
        assertEquals(List.of("a", "c"), dao.query(AuditStateUser.class, null).stream().map(AuditStateUser::getUserId).sorted().toList());
    }

    @Test
    void deleteRemovesTheTypeWithItsStatesAndUsers() {
        MeetingType type = type("leave@staff", state(10, AUDIT, 11, null, "a"), state(11, PASS, null, null));
        // This module's type, its state 30 and its one user are what must remain.
        type("other", state(30, AUDIT, null, null, "b"));
        bean(MeetingTypeService.class).delete(type);
        assertEquals(1, dao.count(MeetingType.class));
        assertEquals(List.of(30), dao.query(AuditState.class, null).stream().map(AuditState::getStateId).toList());
        assertEquals(1, dao.count(AuditStateUser.class));
    }

    @Test
    void findMaxStateIdLooksAtEveryModule() {
        type("leave", state(10, AUDIT, null, null), state(11, PASS, null, null));
        type("other", state(30, AUDIT, null, null));
        // The answer is 30 from "other", although "leave" tops out at 11.
        assertEquals(30, bean(MeetingTypeService.class).findMaxStateId());
    }
}
