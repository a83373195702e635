/*
 * Maintains meeting types together with their audit states and each state's audit users. add
 * inserts the type and then its states with their auditStateUserList children. edit and delete
 * look up every stateId registered under the type's module name, then clear the audit users and
 * the states for those ids. edit then reinserts the states carried by the submitted type. Each
 * write method runs under the txREAD_COMMITTED interceptor, so its steps share one transaction.
 */
package io.v.nutz.meeting.service.impl;

import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.meeting.service.MeetingTypeService;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.modules.models.AuditStateUser;
import io.v.nutz.service.impl.ViServiceImpl;

import java.util.List;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;

@IocBean(args = "refer:dao")
public class MeetingTypeServiceImpl extends ViServiceImpl<MeetingType> implements MeetingTypeService {

    @Inject
    private MeetingCommonService meetingCommonService;

    public MeetingTypeServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public int findMaxStateId() {
        // Maximum stateId across all audit states of every module, not only one type.
        return dao().func(AuditState.class, "max", "stateId");
    }

    /**
     * Selects by module name rather than meetingTypeId, so types sharing a module name share these
     * state ids.
     */
    private String[] findStateIdArray(String moduleName) {
        Sql stateSql = Sqls.create("select stateId from audit_state where module = @moduleName")
                .setParam("moduleName", moduleName).setCallback(Sqls.callback.strs());
        dao().execute(stateSql);
        return stateSql.getObject(String[].class);
    }


    private void insertAuditInfo(MeetingType meetingType) {
        List<AuditState> auditStateList = meetingType.getAuditStateList();
        if (Lang.isNotEmpty(auditStateList)) {
            for (int i = 0; i < auditStateList.size(); i++) {
                AuditState state = auditStateList.get(i);
                // Must run after the type is inserted or updated so getId() is set. insertWith
                // with this regex inserts each state plus only its auditStateUserList relation.
                state.setModule(meetingType.getModuleName());
                state.setMeetingTypeId(meetingType.getId());
                dao().insertWith(state, "^auditStateUserList$");
            }
        }
    }

    @Override
    @Aop(value = "txREAD_COMMITTED")
    public void add(MeetingType meetingType) {
        dao().insert(meetingType);
        insertAuditInfo(meetingType);
    }

    @Override
    @Aop(value = "txREAD_COMMITTED")
    public void edit(MeetingType meetingType) {
        dao().update(meetingType);
        // 先删除审核者
        // 再删除 审核状态
        String[] stateIdStr = findStateIdArray(meetingType.getModuleName());
        // Audit users are cleared before their states, by the same id list, so no user row is left
        // pointing at a removed state.
        dao().clear(AuditStateUser.class, Cnd.where("stateId", "in", stateIdStr));
        dao().clear(AuditState.class, Cnd.where("stateId", "in", stateIdStr));
        insertAuditInfo(meetingType);
    }

    @Override
    @Aop(value = "txREAD_COMMITTED")
    public void delete(MeetingType meetingType) {
        String[] stateIdStr = findStateIdArray(meetingType.getModuleName());
        // 先删除审核者
        // 再删除 审核状态
        dao().clear(AuditStateUser.class, Cnd.where("stateId", "in", stateIdStr));
        dao().clear(AuditState.class, Cnd.where("stateId", "in", stateIdStr));
        // 再删除会议类型
        dao().delete(meetingType);
    }
}
