/*
 * Tests MeetingManageService. It covers the paged meeting list with keyword, paging and type name,
 * the rows stored when a meeting is added, and how doEdit reconciles users and periods. It also
 * covers doDelete, which removes a meeting together with its users, periods, period-user rows and
 * linked notification.
 */
package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.models.MeetingUser;
import io.v.nutz.meeting.service.MeetingManageService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.msgNotify.models.MsgNotify;
import io.v.nutz.msgNotify.models.MsgNotifyUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

class MeetingManageServiceTest extends ServiceTest {

    private final MeetingManageService manage = bean(MeetingManageService.class);

    @Test
    void pageDataListsNewestFirstWithKeywordAndPage() {
        int typeId = type("leave").getId();
        meeting("first", typeId, "2026-01-10 09:00:00", 0);
        meeting("second", typeId, "2026-01-12 09:00:00", 0);
        meeting("third", typeId, "2026-01-11 09:00:00", 0);
        meeting("other", typeId, "2026-01-13 09:00:00", 0);
        PageForm form = new PageForm();
        form.setPageSize(2);
        // The keyword "t" matches first, third and other but not second, so the total is 3.
        form.setSearchKeyword("t");
        Pagination page = manage.pageData(form, Cnd.NEW());
        assertEquals(3, page.getTotalCount());
        List<NutMap> rows = page.getList();
        // Latest start first with page size 2: other (13th), then third (11th).
        assertEquals(List.of("other", "third"), rows.stream().map(r -> r.getString("meetingName")).toList());
        assertEquals("type leave", rows.get(0).getString("meetingTypeName"));
    }

    @Test
    void doAddStoresUsersPeriodsAndOneRowPerPeriodAndUser() {
        // Two users over two periods give two MeetingUser rows, two periods and one period-user
        // row per pair.
        MeetingInfo meeting = meeting("m", null, "2026-01-10 09:00:00", 2, "a", "b");
        assertNotNull(meeting.getId());
        assertEquals(2, dao.count(MeetingUser.class, Cnd.where("meetingId", "=", meeting.getId())));
        assertEquals(2, dao.count(MeetingTimePeriod.class, Cnd.where("meetingId", "=", meeting.getId())));
        for (String name : List.of("p1", "p2")) {
            assertEquals(List.of("a", "b"), periodUsers(period(meeting, name).getId()));
        }
    }

    @Test
    void doEditAddsKeepsAndRemovesUsersAndPeriods() {
        MeetingInfo meeting = meeting("m", null, "2026-01-10 09:00:00", 2, "a", "b");
        MeetingTimePeriod kept = period(meeting, "p1");
        kept.setTimePeriodName("kept");
        MeetingTimePeriod added = new MeetingTimePeriod();
        added.setTimePeriodName("added");
        meeting.setMeetingName("edited");
        // The kept period is renamed, a new one is added and p2 is dropped; users b and c replace
        // a and b.
        meeting.setMeetingTimePeriods(new ArrayList<>(List.of(kept, added)));
        manage.doEdit(meeting, List.of("b", "c"));
        assertEquals("edited", dao.fetch(MeetingInfo.class, meeting.getId()).getMeetingName());
        assertEquals(List.of("b", "c"), dao.query(MeetingUser.class, Cnd.where("meetingId", "=", meeting.getId()).asc("userId"))
                .stream().map(MeetingUser::getUserId).toList());
        assertEquals(List.of("added", "kept"), dao.query(MeetingTimePeriod.class, Cnd.where("meetingId", "=", meeting.getId())
                .asc("timePeriodName")).stream().map(MeetingTimePeriod::getTimePeriodName).toList());
        // Period users follow the new user list: a's row goes and c's is added.
        assertEquals(List.of("b", "c"), periodUsers(kept.getId()));
        assertEquals(List.of("b", "c"), periodUsers(period(meeting, "added").getId()));
        // Two periods times two users leaves four rows; all of p2's rows are gone.
        assertEquals(4, dao.count(MeetingTimePeriodUser.class));
    }

    @Test
    void doDeleteRemovesTheMeetingWithAllItsRows() {
        MeetingInfo meeting = meeting("m", null, "2026-01-10 09:00:00", 2, "a");
        // Linking a notification, with one user row, to the meeting through notifyId lets the
        // delete be checked against it.
        meeting.setNotifyId("n1");
        dao.update(meeting);
        dao.insert("msg_notify", Chain.make("id", "n1"));
        dao.insert("msg_notify_user", Chain.make("titleId", "n1"));
        // A second meeting with one user and one period, whose rows must survive; hence the counts
        // of 1.
        meeting("kept", null, "2026-01-10 09:00:00", 1, "a");
        manage.doDelete(meeting.getId());
        assertEquals(List.of("kept"), dao.query(MeetingInfo.class, null).stream().map(MeetingInfo::getMeetingName).toList());
        assertEquals(1, dao.count(MeetingUser.class));
        assertEquals(1, dao.count(MeetingTimePeriod.class));
        assertEquals(1, dao.count(MeetingTimePeriodUser.class));
        assertEquals(0, dao.count(MsgNotify.class));
        assertEquals(0, dao.count(MsgNotifyUser.class));
    }

    /**
     * User ids of one period in ascending order.
     */
    private static List<String> periodUsers(String periodId) {
        return dao.query(MeetingTimePeriodUser.class, Cnd.where("meetingTimePeriodId", "=", periodId).asc("userId"))
                .stream().map(MeetingTimePeriodUser::getUserId).toList();
    }
}
