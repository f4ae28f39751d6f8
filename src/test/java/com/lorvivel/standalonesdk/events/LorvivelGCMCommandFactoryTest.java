package com.lorvivel.standalonesdk.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** S6: an event push (an Intent) becomes a LorvivelEvent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LorvivelGCMCommandFactoryTest {

    @Test
    public void eventPushBecomesLorvivelEvent() {
        Intent push = new Intent().putExtra("pushType", "LORVIVEL_EVENT").putExtra("pushData",
                "{\"identifier\":\"sub-1\",\"userId\":\"u1\",\"state\":\"start\","
                        + "\"event\":{\"name\":\"ArrivedHome\",\"timestamp\":1700000000,\"lorvivelId\":\"L1\"}}");
        LorvivelGCMCommandFactory factory = LorvivelGCMCommandFactory.getInstance();
        assertTrue(factory.isLorvivelEvent(push));
        LorvivelEvent event = factory.getEvent(push);
        assertEquals("sub-1", event.getIdentifier());
        assertEquals("ArrivedHome", event.getEventName());
        assertEquals("start", event.getState());
        assertFalse(factory.isLorvivelEvent(new Intent().putExtra("pushType", "other")));
    }
}
