/*
 * Resolves audit workflow state for meetings. A meeting's typeId leads to a MeetingType, whose
 * moduleName selects that module's AuditState rows; the start, success, after-pass, after-reject
 * and next state ids are read from those rows. Other methods read the signed-in user's id from
 * ShiroUtil, either to find the states that user is assigned to or to list the users assigned to a
 * state.
 */
package io.v.nutz.meeting.service.impl;

import cn.hutool.core.util.StrUtil;

import io.v.nutz.base.utils.Vi;
import io.v.nutz.constant.AuditTypeEnum;
import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.modules.models.AuditState;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.util.ShiroUtil;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

@IocBean(args = { "refer:dao" })
public class MeetingCommonServiceImpl extends
		ViServiceImpl implements MeetingCommonService {
	public MeetingCommonServiceImpl(Dao dao) {
		super(dao);
	}

	// Supplies the latest teacher meeting id and the user's delegation id, used only in
	// getNextAuditUser.
	@Inject
	private Vi vi;
	
	/**
	 * 通过会议类型Id获取模块名称
	 */
	public String findModuleNameByTypeId(Integer typeId) {
		//通过类型Id查询会议类型
		MeetingType meetingType = this.dao().fetch(MeetingType.class, Cnd.where("id", "=", typeId));
		//查询结果不为空
		if (Lang.isNotEmpty(meetingType)) {
			return meetingType.getModuleName();
		}
		return null;
	}

	/**
	 * 通过会议Id查询对应模块名称
	 */
	@Override
	public String findModuleNameByMeetingId(String meetingId) {
		//查询会议
		MeetingInfo meetingInfo = this.dao().fetch(MeetingInfo.class, meetingId);
		//查询结果不为空，且会议类型Id不为空
		if (Lang.isNotEmpty(meetingInfo) && null != meetingInfo.getTypeId()) {
			// A meeting with no typeId, or an unknown meeting id, yields null without querying
			// types.
			return this.findModuleNameByTypeId(meetingInfo.getTypeId());
		}
		return null;
	}

	/**
	 * 根据 模块名称 查询审核开始状态
	 */
	@Override
	public Integer findStartStateCodeByModuleName(String moduleName) {
		//根据模块名称 升序排列 查询所有审核状态
		List<AuditState> auditStateList = dao().query(AuditState.class, Cnd.where("module", "=", moduleName).asc("stateId"));
		//获取状态Id 并使用比较器获取最小值
		Optional<Integer> minOptional = auditStateList.stream().map(AuditState::getStateId).min(Comparator.comparingInt(a -> a));
		// The smallest stateId of the module; a module with no states returns null.
		return minOptional.orElse(null);
	}

	/**
	 * 根据 当前会议状态Id 查询 审核通过/不通过的状态Id
	 */
	@Override
	public Integer findAfterStateCode(Integer stateCode, boolean isPass) {
		//根据会议状态Id查询 当前会议审核状态
		AuditState auditState = dao().fetch(AuditState.class, stateCode);
		//如果审核通过  则返回出来通过后状态的Id   如果不通过 则返回审核不通过后的状态Id
		return isPass ? auditState.getAfterPassStateId() : auditState.getAfterRejectStateId();
	}

	/**
	 * 根据会议所属模块 查询对应的 处理成功状态 编码
	 */
	@Override
	public Integer findSuccessStateCode(String meetingId) {
		//根据会议Id 查询会议对应 模块名称
		String moduleName = this.findModuleNameByMeetingId(meetingId);
		//通过 模块名称 与 处理成功代码 查询对应状态位
		Cnd cnd = Cnd.where("module", "=", moduleName).and("stateAuditType", "=", AuditTypeEnum.PROCESS_PASS.getValue());
		// fetch returns a single row, so one PROCESS_PASS state per module is expected.
		AuditState auditState = dao().fetch(AuditState.class,cnd);

		// The statistics queries compare meeting_time_period_user.stateCode against this value.
		return auditState.getStateId();

	}
	
	/**根据 当前状态Id 获取 下一步需要流转到的状态Id
	 */
	public Integer findAfterStateCodeByModuleName(Integer stateCode, String moduleName) {
		// Matches on the stateId column and returns null when no row has it.
		AuditState auditState = dao().fetch(AuditState.class, Cnd.where("stateId","=",stateCode));
		if (Lang.isNotEmpty(auditState)) {
			return auditState.getAfterStateId();
		}
		return null;
	}

	// Loads the audit states of every meeting type's module and fetches their auditStateUserList
	// links; the method itself returns null.
	public Object find() {
		List<MeetingType> typeList = dao().query(MeetingType.class,null);
		List<String> typeModuleNameList = typeList.stream().map(MeetingType::getModuleName).collect(Collectors.toList());
		List<AuditState> auditStateList = dao().query(AuditState.class, Cnd.where("module","in",typeModuleNameList));
		for (AuditState state : auditStateList) {
			dao().fetchLinks(state,"auditStateUserList");
		}
		return null;
	}

	@Override
	public List<Integer> findStateIdForMeCanAudit() {
		Cnd cnd = Cnd.NEW();
		// The subquery binds the principal's id as @userid, so the result holds the ids of states
		// that user is assigned to.
		cnd.and("stateId","in", Sqls.create("select stateId from audit_state_user where userId = @userid")
				.setParam("userid", ShiroUtil.getPrincipalProperty("id")));
		List<AuditState> auditStateList = dao().query(AuditState.class, cnd);

		return auditStateList.stream().map(v -> v.getStateId()).collect(Collectors.toList());
	}

	@Override
	public List<NutMap> getNextAuditUser(Integer stateCode, String moduleName) {
		Sql sql = Sqls.create("""
				select
				   au.userId as userId,
				   u.username as userName,
				   u.loginname as loginName,
				   u.unitname as unitName,
				   u.mobile as mobile
				from
				    audit_state_user au
				left join
				    `user` u on au.userid = u.id
				$condition
				""");
		Cnd cnd = Cnd.NEW();
		// Without the teacherMeeting narrowing, every user assigned to stateCode is returned.
		cnd.and("stateId","=",stateCode);

		// 教代会模块的 4910 状态，只取最近一届教代会中当前用户所在代表团内具有该角色的用户
		if (StrUtil.isNotBlank(moduleName) && "teacherMeeting".equals(moduleName) && stateCode==4910) {
			// createf formats jdhid, dbtId and the role id into the subquery text rather than
			// binding them as parameters.
			String jdhid = vi.getLastTeacherMeetingId();
			String dbtId = vi.getLastDelegationId(ShiroUtil.getPrincipalProperty("id").toString());
			cnd.and("userId","in",
					Sqls.createf("select userid from sys_user_role where jdhid='%s' and roleid='%s' and dbtId='%s'",
							jdhid,"c1765c03459840c2b621d140f575c869",dbtId));
		}

		// The user join is a LEFT JOIN, so name, unit and mobile come back null for an assigned
		// userId with no user row.
		sql.setCondition(cnd);
		return this.listMap(sql);
	}
}
