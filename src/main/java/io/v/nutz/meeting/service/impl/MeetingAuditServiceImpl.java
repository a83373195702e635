/*
 * Serves the meeting leave-audit screens for the logged-in auditor: a paged list of meetings with
 * pending-audit counts, the per-time-period user lists, and recording audit decisions. The two
 * user queries, can-audit and has-audit, feed both the page counts and the period grouping. Each
 * audit decision appends an entry to a row's auditIdList JSON array and moves its stateCode. That
 * array is then read back, through JSON_CONTAINS and JSON parsing, to find what the current user
 * has already judged.
 */
package io.v.nutz.meeting.service.impl;

import cn.hutool.core.collection.ListUtil;
import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.base.utils.DateUtil;
import io.v.nutz.base.utils.Vi;
import io.v.nutz.constant.AuditTypeEnum;
import io.v.nutz.meeting.models.CustomAuditTypeHandle;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.service.MeetingAuditService;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.modules.models.Audit;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.web.commons.utils.ShiroUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.entity.Record;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.json.Json;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

/**
 * Built by the IoC container with the "dao" bean passed to the constructor; the two service fields
 * are injected afterwards.
 */
@IocBean(args = {"refer:dao"})
public class MeetingAuditServiceImpl extends ViServiceImpl implements MeetingAuditService {

    public MeetingAuditServiceImpl(Dao dao) {
        super(dao);
    }

    @Inject
    private MeetingCommonService meetingCommonService;
    @Inject
    private Vi vi;


    @Override
    public Pagination myMeetingPageData(int pageNumber, int pageSize, String keySearchWord, String typeId, Integer meetingTime) {
        // The audit column counts this meeting's time-period-user rows whose auditIdList holds an
        // entry with auditUser equal to the current user id bound as @userid.
        Sql sql = Sqls.create(
                "SELECT\n" +
                        "	info.*,\n" +
                        "	type.meetingTypeName,\n" +
                        "	type.moduleName,\n" +
                        "	(select count(*) from meeting_time_period_user where meetingId=info.id and JSON_CONTAINS(auditIdList, JSON_OBJECT('auditUser', @userid))) as audit\n" +
                        "FROM\n" +
                        "	meeting_info info\n" +
                        "	LEFT JOIN meeting_type type ON type.id = info.typeId\n" +
                        "	LEFT JOIN audit_state state ON state.module = type.moduleName\n" +
                        "$condition\n"
        ).setParam("userid", ShiroUtil.getPrincipalProperty("id"));
        Cnd cnd = Cnd.NEW();
        cnd.andEX("info.isCanLeave", "=", 1);
        // The list of states the current user may audit is fetched once and reused both for the
        // SQL filter and for every per-meeting pending count below.
        List<Integer> stateIdForMeCanAudit = meetingCommonService.findStateIdForMeCanAudit();
        cnd.and("state.stateId", "in", stateIdForMeCanAudit);
        if (StringUtils.isNotBlank(keySearchWord)) {
            SqlExpressionGroup seg = new SqlExpressionGroup();
            seg.orLike("info.meetingName", keySearchWord);
            seg.orLike("info.location", keySearchWord);
            cnd.and(seg);
        }
        if (StrUtil.isNotBlank(typeId)) {
            cnd.andEX("info.typeId", "=", typeId);
        }
        // A null meetingTime applies no time filter; 0 keeps meetings starting now or later, and
        // any other value keeps meetings that already started.
        if (meetingTime != null) {
            if (meetingTime == 0) {
                //未完成
                cnd.andEX("info.startTime", ">=", DateUtil.getDateTime());
            } else {
                //已完成
                cnd.andEX("info.startTime", "<", DateUtil.getDateTime());
            }
        }
        // The join to audit_state on the module name can yield one row per matching state, so
        // grouping by meeting id keeps each meeting once per page.
        cnd.groupBy("info.id");
        cnd.desc("startTime");
        sql.setCondition(cnd);
        Pagination pagination = listPage(pageNumber, pageSize, sql);
        List<Object> list = pagination.getList();
        // Runs one extra query per meeting on the page, storing under no_audit how many users
        // still await this user's audit.
        list.forEach(item -> {
            Record map = (Record) item;
            List<NutMap> canAuditUserByLoginUser = getCanAuditUserByLoginUser(map.getString("id"), stateIdForMeCanAudit);
            //查找未审核人数
            map.put("no_audit", canAuditUserByLoginUser.size());
        });
        return pagination;
    }

