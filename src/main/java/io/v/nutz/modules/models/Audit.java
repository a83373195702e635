/*
 * Maps an audit record in the audit table; only the uuid key is declared here. Because @Prev fills
 * id on the object before insert, the caller can read the new id back afterwards.
 */
package io.v.nutz.modules.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.EL;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Prev;
import org.nutz.dao.entity.annotation.Table;

@Table("audit")
public class Audit implements Serializable {

    private static final long serialVersionUID = 1L;

    @Name
    @Column
    @Prev(els = @EL("uuid()"))
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
