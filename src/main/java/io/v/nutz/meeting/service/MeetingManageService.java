/*
 * Declares meeting administration: a page of meetings for a condition, adding, editing with a new
 * list of member ids, and deleting a meeting by id.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.modules.models.PageForm;

import java.util.List;

import org.nutz.dao.Cnd;

public interface MeetingManageService {

    Pagination pageData(PageForm pageForm, Cnd cnd);

    void doAdd(MeetingInfo meetingInfo);

    void doEdit(MeetingInfo meetingInfo, List<String> userIds);

    void doDelete(String id);
}
