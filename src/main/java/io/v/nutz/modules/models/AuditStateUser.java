/*
 * Maps one audit_state_user row naming a user who may audit one AuditState. No key is declared,
 * and Nutz writes stateId from the parent when the rows are inserted as that state's
 * auditStateUserList.
 */
package io.v.nutz.modules.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

@Table("audit_state_user")
public class AuditStateUser implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column
    private Integer stateId;

    @Column
    private String userId;

    public Integer getStateId() {
        return stateId;
    }

    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
