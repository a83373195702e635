/*
 * Tests MeetingBasicStatisticsService on meetings made by congress() and congressMeeting(module,
 * number, start). pageData returns one row per meeting, latest start first, and adds per-period
 * aggregates only for the teacherMeeting and gdh modules. getUserData lists the users behind an
 * aggregate, either by aggregate name or by a label. Switching off the congress flags in jdh_jdhxx
 * and workers_congress_session must empty the representative figures.
 */
package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.service.MeetingBasicStatisticsService;
import io.v.nutz.modules.models.PageForm;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.nutz.dao.Chain;
import org.nutz.lang.util.NutMap;

class MeetingBasicStatisticsServiceTest extends ServiceTest {

    /**
     * Fixed key order, used to turn a period row into a list so it can be compared in one
     * assertion.
     */
    private static final List<String> AGGREGATES = List.of("total", "joinNum", "notJoinNum", "signJoinNum", "notJoinNullNum", "zsdbNum", "lxdbNum");

    private final MeetingBasicStatisticsService statistics = bean(MeetingBasicStatisticsService.class);

    @Test
    void pageDataAddsPeriodAggregatesForCongressModules() {
        congress();
        congressMeeting("teacherMeeting", 10, "2026-03-10 00:00:00");
        congressMeeting("gdh", 20, "2026-03-11 00:00:00");
        congressMeeting("other", 30, "2026-03-12 00:00:00");
        List<NutMap> rows = statistics.pageData(new PageForm(), null, null, null).getList();
        // Rows come latest first: "other" on the 12th, gdh on the 11th, teacherMeeting on the
        // 10th.
        assertEquals(List.of("other", "gdh", "teacherMeeting"), rows.stream().map(r -> r.getString("moduleName")).toList());
        // The "other" module gets no period aggregates at all.
        assertFalse(rows.get(0).containsKey("meetingTimeData"));
        for (NutMap row : rows.subList(1, 3)) {
            List<NutMap> periods = row.getList("meetingTimeData", NutMap.class);
            // Periods are listed p2 first, so index 1 is p1.
            assertEquals(List.of("p2", "p1"), periods.stream().map(p -> p.getString("timePeriodName")).toList());
            // In p1: 4 invited, 3 joining, 1 on leave (c), 2 signed in (a, b), 1 unaccounted for
            // (d), and one representative of each kind; getUserData below lists the same users.
            assertEquals(List.of(4, 3, 1, 2, 1, 1, 1), AGGREGATES.stream().map(a -> periods.get(1).getInt(a)).toList());
            // In p2, all four count as joining and as unaccounted for, and no one is on leave or a
            // representative.
            assertEquals(List.of(4, 4, 0, 0, 4, 0, 0), AGGREGATES.stream().map(a -> periods.get(0).getInt(a)).toList());
        }
        // A null condition updates every row, which switches off both congress flags.
        dao.update("jdh_jdhxx", Chain.make("jdhkqzt", 0), null);
        dao.update("workers_congress_session", Chain.make("startState", 0), null);
        for (NutMap row : ((List<NutMap>) statistics.pageData(new PageForm(), null, null, null).getList()).subList(1, 3)) {
            NutMap p1 = row.getList("meetingTimeData", NutMap.class).get(1);
            assertEquals(0, p1.getInt("zsdbNum"));
            // With the flags off, the aggregate count, the aggregate list and the labelled list
            // all give no formal representatives.
            assertEquals(List.of(), users(statistics.getUserData(new PageForm(), p1.getString("id"), row.getString("id"), "zsdbNum", null, null)));
            assertEquals(List.of(), userIds(statistics.getUserData(p1.getString("id"), row.getString("id"), "正式代表")));
        }
    }

