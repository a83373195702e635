/*
 * Manages meetings and their attendance rows through the nutz Dao: a paged list joined with
 * meeting type names, plus add, edit and delete that keep the MeetingInfo, MeetingUser,
 * MeetingTimePeriod and MeetingTimePeriodUser tables in step. Adding stores the meeting with its
 * linked users and periods, then creates one period-user row for each pair of period and user.
 * Editing compares the submitted user ids with the stored ones, removes rows for dropped users and
 * periods, rebuilds the user list and adds period-user rows only where they are missing. The three
 * write methods run inside the txREAD_COMMITTED transaction interceptor, so a step that throws
 * undoes the earlier writes of that call.
 */
package io.v.nutz.meeting.service.impl;

import cn.hutool.core.util.StrUtil;
import cn.wizzer.framework.page.Pagination;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.meeting.models.MeetingTimePeriodUser;
import io.v.nutz.meeting.models.MeetingUser;
import io.v.nutz.meeting.service.MeetingManageService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.msgNotify.models.MsgNotify;
import io.v.nutz.msgNotify.models.MsgNotifyUser;
import io.v.nutz.msgNotify.service.MsgNotifyService;
import io.v.nutz.service.impl.ViServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.dao.util.cri.SqlExpressionGroup;
import org.nutz.ioc.aop.Aop;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;

/**
 * The IoC container builds this bean by passing the dao bean to the constructor below.
 */
@IocBean(args = "refer:dao")
public class MeetingManageServiceImpl extends ViServiceImpl<MeetingInfo> implements MeetingManageService{
  
    @Inject
    private MsgNotifyService msgNotifyService;
    
    public MeetingManageServiceImpl(Dao dao) {
        super(dao);
    }
    
    @Override
    public Pagination pageData(PageForm pageForm,Cnd cnd) {
        // $condition is replaced by the Cnd set below, which supplies both the WHERE filter and
        // the ORDER BY.
        Sql sql = Sqls.create(
                "SELECT\n" +
                        "\tinfo.*,\n" +
                        "\ttype.meetingTypeName\n" +
                        "FROM\n" +
                        "\tmeeting_info info\n" +
                        "\tLEFT JOIN meeting_type type ON type.id = info.typeId\n" +
                        "$condition\n");
        // A blank keyword adds no filter; otherwise name OR location must match, and that group is
        // ANDed onto the caller's Cnd, which is changed in place.
        if(StrUtil.isNotBlank(pageForm.getSearchKeyword())){
            SqlExpressionGroup seg = new SqlExpressionGroup();
            seg.orLike("info.meetingName",pageForm.getSearchKeyword());
            seg.orLike("info.location",pageForm.getSearchKeyword());
            cnd.and(seg);
        }
        // Newest meetings come first.
        cnd.desc("info.startTime");
        sql.setCondition(cnd);
        return list(pageForm,sql);
    }
    
    @Override
    @Aop("txREAD_COMMITTED")
    public void doAdd(MeetingInfo meetingInfo) {
        // The regex limits the linked inserts to the meetingUserList and meetingTimePeriods
        // fields. It must run before the next call, which reads the meeting id and the period ids
        // after this insert.
        dao().insertWith(meetingInfo,"^meetingUserList|meetingTimePeriods$");
        insertMeetingTimePeriodUser(meetingInfo.getId(), meetingInfo.getMeetingTimePeriods(), meetingInfo.getMeetingUserList());
    }
    
    /**
     * Builds the cross product of periods and users: 2 periods and 3 users give 6 rows. If either
     * list is null or empty, nothing is inserted.
     */
    private void insertMeetingTimePeriodUser(String meetingId, List<MeetingTimePeriod> meetingTimePeriods, List<MeetingUser> meetingUserList) {
        if(Lang.isNotEmpty(meetingTimePeriods) && Lang.isNotEmpty(meetingUserList)) {
            ArrayList<MeetingTimePeriodUser> insertList = new ArrayList<>();
            for(MeetingTimePeriod timePeriod : meetingTimePeriods) {
                for(MeetingUser meetingUser : meetingUserList) {
                    MeetingTimePeriodUser timePeriodUser = new MeetingTimePeriodUser();
                    timePeriodUser.setMeetingId(meetingId);
                    timePeriodUser.setMeetingTimePeriodId(timePeriod.getId());
                    timePeriodUser.setUserId(meetingUser.getUserId());
                    insertList.add(timePeriodUser);
                }
            }
            dao().insert(insertList);
        }
    }
    
