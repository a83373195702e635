/*
 * Maps a workers' congress session with a string key, a start state and a start time. The state
 * flag and its time play the same part that jdhkqzt and jdhkqsj play for a teacher congress in
 * Jdh_jdhxx.
 */
package io.v.nutz.workersCongress.model;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Name;
import org.nutz.dao.entity.annotation.Table;

/**
 * A workers' congress session. startState 1 means it has started, at startTime.
 */
@Table("workers_congress_session")
public class WorkersCongressSession implements Serializable {

    private static final long serialVersionUID = 1L;

    @Name
    @Column
    private String id;

    /**
     * An Integer, so a row may hold null; only the value 1 has a stated meaning.
     */
    @Column
    private Integer startState;

    @Column
    private Date startTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getStartState() {
        return startState;
    }

    public void setStartState(Integer startState) {
        this.startState = startState;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
}
