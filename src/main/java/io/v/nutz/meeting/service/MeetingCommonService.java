/*
 * Declares the lookups that drive the audit workflow: from a meeting or a type to its module name,
 * from a module to its starting state code, from a state code to the next one after a pass or a
 * reject, and to the state ids and the users who may audit.
 */
package io.v.nutz.meeting.service;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface MeetingCommonService {

    String findModuleNameByTypeId(Integer typeId);

    String findModuleNameByMeetingId(String meetingId);

    Integer findStartStateCodeByModuleName(String moduleName);

    Integer findAfterStateCode(Integer stateCode, boolean isPass);

    Integer findSuccessStateCode(String meetingId);

    Integer findAfterStateCodeByModuleName(Integer stateCode, String moduleName);

    Object find();

    List<Integer> findStateIdForMeCanAudit();

    List<NutMap> getNextAuditUser(Integer stateCode, String moduleName);
}