    @Override
    @Aop("txREAD_COMMITTED")
    public void doEdit(MeetingInfo meetingInfo, List<String> userIds) {
        // The stored members are read before any clear below; otherwise the diff on the next lines
        // would see an empty list.
        List<MeetingUser> oldMus = dao().query(MeetingUser.class,Cnd.where("meetingId","=",meetingInfo.getId()));
        List<String> oldMuIds = oldMus.stream().map(v -> v.getUserId()).collect(Collectors.toList());
        // newMuIds are the submitted users who were not members before: stored [a, b] and
        // submitted [b, c] give [c].
        List<String> newMuIds = userIds.stream().filter(v -> !oldMuIds.contains(v)).collect(Collectors.toList());
        dao().update(meetingInfo);
        // Users missing from userIds lose their membership and all their period rows for this
        // meeting.
        dao().clear(MeetingUser.class,Cnd.where("userid","not in",userIds).and("meetingId","=",meetingInfo.getId()));
        dao().clear(MeetingTimePeriodUser.class,Cnd.where("userid","not in",userIds).and("meetingId","=",meetingInfo.getId()));
        
        List<MeetingTimePeriod> meetingTimePeriods = meetingInfo.getMeetingTimePeriods();
        // Periods that already exist have a non-blank id, and new ones have none. Only the
        // existing ids are kept, so the two clears below delete exactly the stored periods that
        // were left out of the submission, together with their user rows.
        List<String> meetingTimePeriodIds = meetingTimePeriods.stream().map(v -> v.getId()).filter(StrUtil::isNotBlank).collect(Collectors.toList());
        dao().clear(MeetingTimePeriod.class,Cnd.where("id","not in",meetingTimePeriodIds).and("meetingId","=",meetingInfo.getId()));
        dao().clear(MeetingTimePeriodUser.class,Cnd.where("meetingTimePeriodId","not in",meetingTimePeriodIds).and("meetingId","=",meetingInfo.getId()));
        // All membership rows are then dropped and rebuilt from userIds, so the member list
        // matches the submission exactly.
        dao().clear(MeetingUser.class,Cnd.where("meetingId","=",meetingInfo.getId()));
        ArrayList<MeetingUser> insertMuList = new ArrayList<>();
        userIds.forEach(v -> {
            MeetingUser meetingUser = new MeetingUser();
            meetingUser.setMeetingId(meetingInfo.getId());
            meetingUser.setUserId(v);
            insertMuList.add(meetingUser);
        });
        dao().insert(insertMuList);
        // A kept period already has rows for its old users, so it only gets rows for newMuIds. A
        // new period is inserted first to get its id, then gets rows for every submitted user.
        // Example: with old [a, b] and new [b, c], a kept period gains a row for c, and a new
        // period gets rows for b and c.
        for (MeetingTimePeriod mTp : meetingTimePeriods) {
            if(StrUtil.isNotBlank(mTp.getId())){
                dao().update(mTp);
                List<MeetingTimePeriodUser> mtpus = new ArrayList<>();
                if(Lang.isNotEmpty(newMuIds)){
                    for(String newMuId: newMuIds){
                        MeetingTimePeriodUser mtpu = new MeetingTimePeriodUser();
                        mtpu.setMeetingId(meetingInfo.getId());
                        mtpu.setUserId(newMuId);
                        mtpu.setMeetingTimePeriodId(mTp.getId());
                        mtpus.add(mtpu);
                    }
                    dao().insert(mtpus);
                }
                
            }else {
                mTp.setMeetingId(meetingInfo.getId());
                dao().insert(mTp);
                List<MeetingTimePeriodUser> mtpus = new ArrayList<>();
                for (String userId : userIds){
                    MeetingTimePeriodUser mtpu = new MeetingTimePeriodUser();
                    mtpu.setMeetingId(meetingInfo.getId());
                    mtpu.setUserId(userId);
                    mtpu.setMeetingTimePeriodId(mTp.getId());
                    mtpus.add(mtpu);
                }
                dao().insert(mtpus);
            }
            
        }
    }
    
    @Override
    @Aop("txREAD_COMMITTED")
    public void doDelete(String id) {
        // The meeting is fetched first because its notifyId is needed to remove the linked
        // notification and its per-user rows, which are keyed by titleId. The meeting row itself
        // is deleted last.
        MeetingInfo meetingInfo = dao().fetch(MeetingInfo.class,id);
        dao().clear(MeetingUser.class,Cnd.where("meetingId","=",id));
        dao().clear(MeetingTimePeriod.class,Cnd.where("meetingId","=",id));
        dao().clear(MeetingTimePeriodUser.class,Cnd.where("meetingId","=",id));
        dao().clear(MsgNotify.class, Cnd.where("id", "=", meetingInfo.getNotifyId()));
        dao().clear(MsgNotifyUser.class, Cnd.where("titleId", "=", meetingInfo.getNotifyId()));
        dao().delete(meetingInfo);
    }
}
