/*
 * Builds the IoC container and runs one example flow against it. The flow makes sure a user row
 * with id example exists, signs that user in, adds a meeting with one member and one time period
 * through MeetingManageService, then prints the first page of that user's meetings as JSON. Both
 * services and the Dao come from the same container, so they share its data source and transaction
 * interceptors. The sign-in happens before the meeting is added and listed, and the container is
 * deposed at the end.
 */
package io.v.nutz;

import io.v.nutz.meeting.models.MeetingInfo;
import io.v.nutz.meeting.models.MeetingTimePeriod;
import io.v.nutz.meeting.models.MeetingUser;
import io.v.nutz.meeting.service.MeetingManageService;
import io.v.nutz.meeting.service.MeetingMineService;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.web.SignIn;

import java.util.Date;
import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.ioc.Ioc;
import org.nutz.ioc.impl.NutIoc;
import org.nutz.ioc.loader.combo.ComboIocLoader;
import org.nutz.json.Json;

/**
 * Starts the service layer as its host does: the IoC container over ioc/*.js, the annotated beans
 * of io.v.nutz and Nutz's transaction interceptors.
 */
public class Start {

    public static Ioc ioc() throws ClassNotFoundException {
        // ComboIocLoader reads its arguments as groups: each *name starts a loader and the plain
        // strings after it are that loader's arguments. Here *js reads ioc/, *anno scans
        // io.v.nutz, and *tx takes no argument.
        return new NutIoc(new ComboIocLoader("*js", "ioc/", "*anno", "io.v.nutz", "*tx"));
    }

    /**
     * The example: signs a user in, gives them a meeting and prints their meetings.
     */
    public static void main(String[] args) throws Exception {
        Ioc ioc = ioc();
        Dao dao = ioc.get(Dao.class, "dao");
        // The insert runs only when the count is zero, so running the example again reuses the row
        // instead of adding a duplicate.
        if (dao.count("user", Cnd.where("id", "=", "example")) == 0) {
            dao.insert("user", Chain.make("id", "example").add("username", "Example User").add("loginname", "example"));
        }
        SignIn.as(dao, "example");

        MeetingInfo meeting = new MeetingInfo();
        meeting.setMeetingName("Example meeting");
        meeting.setLocation("Room 101");
        meeting.setStartTime(new Date());
        MeetingUser user = new MeetingUser();
        user.setUserId("example");
        meeting.setMeetingUserList(List.of(user));
        MeetingTimePeriod period = new MeetingTimePeriod();
        period.setTimePeriodName("Morning");
        meeting.setMeetingTimePeriods(List.of(period));
        // The member and period lists are passed with their meetingId fields left unset.
        ioc.getByType(MeetingManageService.class).doAdd(meeting);

        // A fresh form asks for page 1 of 10 rows with no search, and Cnd.NEW() adds no condition.
        PageForm pageForm = new PageForm();
        System.out.println(Json.toJson(ioc.getByType(MeetingMineService.class).myMeetingPageData(pageForm, Cnd.NEW())));
        // Deposing shuts the container down so its beans can release their resources before main
        // returns.
        ioc.depose();
    }
}
