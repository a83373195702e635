/*
 * Declares the meeting statistics reads: a page filtered by meeting, a time range given as a
 * string array and a type, a meeting list for a time range, and user data.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface MeetingBasicStatisticsService {

    Pagination pageData(PageForm pageForm, String meetingId, String[] meetingTime, String typeId);

    Object getMeetingList(String[] meetingTime);

    /**
     * The two getUserData overloads differ in their arguments: this one adds paging and unit and
     * union filters, and the other returns a plain list.
     */
    Object getUserData(PageForm pageForm, String id, String meetingId, String type, String unitId, String unionId);

    List<NutMap> getUserData(String id, String meetingId, String type);
}
