/*
 * Computes attendance statistics for meetings and lists the users behind each figure. pageData
 * pages meeting_info rows joined with their type. For meetings whose type module is teacherMeeting
 * or gdh, it attaches one aggregate row per time period under the meetingTimeData key. The two
 * getUserData overloads return the meeting_time_period_user rows behind one of those aggregates.
 * Every query needs the meeting's success state code from MeetingCommonService. Representative
 * counts are tied to the most recent Jdh_jdhxx or WorkersCongressSession. Conditions are built on
 * a Cnd, placed into the $condition slot of a Sqls template, and run through the inherited list or
 * listMap.
 */
package io.v.nutz.meeting.service.impl;

import cn.wizzer.framework.page.Pagination;

import io.v.nutz.jdh.model.cb.Jdh_jdhxx;
import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingBasicStatisticsService;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.service.impl.ViServiceImpl;
import io.v.nutz.workersCongress.model.WorkersCongressSession;

import java.util.List;
import java.util.regex.Pattern;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.Static;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;

@IocBean(args = { "refer:dao" })
public class MeetingBasicStatisticsServiceImpl extends
		ViServiceImpl implements MeetingBasicStatisticsService {

	public MeetingBasicStatisticsServiceImpl(Dao dao) {
		super(dao);
	}

	@Inject
	private MeetingCommonService meetingCommonService;

	// Accepts a bare or one-dot-qualified identifier: "loginname" and "u.username" match, while
	// "u.a.b", "name desc" or "x'" do not.
	private static final Pattern COLUMN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?");

	// A null name yields false rather than an exception, so a missing search field simply skips
	// the like filter in getUserData.
	private static boolean isColumnName(String name) {
		return name != null && COLUMN_NAME.matcher(name).matches();
	}

	// Each meeting on the page triggers further queries: its MeetingType, its success state code
	// and, for the two handled modules, a grouped child query. The cost therefore grows with the
	// page size. meetingId and typeId go through andEX, which adds no condition when the value is
	// null or empty.
	public Pagination pageData(PageForm pageForm, String meetingId, String[] meetingTime, String typeId) {
		Cnd cnd = Cnd.NEW();
		Sql sql = Sqls.create("""
				SELECT
					info.* ,
					type.moduleName,
					type.meetingTypeName
				FROM
					meeting_info info
					LEFT JOIN meeting_type type ON type.id = info.typeId
				$condition
				""");
		// The range applies only with exactly two bounds, both inclusive; a one-element array
		// leaves start time unfiltered.
		if (meetingTime != null && meetingTime.length == 2) {
			cnd.and("info.startTime", ">=", meetingTime[0]);
			cnd.and("info.startTime", "<=", meetingTime[1]);
		}
		cnd.andEX("info.id", "=", meetingId);
		cnd.andEX("type.id", "=", typeId);
		cnd.desc("startTime");
		sql.setCondition(cnd);
		// The NutMap rows inside the returned Pagination are modified in place below, so the
		// caller sees meetingTimeData on each row.
		Pagination pagination = this.list(pageForm, sql);
		List<NutMap> list = pagination.getList();
		// 取最近一次开启考勤的教代会
        Jdh_jdhxx jdh = dao().fetch(Jdh_jdhxx.class, Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));

		// 取最近一次开始的职代会会期
		WorkersCongressSession gdh = dao().fetch(WorkersCongressSession.class, Cnd.where("startState", "=", 1).desc("startTime"));
		// Rows whose module is neither teacherMeeting nor gdh get no meetingTimeData key at all.
		list.forEach(v -> {
			MeetingType meetingType = dao().fetch(MeetingType.class, v.getInt("typeId"));
			// The state code becomes a string and is bound as @successStateCode in the child SQL.
			String successStateCode = meetingCommonService.findSuccessStateCode(v.getString("id")).toString();
			if ("teacherMeeting".equals(meetingType.getModuleName())) {
				Cnd cndChild = Cnd.NEW();
				// One row per time period. Example with three users, where S is the success code:
				// (isJoin null, isSignIn 1), (isJoin 0, stateCode S, isSignIn null) and (isJoin 1,
				// stateCode other, isSignIn null). These give total 3, joinNum 2, notJoinNum 1,
				// signJoinNum 1 and notJoinNullNum 1. zsdbNum and lxdbNum count signed-in users
				// whose jdh_db row for the bound jdhId carries the given roleid.
				Sql sqlChild = Sqls.create("""
				SELECT
					mtp.*,
					info.meetingName,
					type.meetingTypeName,
					count( mtpu.id ) AS total,
					sum( CASE WHEN mtpu.isJoin IS null OR (mtpu.isJoin is NOT null AND mtpu.stateCode != @successStateCode) THEN 1 ELSE 0 END ) AS joinNum,
					sum( CASE WHEN mtpu.isJoin = 0 AND mtpu.stateCode = @successStateCode THEN 1 ELSE 0 END ) AS notJoinNum,
					sum( CASE WHEN mtpu.isSignIn = 1 THEN 1 ELSE 0 END ) AS signJoinNum,
					sum( CASE WHEN (mtpu.isJoin IS null AND mtpu.isSignIn is null) OR (mtpu.isJoin is NOT null AND mtpu.stateCode !=@successStateCode AND mtpu.isSignIn is  null) THEN 1 ELSE 0 END ) AS notJoinNullNum,
				    sum( CASE WHEN (mtpu.isSignIn = 1) AND (d.roleid = @zsdb) AND d.jdhid = @jdhId THEN 1 ELSE 0 END) as zsdbNum,
				    sum( CASE WHEN (mtpu.isSignIn = 1) AND (d.roleid = @lxdb) AND d.jdhid = @jdhId THEN 1 ELSE 0 END) as lxdbNum
				FROM
					meeting_time_period mtp
					LEFT JOIN meeting_info info ON mtp.meetingId = info.id
					LEFT JOIN meeting_type type ON type.id = info.typeId
					LEFT JOIN meeting_time_period_user mtpu ON mtpu.meetingTimePeriodId = mtp.id
					LEFT JOIN jdh_db d on d.dbid = mtpu.userId and jdhid=@jdhId
				$condition
				""")
						.setParam("successStateCode", successStateCode)
						.setParam("zsdb", "1427083503b74aa0885d104419b33170")
						.setParam("lxdb", "f411b5965d364876830aa6d597491038")
						.setParam("jdhId", jdh == null ? null : jdh.getId());

				cndChild.and("mtp.meetingId", "=", v.getString("id"));
				cndChild.desc("mtp.startTime");
				// Grouping on mtp.id folds each period's user rows into one aggregate row; the
				// newest period comes first.
				cndChild.groupBy("mtp.id");
				sqlChild.setCondition(cndChild);
				List<NutMap> childList = this.listMap(sqlChild);
				v.put("meetingTimeData", childList);
			} else if ("gdh".equals(meetingType.getModuleName())) {
				Cnd cndChild = Cnd.NEW();
				// Same aggregates as the teacherMeeting branch, but role membership comes from
				// workers_congress_representative, matched on userId and the latest session's
				// gdh_id.
				Sql sqlChild = Sqls.create("""
				SELECT
					mtp.*,
					info.meetingName,
					type.meetingTypeName,
					count( mtpu.id ) AS total,
					sum( CASE WHEN mtpu.isJoin IS null OR (mtpu.isJoin is NOT null AND mtpu.stateCode != @successStateCode) THEN 1 ELSE 0 END ) AS joinNum,
					sum( CASE WHEN mtpu.isJoin = 0 AND mtpu.stateCode = @successStateCode THEN 1 ELSE 0 END ) AS notJoinNum,
					sum( CASE WHEN mtpu.isSignIn = 1 THEN 1 ELSE 0 END ) AS signJoinNum,
					sum( CASE WHEN (mtpu.isJoin IS null AND mtpu.isSignIn is null) OR (mtpu.isJoin is NOT null AND mtpu.stateCode !=@successStateCode AND mtpu.isSignIn is  null) THEN 1 ELSE 0 END ) AS notJoinNullNum,
				    sum( CASE WHEN (mtpu.isSignIn = 1) AND (d.roleId = @zsdb) AND d.gdh_id = @gdhId THEN 1 ELSE 0 END) as zsdbNum,
				    sum( CASE WHEN (mtpu.isSignIn = 1) AND (d.roleId = @lxdb) AND d.gdh_id = @gdhId THEN 1 ELSE 0 END) as lxdbNum
				FROM
					meeting_time_period mtp
					LEFT JOIN meeting_info info ON mtp.meetingId = info.id
					LEFT JOIN meeting_type type ON type.id = info.typeId
					LEFT JOIN meeting_time_period_user mtpu ON mtpu.meetingTimePeriodId = mtp.id
					LEFT JOIN workers_congress_representative d on d.userId = mtpu.userId and gdh_id=@gdhId
				$condition
				""")
						.setParam("successStateCode", successStateCode)
						.setParam("zsdb", "5f2fa7750e884b9793c27480977d75ad")
						.setParam("lxdb", "8bf27c18e3034219876214d09c8fff31")
						.setParam("gdhId", gdh == null ? null : gdh.getId());

				cndChild.and("mtp.meetingId", "=", v.getString("id"));
				cndChild.desc("mtp.startTime");
				cndChild.groupBy("mtp.id");
				sqlChild.setCondition(cndChild);
				List<NutMap> childList = this.listMap(sqlChild);
				v.put("meetingTimeData", childList);
			}
		});
		return pagination;
	}

	// Applies the same inclusive two-bound start time filter as pageData, without paging, and
	// returns MeetingInfo entities newest first.
	public Object getMeetingList(String[] meetingTime) {
		Cnd cnd = Cnd.NEW();
		if (meetingTime != null && meetingTime.length == 2) {
			cnd.and("startTime", ">=", meetingTime[0]);
			cnd.and("startTime", "<=", meetingTime[1]);
		}
		cnd.desc("startTime");
		return this.dao().query(MeetingInfo.class, cnd);
	}

	// id is a meeting_time_period id, and type names one of pageData's column aliases. A type with
	// no branch here, such as "total" or "joinNum", adds no status filter, so every user of the
	// period is listed. type must not be null, because it is compared with type.equals.
	public Object getUserData(PageForm pageForm, String id, String meetingId, String type, String unitId, String unionId) {
		String successStateCode = meetingCommonService.findSuccessStateCode(meetingId).toString();
		MeetingInfo meetingInfo = dao().fetch(MeetingInfo.class, meetingId);
		MeetingType meetingType = dao().fetch(MeetingType.class, meetingInfo.getTypeId());
        Cnd cnd = Cnd.NEW();
		Sql sql = Sqls.create("""
				SELECT
					mtp.*,
					u.loginname AS loginName,
					u.username AS userName,
					u.unitname AS unitName,
					u.unionname AS unionName
				FROM
					meeting_time_period_user mtp
					LEFT JOIN `user` u ON mtp.userId = u.id
					$condition
				""");
		if (type.equals("notJoinNum")) {
			cnd.and("mtp.isJoin", "=",0).and("mtp.stateCode", "=", successStateCode);
		} else if (type.equals("signJoinNum")) {
			cnd.and("mtp.isSignIn", "=",1);
		} else if (type.equals("notJoinNullNum")) {
			// Static text goes into the SQL verbatim, so the values are formatted into the
			// fragment; id passes through Sqls.escapeSqlFieldValue first.
			CharSequence safeId = Sqls.escapeSqlFieldValue(id);
			cnd.and(new Static(("((mtp.isJoin IS null AND mtp.isSignIn is null AND mtp.meetingTimePeriodId = '%s')" +
					" OR (mtp.isJoin is NOT null AND mtp.stateCode !='%s' AND mtp.isSignIn is  null AND " +
					"mtp.meetingTimePeriodId = '%s'))").formatted(safeId,successStateCode,safeId)));
		}

		// zsdbNum and lxdbNum keep only signed-in users whose userId belongs to the latest session
		// with the matching role id.
		if ("teacherMeeting".equals(meetingType.getModuleName())) {
			Jdh_jdhxx jdh = dao().fetch(Jdh_jdhxx.class, Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));
			if (type.equals("zsdbNum")) {
				cnd.and("mtp.isSignIn", "=",1);
				cnd.and(new Static((" mtp.userId in (select dbid from jdh_db where jdhid='%s'" +
						" and roleid='%s')").formatted(jdh == null ? null : jdh.getId(),"1427083503b74aa0885d104419b33170")));
			} else if (type.equals("lxdbNum")) {
				cnd.and("mtp.isSignIn", "=",1);
				cnd.and(new Static((" mtp.userId in (select dbid from jdh_db where jdhid='%s'" +
						" and roleid='%s')").formatted(jdh == null ? null : jdh.getId(),"f411b5965d364876830aa6d597491038")));
			}
		} else if ("gdh".equals(meetingType.getModuleName())) {
			WorkersCongressSession gdh = dao().fetch(WorkersCongressSession.class, Cnd.where("startState", "=", 1).desc("startTime"));
			if (type.equals("zsdbNum")) {
				cnd.and("mtp.isSignIn", "=",1);
				cnd.and(new Static((" mtp.userId in (select userId from workers_congress_representative where gdh_id='%s'" +
						" and roleId='%s')").formatted(gdh == null ? null : gdh.getId(),"5f2fa7750e884b9793c27480977d75ad")));
			} else if (type.equals("lxdbNum")) {
				cnd.and("mtp.isSignIn", "=",1);
				cnd.and(new Static((" mtp.userId in (select userId from workers_congress_representative where gdh_id='%s'" +
						" and roleId='%s')").formatted(gdh == null ? null : gdh.getId(),"8bf27c18e3034219876214d09c8fff31")));
			}
		}

		// andEX drops the unit or union filter when its value is blank.
		cnd.andEX("u.unitid","=",unitId);
		cnd.andEX("u.unionid","=",unionId);
		// The search applies only when both name and keyword are non-blank and the name passes
		// isColumnName. "u.username" is used as a like condition; anything else is ignored without
		// error.
		if(Strings.isNotBlank(pageForm.getSearchName()) && Strings.isNotBlank(pageForm.getSearchKeyword())
				&& isColumnName(pageForm.getSearchName())){
			cnd.where().andLike(pageForm.getSearchName(),pageForm.getSearchKeyword());
		}
		// The period filter is added for every type; rows are ordered by unit id descending.
		cnd.and("mtp.meetingTimePeriodId", "=", id);
		cnd.desc("u.unitid");
		sql.setCondition(cnd);
		return this.list(pageForm, sql);
	}

	// Unpaged variant keyed by the label strings seen below rather than column aliases. It applies
	// no unit, union or search filter and no ordering.
	public List<NutMap> getUserData(String id, String meetingId, String type) {
		String successStateCode = meetingCommonService.findSuccessStateCode(meetingId).toString();
		MeetingInfo meetingInfo = this.dao().fetch(MeetingInfo.class, meetingId);
		MeetingType meetingType = dao().fetch(MeetingType.class, meetingInfo.getTypeId());

		Cnd cnd = Cnd.NEW();

		Sql sql = Sqls.create("""
				SELECT
					mtp.*,
					u.loginname AS loginName,
					u.username AS userName,
					u.unitname AS unitName,
					u.unionname AS unionName
				FROM
					meeting_time_period_user mtp
					LEFT JOIN `user` u ON mtp.userId = u.id
					$condition
				""");
		cnd.and("mtp.meetingTimePeriodId", "=", id);
		// "请假人数" requires isJoin 0 together with the success state code, the same test as the
		// notJoinNum aggregate.
		if (type.equals("请假人数")) {
			cnd.and("mtp.isJoin", "=",0)
					.and("mtp.stateCode", "=", successStateCode);
		} else if (type.equals("实到人数")) {
			cnd.and("mtp.isSignIn", "=",1);
		} else if (type.equals("未到人数")) {
			// Same escaped raw fragment as the paged overload; the period condition is repeated
			// inside each OR branch.
			CharSequence safeId = Sqls.escapeSqlFieldValue(id);
			cnd.and(new Static(("(mtp.isJoin IS null AND mtp.isSignIn is null and mtp.meetingTimePeriodId ='%s') OR " +
					"(mtp.isJoin is NOT null AND mtp.stateCode !='%s' AND mtp.isSignIn is  null and mtp.meetingTimePeriodId ='%s')").formatted(safeId,successStateCode,safeId)));
		}

		if ("teacherMeeting".equals(meetingType.getModuleName())) {
			// 取最近一次开启考勤的教代会
			Jdh_jdhxx jdh = dao().fetch(Jdh_jdhxx.class, Cnd.where("jdhkqzt", "=", 1).desc("jdhkqsj"));
			if (type.equals("正式代表")) {
				cnd.and("mtp.isSignIn", "=",1);
				cnd.and(new Static((" mtp.userId in (select dbid from jdh_db where jdhid='%s'" +
						" and roleid='%s')").formatted(jdh == null ? null : jdh.getId(),"1427083503b74aa0885d104419b33170")));
			} else if (type.equals("列席代表")) {
				cnd.and("mtp.isSignIn", "=",1);
				cnd.and(new Static((" mtp.userId in (select dbid from jdh_db where jdhid='%s'" +
						" and roleid='%s')").formatted(jdh == null ? null : jdh.getId(),"f411b5965d364876830aa6d597491038")));
			}
		} else if ("gdh".equals(meetingType.getModuleName())) {
			// 取最近一次开始的职代会会期
			WorkersCongressSession gdh = dao().fetch(WorkersCongressSession.class, Cnd.where("startState", "=", 1).desc("startTime"));
			if (type.equals("正式代表")) {
				cnd.and("mtp.isSignIn", "=",1);
				cnd.and(new Static((" mtp.userId in (select userId from workers_congress_representative where gdh_id='%s'" +
						" and roleId='%s')").formatted(gdh == null ? null : gdh.getId(),"5f2fa7750e884b9793c27480977d75ad")));
			} else if (type.equals("列席代表")) {
				cnd.and("mtp.isSignIn", "=",1);
				cnd.and(new Static((" mtp.userId in (select userId from workers_congress_representative where gdh_id='%s'" +
						" and roleId='%s')").formatted(gdh == null ? null : gdh.getId(),"8bf27c18e3034219876214d09c8fff31")));
			}
		}

		// A type matching no label leaves only the period filter, returning every user of that
		// period.
		sql.setCondition(cnd);
		return this.listMap(sql);
	}
}
