package io.v.nutz.msgNotify.models;

import java.io.Serializable;

import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Table;

/**
 * A receiver of a notice; titleId is the notice's id.
 */
@Table("msg_notify_user")
public class MsgNotifyUser implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column
    private String titleId;

    public String getTitleId() {
        return titleId;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }
}
