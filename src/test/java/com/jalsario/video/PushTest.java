package com.jalsario.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import com.SelneTix.tools.PreferenceHelper;
import com.melmemex.cloudmessage.fcm.FirebaseCloudMessageService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import server.LocalServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Push: what the messaging service (FirebaseCloudMessageService) is handed goes through CloudMessage, which the app
 * registers at its start. Tokens go to the services endpoint (operation 50010, stubs/server) and are kept on the device
 * once the server has accepted them.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        Device.reset();
    }

    @Test
    public void aNewTokenGoesToTheServer() throws InterruptedException {
        Device.prepare();
        RuntimeEnvironment.getApplication();
        FirebaseCloudMessageService service = Robolectric.setupService(FirebaseCloudMessageService.class);

        service.onNewToken("token-new-1");
        Device.waitFor(() -> "token-new-1".equals(storedToken()));

        assertTrue(LocalServer.pushTokens().contains("token-new-1"));
        assertEquals("token-new-1", storedToken());
    }

    @Test
    public void theStartCreatesTheNotificationChannels() throws ReflectiveOperationException {
        // The start installs the app's EventBus, which the last test's Application may have made again meanwhile.
        Device.reset();
        Device.prepare();
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        List<String> channels = new ArrayList<>();
        for (NotificationChannel channel : notifications.getNotificationChannels()) {
            channels.add(channel.getId() + " " + channel.getImportance());
        }
        assertEquals(List.of("default_channel " + NotificationManager.IMPORTANCE_DEFAULT,
                "reminder_channel " + NotificationManager.IMPORTANCE_HIGH), channels);
    }

    private static String storedToken() {
        return PreferenceHelper.getString(RuntimeEnvironment.getApplication(), "config_device", "message_token", null);
    }
}
