/*
 * Checks that the container builds each of the seven listed meeting services with every @Inject
 * field filled, and that a MeetingTypeService.add which throws leaves no MeetingType or AuditState
 * rows behind.
 */
package io.v.nutz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.v.nutz.constant.AuditTypeEnum;
import io.v.nutz.meeting.models.MeetingType;
import io.v.nutz.meeting.service.MeetingAuditService;
import io.v.nutz.meeting.service.MeetingBasicStatisticsService;
import io.v.nutz.meeting.service.MeetingCommonService;
import io.v.nutz.meeting.service.MeetingManageService;
import io.v.nutz.meeting.service.MeetingMineService;
import io.v.nutz.meeting.service.MeetingOnlineService;
import io.v.nutz.meeting.service.MeetingTypeService;
import io.v.nutz.modules.models.AuditState;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.nutz.ioc.loader.annotation.Inject;

class StartTest extends ServiceTest {

    @Test
    void everyServiceIsBuiltWithItsInjections() throws Exception {
        for (Class<?> type : List.of(MeetingTypeService.class, MeetingCommonService.class, MeetingManageService.class,
                MeetingMineService.class, MeetingAuditService.class, MeetingOnlineService.class,
                MeetingBasicStatisticsService.class)) {
            Object service = bean(type);
            assertNotNull(service, type.getName());
            // getDeclaredFields covers one class only, so the loop climbs to Object to reach
            // inherited injected fields too.
            for (Class<?> c = service.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Inject.class)) {
                        // Injected fields may be private, so reflection must first open them.
                        field.setAccessible(true);
                        assertNotNull(field.get(service), type.getSimpleName() + "." + field.getName());
                    }
                }
            }
        }
    }

    @Test
    void aFailingStepRollsTheWholeAddBack() {
        int audit = AuditTypeEnum.AUDIT.getValue();
        MeetingType type = new MeetingType();
        type.setModuleName("broken");
        // The test expects add to throw on this list, in which both states carry stateId 1.
        type.setAuditStateList(List.of(state(1, audit, null, null), state(1, audit, null, null)));
        assertThrows(RuntimeException.class, () -> bean(MeetingTypeService.class).add(type));
        // emptyDatabase left both tables empty, so any count above zero is a row from the failed
        // add that survived.
        assertEquals(0, dao.count(MeetingType.class));
        assertEquals(0, dao.count(AuditState.class));
    }
}
