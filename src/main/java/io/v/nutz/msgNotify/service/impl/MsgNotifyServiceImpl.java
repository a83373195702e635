/*
 * Turns user rows into the list of their userId strings.
 */
package io.v.nutz.msgNotify.service.impl;

import io.v.nutz.msgNotify.service.MsgNotifyService;

import java.util.List;
import java.util.stream.Collectors;

import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean
public class MsgNotifyServiceImpl implements MsgNotifyService {

    @Override
    public List<String> userData(List<NutMap> userList) {
        // Order is kept and duplicates stay. A row without userId gives null, and a null list
        // throws a NullPointerException.
        return userList.stream().map(v -> v.getString("userId")).collect(Collectors.toList());
    }
}
