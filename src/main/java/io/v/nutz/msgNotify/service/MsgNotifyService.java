package io.v.nutz.msgNotify.service;

import java.util.List;

import org.nutz.lang.util.NutMap;

public interface MsgNotifyService {

    /**
     * The userId values of the given user rows, the receivers of a notice.
     */
    List<String> userData(List<NutMap> userList);
}
