/*
 * Declares meeting type upkeep: add, edit, delete, and the largest audit state id.
 */
package io.v.nutz.meeting.service;

import io.v.nutz.meeting.models.MeetingType;

public interface MeetingTypeService {

    int findMaxStateId();

    void add(MeetingType meetingType);

    void edit(MeetingType meetingType);

    void delete(MeetingType meetingType);
}
