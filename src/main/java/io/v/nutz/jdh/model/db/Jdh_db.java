/*
 * Maps one jdh_db row that links a congress (jdhid) to a representative and the role held there.
 * The entity declares no primary key, so rows are found, updated and removed by conditions on
 * their columns rather than by an id.
 */
package io.v.nutz.jdh.model.db;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

/**
 * A representative (dbid, a sys_user id) of a teacher congress, with the role held there.
 */
@Table("jdh_db")
public class Jdh_db implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column
    private String jdhid;

    @Column
    private String dbid;

    @Column
    private String roleid;

    public String getJdhid() {
        return jdhid;
    }

    public void setJdhid(String jdhid) {
        this.jdhid = jdhid;
    }

    public String getDbid() {
        return dbid;
    }

    public void setDbid(String dbid) {
        this.dbid = dbid;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }
}
