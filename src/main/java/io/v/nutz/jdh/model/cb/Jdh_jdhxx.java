/*
 * Maps a teacher congress row with a string key, an attendance state flag and the time that state
 * applies from.
 */
package io.v.nutz.jdh.model.cb;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A teacher congress. jdhkqzt 1 means its attendance is open, since jdhkqsj.
 */
@Table("jdh_jdhxx")
public class Jdh_jdhxx implements Serializable {

    private static final long serialVersionUID = 1L;

    @Name
    @Column
    private String id;

    @Column
    private Integer jdhkqzt;

    /**
     * Vi picks the congress that has jdhkqzt 1 and the latest jdhkqsj, so this time orders
     * congresses when several are open.
     */
    @Column
    private Date jdhkqsj;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getJdhkqzt() {
        return jdhkqzt;
    }

    public void setJdhkqzt(Integer jdhkqzt) {
        this.jdhkqzt = jdhkqzt;
    }

    public Date getJdhkqsj() {
        return jdhkqsj;
    }

    public void setJdhkqsj(Date jdhkqsj) {
        this.jdhkqsj = jdhkqsj;
    }
}
