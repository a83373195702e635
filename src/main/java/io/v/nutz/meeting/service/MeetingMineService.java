/*
 * Declares what users do with their own meetings: list them page by page, read their periods, ask
 * for leave (helpLeave marks a request made for someone else), confirm attendance, and sign in,
 * all on MeetingTimePeriodUser rows or their ids.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.Cnd;

public interface MeetingMineService {

    Pagination myMeetingPageData(PageForm pageForm, Cnd cnd);

    List<Object> findMyMeetPeriod(String meetingId, Boolean helpLeave, String userId);

    void askForLeave(List<MeetingTimePeriodUser> meetingTimePeriodUsers, Boolean helpLeave);

    void confirmMeeting(List<String> tpuIds);

    void signIn(MeetingTimePeriodUser timePeriodUser);
}