    @Test
    void meetingsByTimeRangeMeetingAndType() {
        congress();
        MeetingInfo teacher = congressMeeting("teacherMeeting", 10, "2026-03-10 00:00:00");
        congressMeeting("other", 30, "2026-03-12 00:00:00");
        String[] tenth = {"2026-03-10 00:00:00", "2026-03-10 23:59:59"};
        assertEquals(List.of("teacherMeeting"), modules(statistics.pageData(new PageForm(), null, tenth, null)));
        // A one-element range filters nothing: both meetings, on the 10th and the 12th, are still
        // counted.
        assertEquals(2, statistics.pageData(new PageForm(), null, new String[] {"2026-03-11 00:00:00"}, null).getTotalCount());
        assertEquals(List.of("teacherMeeting"), modules(statistics.pageData(new PageForm(), teacher.getId(), null, null)));
        assertEquals(List.of("teacherMeeting"), modules(statistics.pageData(new PageForm(), null, null, teacher.getTypeId().toString())));
        List<MeetingInfo> meetings = (List<MeetingInfo>) statistics.getMeetingList(new String[] {"2026-03-10 00:00:00", "2026-03-12 00:00:00"});
        assertEquals(List.of("other meeting", "teacherMeeting meeting"), meetings.stream().map(MeetingInfo::getMeetingName).toList());
        // The whole-day range of the 10th keeps only the teacherMeeting meeting.
        assertEquals(1, ((List<?>) statistics.getMeetingList(tenth)).size());
    }

    @Test
    void usersBehindAnAggregateOrAFigure() {
        congress();
        for (String module : List.of("teacherMeeting", "gdh")) {
            MeetingInfo meeting = congressMeeting(module, "gdh".equals(module) ? 20 : 10, "2026-03-10 00:00:00");
            String p1 = period(meeting, "p1").getId();
            Map<String, List<String>> expected = Map.of("total", List.of("a", "b", "c", "d"), "notJoinNum", List.of("c"),
                    "signJoinNum", List.of("a", "b"), "notJoinNullNum", List.of("d"), "zsdbNum", List.of("a"), "lxdbNum", List.of("b"));
            expected.forEach((type, users) -> assertEquals(users, users(statistics.getUserData(new PageForm(), p1, meeting.getId(), type, null, null)), type));
            // The fifth argument narrows to unit u2, leaving c and d.
            assertEquals(List.of("c", "d"), users(statistics.getUserData(new PageForm(), p1, meeting.getId(), "total", "u2", null)));
            String p2 = period(meeting, "p2").getId();
            assertEquals(List.of("c", "d"), users(statistics.getUserData(new PageForm(), p2, meeting.getId(), "notJoinNullNum", "u2", null)));
            // The sixth argument "unionu1" keeps only a and b.
            assertEquals(List.of("a", "b"), users(statistics.getUserData(new PageForm(), p1, meeting.getId(), "total", null, "unionu1")));
            PageForm search = new PageForm();
            // The search name is used as a column, and the keyword "name b" matches only b's
            // username.
            search.setSearchName("u.username");
            search.setSearchKeyword("name b");
            assertEquals(List.of("b"), users(statistics.getUserData(search, p1, meeting.getId(), "total", null, null)));
            // With " desc" appended, the search does not narrow the list and all four users come
            // back.
            search.setSearchName("u.username desc");
            assertEquals(4, users(statistics.getUserData(search, p1, meeting.getId(), "total", null, null)).size());
            // Each label expects the same users as the aggregate in the same position of the map
            // above.
            Map<String, List<String>> byLabel = Map.of("应到人数", List.of("a", "b", "c", "d"), "请假人数", List.of("c"),
                    "实到人数", List.of("a", "b"), "未到人数", List.of("d"), "正式代表", List.of("a"), "列席代表", List.of("b"));
            byLabel.forEach((label, users) -> assertEquals(users, userIds(statistics.getUserData(p1, meeting.getId(), label)), label));
        }
    }

    private static List<String> modules(Pagination page) {
        return ((List<NutMap>) page.getList()).stream().map(r -> r.getString("moduleName")).toList();
    }

    /**
     * Takes Object because getUserData's result is cast to Pagination here.
     */
    private static List<String> users(Object page) {
        return userIds(((Pagination) page).getList());
    }

    private static List<String> userIds(List<NutMap> rows) {
        return rows.stream().map(r -> r.getString("userId")).sorted().toList();
    }
}
