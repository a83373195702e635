/*
 * Maps a notice in msg_notify with a string key and the congress or session it was sent for;
 * MsgNotifyUser rows point to it through titleId.
 */
package io.v.nutz.msgNotify.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A meeting's notice. teacherMeetingId names the congress (or session) it was sent for.
 */
@Table("msg_notify")
public class MsgNotify implements Serializable {

    private static final long serialVersionUID = 1L;

    @Name
    @Column
    private String id;

    @Column
    private String teacherMeetingId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTeacherMeetingId() {
        return teacherMeetingId;
    }

    public void setTeacherMeetingId(String teacherMeetingId) {
        this.teacherMeetingId = teacherMeetingId;
    }
}
