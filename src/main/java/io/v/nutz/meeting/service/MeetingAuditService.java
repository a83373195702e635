/*
 * Declares the audit side of meetings: a page of meetings filtered by keyword, type and time, the
 * users on leave for a meeting, passing or rejecting a set of rows with one Audit record, and the
 * users that the signed-in auditor can audit or has audited.
 */
package io.v.nutz.meeting.service;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.modules.models.Audit;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface MeetingAuditService {

    Pagination myMeetingPageData(int pageNumber, int pageSize, String keySearchWord, String typeId, Integer meetingTime);

    List<NutMap> getLeaveUser(String meetingId, String moduleName, String auditType);

    void audit(String[] tpuIds, Audit audit, boolean isPass);

    List<NutMap> getCanAuditUserByLoginUser(String meetingId, List<Integer> stateIdForMeCanAudit);

    List<NutMap> getHasAuditUserByLoginUser(String meetingId);
}
