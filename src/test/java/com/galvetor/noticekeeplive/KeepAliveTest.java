/*
 * Tests, under Robolectric, the module's keep-alive behaviour through its page calls and its
 * services. startKeepLive from the base class starts the pair with a fixed title and text. Each
 * test then reads the running LocalService and RemoteService from the host, their foreground
 * notifications, the player field and the JobScheduler queue. The guard test sets the closeAllRun
 * preference and drives each restart path by hand, and the close test checks that stopAllService
 * stops the pair and sets that preference. The last test starts through KeepLive.startWork and
 * sends the notification's content intent.
 */
package com.galvetor.noticekeeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;

import com.galvetor.noticekeeplive.config.ForegroundNotification;
import com.galvetor.noticekeeplive.config.KeepLiveService;
import com.galvetor.noticekeeplive.receiver.NotificationClickReceiver;
import com.galvetor.noticekeeplive.service.JobHandlerService;
import com.galvetor.noticekeeplive.service.LocalService;
import com.galvetor.noticekeeplive.service.RemoteService;
import com.galvetor.noticekeeplive.utils.SPUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The keep-alive pair, its guard, the close and the notification tap. */
public class KeepAliveTest extends ModuleTestBase {
    /**
     * Joins EXTRA_TITLE and EXTRA_TEXT with a slash so one assertion checks both; a title "A" with
     * text "B" gives "A/B".
     */
    private static String title(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TITLE) + "/" + notification.extras.getString(Notification.EXTRA_TEXT);
    }

    /**
     * Reads LocalService's private mediaPlayer by reflection from the instance the host reports as
     * running, so the pair must be started first.
     */
    private MediaPlayer sound() {
        return ReflectionHelpers.getField(host.service(LocalService.class), "mediaPlayer");
    }

    @Test
    public void startKeepLiveServiceRunsBothServicesInTheForeground() throws Exception {
        startKeepLive();
        LocalService local = host.service(LocalService.class);
        RemoteService remote = host.service(RemoteService.class);
        // The keeptitle and keepinfo that startKeepLive sends are expected on both services'
        // foreground notifications.
        assertEquals("运单跟踪中/正在上报位置", title(shadowOf(local).getLastForegroundNotification()));
        assertEquals(13687, shadowOf(local).getLastForegroundNotificationId());
        assertEquals("运单跟踪中/正在上报位置", title(shadowOf(remote).getLastForegroundNotification()));
        assertTrue(sound().isPlaying());
        // Only the first entry logged under the tag "xuan" is checked.
        assertEquals("onWorking: ", ShadowLog.getLogsForTag("xuan").get(0).msg);
        // Starting is expected to queue a job for JobHandlerService; only the first pending job is
        // looked at.
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(JobHandlerService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());

        // answers keeps every answer in arrival order, so this first call's answer is at index 0.
        module.jsmethod_isRunning(call("{}"));
        assertTrue(answers.get(0).getBoolean("isRun"));
    }

    @Test
    public void screenOffPlaysAndScreenOnPausesTheSilentSound() throws Exception {
        startKeepLive();
        // The sound already plays after the start, so screen-on goes first and a pause proves the
        // receiver acts before the screen-off check; each settle lets a broadcast be delivered.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.settle(100);
        assertFalse(sound().isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.settle(100);
        assertTrue(sound().isPlaying());
    }

    @Test
    public void wakeUpPutsTheGuardInTheForegroundWithThatNotification() throws Exception {
        startKeepLive();
        RemoteService remote = host.service(RemoteService.class);
        // onBind is called directly, and asInterface on an in-process binder gives the local stub,
        // so wakeUp runs at once with no settle.
        GuardAidl.Stub.asInterface(remote.onBind(new Intent())).wakeUp("换班", "司机已换班", R.drawable.shape_blue);
        assertEquals("换班/司机已换班", title(shadowOf(remote).getLastForegroundNotification()));
    }

    @Test
    public void theGuardRestartsItsPartnerOnlyWhileNotClosed() throws Exception {
        startKeepLive();
        // JobHandlerService is built on its own, not by the scheduler, since only its onStartJob
        // is driven here.
        Service[] services = {host.service(LocalService.class), host.service(RemoteService.class),
                Robolectric.buildService(JobHandlerService.class).create().get()};
        // Each pass sets closeAllRun first, false then true, and runs all three restart paths
        // under it.
        for (boolean closed : new boolean[] {false, true}) {
            SPUtil.getInstance(app).setCloseAllRun(closed);
            for (Service service : services) {
                // Cleared before each trigger so getNextStartedService sees only the start this
                // trigger causes.
                shadowOf(app).clearStartedServices();
                if (service instanceof JobHandlerService) {
                    ((JobHandlerService) service).onStartJob(null);
                } else {
                    // The pair's restart path is reached through its private connection, as if the
                    // partner's process had died.
                    ServiceConnection connection = ReflectionHelpers.getField(service, "connection");
                    connection.onServiceDisconnected(null);
                }
                Intent restarted = shadowOf(app).getNextStartedService();
                // When closed, nothing may be started; the class name labels a failure.
                if (closed) {
                    assertNull(service.getClass().getSimpleName(), restarted);
                } else {
                    // Expected partners: RemoteService starts LocalService, LocalService starts
                    // RemoteService, and the job service starts LocalService.
                    Class<?> partner = service instanceof RemoteService ? LocalService.class
                            : service instanceof LocalService ? RemoteService.class : LocalService.class;
                    assertEquals(partner.getName(), restarted.getComponent().getClassName());
                }
            }
        }
    }

    @Test
    public void stopAllServiceClosesEverything() throws Exception {
        startKeepLive();
        module.jsmethod_stopAllService(call("{}"));
        assertEquals("{\"code\":0,\"msg\":\"关闭服务\"}", answers.get(0).toString());
        // After settling, host.service gives null for each stopped service.
        host.settle(200);
        assertNull(host.service(LocalService.class));
        assertNull(host.service(RemoteService.class));
        assertTrue(SPUtil.getInstance(app).getCloseAllRun());
        // This second answer is at index 1 because the close answer is still in answers.
        module.jsmethod_isRunning(call("{}"));
        assertFalse(answers.get(1).getBoolean("isRun"));
    }

    @Test
    public void aTapOnTheNotificationReachesItsClickListener() throws Exception {
        // A one-element array lets the click lambda store the intent it receives.
        final Intent[] clicked = new Intent[1];
        // Starts in ROGUE mode directly, not through the page call, so the notification carries
        // this test's click listener.
        KeepLive.startWork(app, KeepLive.RunMode.ROGUE,
                new ForegroundNotification("T", "D", R.drawable.shape_blue, (context, intent) -> clicked[0] = intent),
                new KeepLiveService() {
                    @Override
                    public void onWorking() {
                    }

                    @Override
                    public void onStop() {
                    }
                });
        host.settle(300);
        // Sending the content intent acts as a tap; the listener must then get an intent with the
        // CLICK_NOTIFICATION action.
        shadowOf(host.service(LocalService.class)).getLastForegroundNotification().contentIntent.send();
        host.settle(100);
        assertNotNull(clicked[0]);
        assertEquals(NotificationClickReceiver.CLICK_NOTIFICATION, clicked[0].getAction());
    }
}
