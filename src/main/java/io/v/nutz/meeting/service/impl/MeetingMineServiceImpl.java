/*
 * Serves the signed-in user's side of meetings: a paged list of meetings with attendance and audit
 * state, the periods a user is attached to, and updates to period-user rows for leave requests,
 * attendance confirmation and sign-in. The user id comes from the Shiro principal's "id" property.
 * Leave requests get the audit module and a state code from MeetingCommonService and write them
 * onto the rows. A request the user files for themselves also looks up the next auditors and
 * passes them to MsgNotifyService.userData.
 */
package io.v.nutz.meeting.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.meeting.service.MeetingMineService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.msgNotify.service.MsgNotifyService;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.util.NutMap;

@IocBean(args = "refer:dao")
public class MeetingMineServiceImpl extends ViServiceImpl implements MeetingMineService{
    
    @Inject
    private MeetingCommonService meetingCommonService;

    @Inject
    private MsgNotifyService msgNotifyService;
    
    public MeetingMineServiceImpl(Dao dao) {
        super(dao);
    }

    @Override
    public Pagination myMeetingPageData(PageForm pageForm, Cnd cnd) {
        // Id of the signed-in user, used to narrow the list for users without the privileged
        // roles.
        String userId = (String) ShiroUtil.getPrincipalProperty("id");
        // firstState is the lowest stateId defined for the module of the meeting's type. The joins
        // give one row per period-user row, and the grouping below collapses them.
        Sql sql = Sqls.create(
                "SELECT\n" +
                        "\tinfo.*,\n" +
                        "\ttype.meetingTypeName,\n" +
                        "\tmu.isJoin,\n" +
                        "\tstate.stateName,\n" +
                        "\tstate.stateColor,\n" +
                        "\tmu.stateCode,\n" +
                        "\t(select stateId from audit_state where module = type.moduleName order by stateId asc limit 1) firstState\n" +
                        "FROM\n" +
                        "\tmeeting_info info\n" +
                        "\tLEFT JOIN meeting_type type ON type.id = info.typeId\n" +
                        "\tLEFT JOIN meeting_time_period_user mu ON mu.meetingId = info.id\n" +
                        "\tLEFT JOIN audit_state state on state.stateId = mu.stateCode\n" +
                        "$condition\n");
        // Holders of any listed role see every meeting. Everyone else sees only meetings where
        // they have a period row, and the joined mu columns are limited to their own rows.
        if(!io.v.nutz.util.ShiroUtil.hasAnyRoles(new String[]{"sysadmin", "A06", "H04","jdhdbt01"})){
            Sql userSql = Sqls.create("select meetingId from meeting_time_period_user where userId = @userId").setParam("userId",userId);
            cnd.and("info.id","in",userSql);
            cnd.and("mu.userid","=",userId);
        }
        // The column names are left unqualified here, unlike in the manage list, so they resolve
        // against the joined tables.
        if(StrUtil.isNotBlank(pageForm.getSearchKeyword())){
            SqlExpressionGroup seg = new SqlExpressionGroup();
            seg.orLike("meetingName",pageForm.getSearchKeyword());
            seg.orLike("location",pageForm.getSearchKeyword());
            cnd.and(seg);
        }
        // Grouping by info.id gives one row per meeting. The database picks which joined row
        // supplies the mu and state columns.
        cnd.groupBy("info.id");
        cnd.desc("info.startTime");
        sql.setCondition(cnd);
        return list(pageForm,sql);
    }

    @Override
    public List<Object> findMyMeetPeriod(String meetingId,Boolean helpLeave,String userId) {
        Sql sql = Sqls.create(
                "SELECT\n" +
                        "\ttp.id AS tpid,\n" +
                        "\ttp.startTime,\n" +
                        "\ttp.endTime,\n" +
                        "\ttp.timePeriodName,\n" +
                        "\ttpu.*,\n" +
                        "\ttpu.id as tpuId,\n" +
                        "\tstate.stateName,\n" +
                        "\tstate.stateAuditType\n" +
                        "FROM\n" +
                        "\tmeeting_time_period tp\n" +
                        "\tLEFT JOIN meeting_time_period_user tpu ON tpu.meetingTimePeriodId = tp.id\n" +
                        "\tLEFT JOIN audit_state state on state.stateId = tpu.stateCode\n" +
                        "$condition\n");
        Cnd cnd = Cnd.NEW();
        cnd.and("tp.meetingId", "=", meetingId);
        // With helpLeave the given userId is used; otherwise the current user's id is used and
        // userId is ignored.
        cnd.and("tpu.userId","=",helpLeave ? userId : ShiroUtil.getPrincipalProperty("id"));
        sql.setCondition(cnd);
        return listMap(sql);
    }

    @Override
    public void askForLeave(List<MeetingTimePeriodUser> meetingTimePeriodUsers,Boolean helpLeave) {
        // All rows are taken to belong to one meeting, read from the first element, so the list
        // must not be empty.
        String meetingId = meetingTimePeriodUsers.get(0).getMeetingId();
        String moduleName = meetingCommonService.findModuleNameByMeetingId(meetingId);
        // A leave filed on someone's behalf takes the meeting's success state code. Filing your
        // own leave takes the module's start state. A null code leaves every row unchanged.
        Integer stateCode = helpLeave ? meetingCommonService.findSuccessStateCode(meetingId) : meetingCommonService.findStartStateCodeByModuleName(moduleName);
        if(stateCode != null) {
            meetingTimePeriodUsers.forEach(item -> {
                item.setIsJoin(false);
                item.setStateCode(stateCode);
            });
            // updateIgnoreNull writes only non-null fields, so each row's isJoin and stateCode
            // change along with whatever else the caller set. Each row needs its id.
            dao().updateIgnoreNull(meetingTimePeriodUsers);
            // Only a user's own request looks up the auditors for the new state and passes them to
            // the notification service.
            if (!helpLeave) { //我发起的申请
                List<NutMap> userIdMap = meetingCommonService.getNextAuditUser(stateCode, moduleName);
                msgNotifyService.userData(userIdMap);
                MeetingInfo meetingInfo = dao().fetch(MeetingInfo.class,meetingId);
                String loginname = ShiroUtil.getPlatformUsername();
                // The text names the requester's login name and the meeting and asks the reader to
                // approve.
                String msg = String.format("%s针对%s提交了请假申请，请您审批！", loginname, meetingInfo.getMeetingName());
            }
        }

    }

    @Override
    public void confirmMeeting(List<String> tpuIds) {
        // A single UPDATE sets isJoin on every row whose id is listed.
        Chain chain = Chain.make("isJoin",true);
        Cnd cnd = Cnd.where("id","in",tpuIds);
        dao().update(MeetingTimePeriodUser.class,chain,cnd);
    }

    @Override
    public void signIn(MeetingTimePeriodUser timePeriodUser) {
        // The sign-in time is the server's clock. updateIgnoreNull leaves the other columns as
        // stored, so the row is found by the id the caller supplies.
        timePeriodUser.setIsSignIn(true);
        timePeriodUser.setSignInDateTime(new Date());
        dao().updateIgnoreNull(timePeriodUser);
    }
}
