/*
 * Maps one workers_congress_representative row linking a session to a representative and the role
 * held there, the same shape as Jdh_db for teacher congresses. No key is declared, so rows are
 * matched by column conditions.
 */
package io.v.nutz.workersCongress.model;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

/**
 * A representative (userId, a sys_user id) of a workers' congress session, with the role held
 * there.
 */
@Table("workers_congress_representative")
public class WorkersCongressRepresentative implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The column is named gdh_id outright, because by default Nutz would map the field gdhId to a
     * column named gdhId.
     */
    @Column("gdh_id")
    private String gdhId;

    @Column
    private String userId;

    @Column
    private String roleId;

    public String getGdhId() {
        return gdhId;
    }

    public void setGdhId(String gdhId) {
        this.gdhId = gdhId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
