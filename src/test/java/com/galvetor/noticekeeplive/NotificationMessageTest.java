/*
 * Tests the receiver for tapped messages: tapMessage broadcasts CLICK_NOTIFICATION_MESSAGE with
 * fixed extras, and each test reads which activity was started. Which page opens depends on the
 * stored URL scheme, the activities registered through addActivity and the processes set on the
 * ActivityManager shadow.
 */
package com.galvetor.noticekeeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galvetor.noticekeeplive.receiver.NotificationClickReceiver;
import com.galvetor.noticekeeplive.utils.SPUtil;

import java.util.Collections;

import org.junit.Test;

/** A tapped message opens the page through the app's URL scheme, or the app itself. */
public class NotificationMessageTest extends ModuleTestBase {
    /**
     * Registers an activity of this package with one filter, so an implicit intent with that
     * action, category and, if given, scheme resolves to it.
     */
    private void addActivity(String className, String action, String category, String scheme) throws Exception {
        ComponentName component = new ComponentName(app, className);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null) filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private void tapMessage() {
        // setPackage limits the broadcast to this app's receivers; settle lets it be delivered.
        app.sendBroadcast(new Intent(NotificationClickReceiver.CLICK_NOTIFICATION_MESSAGE).setPackage(app.getPackageName())
                .putExtra("title", "新运单").putExtra("message", "SN1").putExtra("notificationData", "d").putExtra("date", "2026-12-19"));
        host.settle(100);
    }

    @Test
    public void whileTheAppIsAliveTheMessageOpensTheSchemeWhenSomethingHandlesIt() throws Exception {
        // With the scheme stored but no activity handling it, the tap must start nothing.
        SPUtil.getInstance(app).setUrlSchema("driverapp");
        tapMessage();
        assertNull(shadowOf(app).getNextStartedActivity());

        addActivity("com.galvetor.noticekeeplive.Page", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "driverapp");
        tapMessage();
        Intent started = shadowOf(app).getNextStartedActivity();
        // The data must be the scheme, "://?", then each extra as "&name=value" in the order
        // title, message, notificationData, date; the extras must also be copied onto the intent.
        assertEquals("driverapp://?&title=新运单&message=SN1&notificationData=d&date=2026-12-19", started.getDataString());
        assertEquals("新运单", started.getStringExtra("title"));
        assertEquals("2026-12-19", started.getStringExtra("date"));
    }

    @Test
    public void whenTheAppIsNotAliveTheMessageOpensItsLauncher() throws Exception {
        // Only another app's process is listed, so this app counts as not alive.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.other.app";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(other));
        addActivity("com.galvetor.noticekeeplive.Main", Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        tapMessage();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.galvetor.noticekeeplive.Main", started.getComponent().getClassName());
        // The launcher intent must carry none of the message's extras.
        assertNull(started.getStringExtra("title"));
    }
}
