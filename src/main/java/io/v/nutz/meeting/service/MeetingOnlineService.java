/*
 * Declares the live view of a meeting: a page of meetings for a condition, and, for one time
 * period, the signatures to export, the real-time data and the users who have signed in.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.PageForm;

import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.lang.util.NutMap;

public interface MeetingOnlineService {

    Pagination pageData(PageForm pageForm, Cnd cnd);

    List<NutMap> exportSignature(String timePeriodId);

    List<Map<String, Object>> getRealTimeData(String timePeriodId);

    List<NutMap> getSignInUser(String timePeriodId);
}
