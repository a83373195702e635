package io.v.nutz.meeting.models;

import io.v.nutz.modules.models.AuditState;

import java.io.Serializable;
import java.util.List;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("meeting_type")
public class MeetingType implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @Column
    private int id;

    @Column
    private String meetingTypeName;

    /**
     * The module name shared with AuditState.module, which ties this type to its workflow states.
     */
    @Column
    private String moduleName;

    // The submitted audit states; MeetingTypeService stores them under the type's module name.
    private List<AuditState> auditStateList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMeetingTypeName() {
        return meetingTypeName;
    }

    public void setMeetingTypeName(String meetingTypeName) {
        this.meetingTypeName = meetingTypeName;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public List<AuditState> getAuditStateList() {
        return auditStateList;
    }

    public void setAuditStateList(List<AuditState> auditStateList) {
        this.auditStateList = auditStateList;
    }
}