    // Returns the meeting's time periods, each with a users list of the matching period users;
    // auditType "canAudit" selects pending users, and any other value selects users this auditor
    // has already handled.
    @Override
    public List<NutMap> getLeaveUser(String meetingId, String moduleName, String auditType) {
        Sql sqlTimePeriod = Sqls.create(
                "select\n" +
                        "    id,\n" +
                        "    startTime,\n" +
                        "    endTime,\n" +
                        "    timePeriodName\n" +
                        "from\n" +
                        "    meeting_time_period\n" +
                        "$condition\n"
        );
        Cnd cndTimePeriod = Cnd.NEW();
        cndTimePeriod.and("meetingId", "=", meetingId);
        sqlTimePeriod.setCondition(cndTimePeriod);
        List<NutMap> timePeriodList = listMap(sqlTimePeriod);
        List<NutMap> list;
        if ("canAudit".equals(auditType)) {
            list = getCanAuditUserByLoginUser(meetingId, meetingCommonService.findStateIdForMeCanAudit());
        } else {
            list = getHasAuditUserByLoginUser(meetingId);
        }
        // LinkedHashMap keeps the users of each period in the order the query returned them.
        LinkedHashMap<String, List<NutMap>> map = new LinkedHashMap<>();
        list.forEach(item -> {
            String meetingTimePeriodId = item.getString("meetingTimePeriodId");
            if (map.containsKey(meetingTimePeriodId)) {
                map.get(meetingTimePeriodId).add(item);
            } else {
                List<NutMap> listMap = new ArrayList<>();
                listMap.add(item);
                map.put(meetingTimePeriodId, listMap);
            }
        });
        timePeriodList.forEach(item -> {
            String id = item.getString("id");
            // A period with no matching users gets null rather than an empty list, because map.get
            // finds no key for it.
            item.put("users", map.get(id));
        });
        return timePeriodList;
    }

    // Runs inside the transaction interceptor named txREAD_COMMITTED, so the inserted audit and
    // all row updates belong to one transaction.
    @Override
    @Aop("txREAD_COMMITTED")
    public void audit(String[] tpuIds, Audit audit, boolean isPass) {
        // The audit record is inserted before the loop, and its id is what every appended entry
        // references.
        dao().insert(audit);
        for (String tpuId : tpuIds) {
            MeetingTimePeriodUser periodUser = dao().fetch(MeetingTimePeriodUser.class, tpuId);
            // The stage before the transition is kept so the appended entry records where the
            // decision was made. For example, stateCode 2 is stored in the entry even if
            // findAfterStateCode moves the row to 3.
            Integer stateCode = periodUser.getStateCode();
            //找审核以后的stateCode
            Integer afterStateCode = meetingCommonService.findAfterStateCode(stateCode, isPass);
            periodUser.setStateCode(afterStateCode);
            //当前审核信息加入审核id列表
            List<NutMap> auditIdList = periodUser.getAuditIdList();
            if (Lang.isEmpty(auditIdList)) {
                auditIdList = new ArrayList<>();
            }
            //stateCode 审批阶段 auditId 审批lisiId,auditUser 用户，auditState 审核结果
            auditIdList.add(NutMap.NEW().addv("stateCode", stateCode).addv("auditId", audit.getId()).addv("auditUser", ShiroUtil.getPrincipalProperty("id")).addv("auditState", isPass));
            periodUser.setAuditIdList(auditIdList);
            // On rejection the user's join flag and leave reason are cleared, so the request must
            // be filled in again.
            if (!isPass) {
                periodUser.setIsJoin(null);
                periodUser.setLeaveReason(null);
            }
            dao().update(periodUser);
        }
    }

