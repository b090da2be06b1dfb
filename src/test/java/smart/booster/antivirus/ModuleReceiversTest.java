/*
 * Registers the test itself on the default EventBus, sends five system broadcasts to the
 * application and checks the order of events the bus delivers. The home-key close gives
 * LongPressState false and the recent-apps close gives true, while the global-actions close adds
 * nothing. Screen off and screen on give their events, followed by one EmptyHolder.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smart.booster.antivirus.model.holder.EmptyHolder;
import smart.booster.antivirus.model.holder.LongPressState;
import smart.booster.antivirus.model.holder.ScreenOffEvent;
import smart.booster.antivirus.model.holder.ScreenOnEvent;

/**
 * The receivers that ModuleManager registers at app start turn system broadcasts into events:
 * home and recent-apps keys into LongPressState, screen off and on into their events.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleReceiversTest {
    private final List<String> events = new ArrayList<>();

    /**
     * EventBus of this package finds handlers by the onEvent name and the parameter type, so no
     * annotation is needed; each handler adds a label in arrival order.
     */
    public void onEvent(LongPressState state) {
        events.add("longPress=" + state.longPressed);
    }

    public void onEvent(ScreenOnEvent event) {
        events.add("screenOn");
    }

    public void onEvent(ScreenOffEvent event) {
        events.add("screenOff");
    }

    public void onEvent(EmptyHolder holder) {
        events.add("daily");
    }

    @Test
    public void systemBroadcastsBecomeEvents() {
        // Unregistering in finally keeps this instance off the shared default bus even if a send
        // throws.
        EventBus.getDefault().register(this);
        try {
            send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
            send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "globalactions"));
            send(new Intent(Intent.ACTION_SCREEN_OFF));
            send(new Intent(Intent.ACTION_SCREEN_ON));
        } finally {
            EventBus.getDefault().unregister(this);
        }
        assertEquals(Arrays.asList("longPress=false", "longPress=true", "screenOff", "screenOn", "daily"), events);
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Idling the main looper lets each broadcast be handled before the next is sent, so the
        // list order follows the send order.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