    // Lists a meeting's period users that have a non-empty username and sit in a state the current
    // user is assigned to in audit_state_user. The state must also have an audit type of AUDIT.
    @Override
    public List<NutMap> getCanAuditUserByLoginUser(String meetingId, List<Integer> stateIdForMeCanAudit) {
        Sql sql = Sqls.create(
                "SELECT\n" +
                        "    mu.*,\n" +
                        "    u.username,\n" +
                        "    u.loginname,\n" +
                        "    u.sex,\n" +
                        "    u.unionid,\n" +
                        "    u.unitid,\n" +
                        "    u.unitname,\n" +
                        "    state.auditAfterType\n" +
                        "FROM\n" +
                        "    meeting_time_period_user mu\n" +
                        "    left join `user` u on mu.userId=u.id\n" +
                        "    LEFT JOIN audit_state state on state.stateId = mu.stateCode\n" +
                        "$condition\n"
        );
        Cnd cnd = Cnd.NEW();
        cnd.andEX("mu.meetingId", "=", meetingId);
        cnd.and("u.username", "is not", null);
        cnd.and("u.username", "!=", "");
        cnd.and("mu.stateCode", "in", Sqls.createf("SELECT stateId FROM audit_state_user WHERE userid = '%s'", ShiroUtil.getPrincipalProperty("id")));
        //去除暂未开放审核
        cnd.and("state.stateAuditType", "in", Lang.list(AuditTypeEnum.AUDIT.getValue()));
        //兼容原有动态设置查询条件
        List<AuditState> auditStateList = dao().query(AuditState.class, Cnd.where("stateId", "in", stateIdForMeCanAudit));
        SqlExpressionGroup sqlExpressionGroup = new SqlExpressionGroup();
        auditStateList.forEach(v -> {
            if (StrUtil.isNotBlank(v.getAuditAfterType())) {
                // auditAfterType names a CustomAuditTypeHandle constant; a name that resolves to
                // null adds nothing, while a found handler appends its own expressions to the
                // shared group.
                CustomAuditTypeHandle instance = io.v.nutz.lang.Enum.instance(CustomAuditTypeHandle.class, v.getAuditAfterType());
                if (instance != null) {
                    instance.next(sqlExpressionGroup);
                }
            }
        });
        // The group is added only when some handler contributed, so an empty group never reaches
        // the WHERE clause.
        if (!sqlExpressionGroup.isEmpty()) {
            cnd.and(sqlExpressionGroup);
        }
        sql.setCondition(cnd);
        return listMap(sql);
    }

    // Lists the meeting's period users whose auditIdList contains at least one entry made by the
    // current user, tagging each with that user's decision.
    @Override
    public List<NutMap> getHasAuditUserByLoginUser(String meetingId) {
        Sql sql = Sqls.create(
                "select\n" +
                "    mu.*,\n" +
                "    u.username,\n" +
                "    u.loginname,\n" +
                "    u.unitname\n" +
                "from\n" +
                "     meeting_time_period_user mu\n" +
                "left join\n" +
                "    `user` u on mu.userid=u.id\n" +
                "$condition\n");
        Cnd cnd = Cnd.NEW();
        cnd.and("meetingId", "=", meetingId);
        cnd.and(new Static("JSON_CONTAINS(auditIdList, JSON_OBJECT('auditUser', '"+ShiroUtil.getPrincipalProperty("id")+"'))"));
        sql.setCondition(cnd);
        List<NutMap> list = listMap(sql);
        list.forEach(item->{
            // auditIdList is stored as JSON text, so it is parsed here to read the individual
            // entries.
            List<NutMap> auditIdList = Json.fromJsonAsList(NutMap.class, item.getString("auditIdList"));
            Boolean auditState = false;
            for (NutMap map:ListUtil.reverseNew(auditIdList)) {
                // Entries are appended in audit order, so the loop runs from the newest entry and
                // takes the latest decision this user made on the row. A missing auditState in that
                // entry gives null, while finding no entry keeps false.
                if(map.getString("auditUser").equals(ShiroUtil.getPrincipalProperty("id"))){
                    auditState = map.get("auditState")==null?null:map.getBoolean("auditState");
                    break;
                }
            }
            item.put("auditState", auditState);
        });
        return list;
    }

}
