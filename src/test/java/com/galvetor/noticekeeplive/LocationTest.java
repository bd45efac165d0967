/*
 * Tests location, the battery whitelist calls, the maker settings call and initInterface through
 * the module's page calls. The location tests move the host's position and wait for toasts that
 * carry each location result, parsed by fixToastNear, while assertNoToastsWhileThePhoneMoves shows
 * that updates have ended. The settings tests set the build's manufacturer and the package
 * manager's activities, then read which activity was started.
 */
package com.galvetor.noticekeeplive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.provider.Settings;

import com.galvetor.noticekeeplive.utils.LocationUtils;
import com.galvetor.noticekeeplive.utils.SPUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Location, battery whitelist, the maker's settings and the web key. */
public class LocationTest extends ModuleTestBase {
    /** Waits for a fix toast near this position; gives its longitude and latitude. */
    private double[] fixToastNear(double longitude, double latitude) {
        // fix is refilled from each matching toast, and settle polls until one lies within 0.01
        // degrees on both axes or 15000 ms pass, when the assertion fails.
        double[] fix = new double[2];
        assertTrue(host.settle(() -> {
            String text = ShadowToast.getTextOfLatestToast();
            // No toast yet, or one without the marker, is skipped; the text must be longitude,
            // marker, latitude.
            if (text == null || !text.contains("weodi:")) return false;
            // For example "121.47weodi:31.23" splits into 121.47 and 31.23, within 0.01 of
            // 121.4737 and 31.2304.
            fix[0] = Double.parseDouble(text.split("weodi:")[0]);
            fix[1] = Double.parseDouble(text.split("weodi:")[1]);
            return Math.abs(fix[0] - longitude) < 0.01 && Math.abs(fix[1] - latitude) < 0.01;
        }, 15000));
        return fix;
    }

    /** Once things settle, the phone moves and no more toasts come. */
    private void assertNoToastsWhileThePhoneMoves() {
        // Settling first lets a toast already on its way be counted in the baseline.
        host.settle(500);
        int toasts = shadowOf(app).getShownToasts().size();
        // A third position far from both earlier ones, so a client still running would report it
        // within the 4000 ms wait.
        host.moveTo(104.0657, 30.6595);
        host.settle(4000);
        assertEquals(toasts, shadowOf(app).getShownToasts().size());
    }

    @Test
    public void getLocationToastsEachFixAndStopLocationStopsTheClient() throws Exception {
        startKeepLive();
        // The position is set before getLocation so the first result can match it.
        host.moveTo(121.4737, 31.2304);
        module.jsmethod_getLocation(call("{}"));
        assertTrue(SPUtil.getInstance(app).getLocationStates());
        double[] first = fixToastNear(121.4737, 31.2304);
        host.moveTo(113.2644, 23.1291);
        double[] second = fixToastNear(113.2644, 23.1291);
        // Both coordinates must differ, showing the second toast came from a new result and not a
        // repeat.
        assertTrue(first[0] != second[0] && first[1] != second[1]);

        module.jsmethod_stopLocation(call("{}"));
        assertFalse(SPUtil.getInstance(app).getLocationStates());
        assertNoToastsWhileThePhoneMoves();
    }

    @Test
    public void continuousLocationEndsWithTheService() throws Exception {
        startKeepLive();
        host.moveTo(121.4737, 31.2304);
        module.jsmethod_getLocation(call("{}"));
        fixToastNear(121.4737, 31.2304);
        // Only stopAllService is called, without stopLocation, yet the toasts must stop.
        module.jsmethod_stopAllService(call("{}"));
        assertNoToastsWhileThePhoneMoves();
    }

    @Test
    public void withNoFixTheStartAnswersTheTimeOutCodeAndMessage() throws Exception {
        startKeepLive();
        // One shipping note is sent and no position was ever set, so no result comes; advancing by
        // LocationUtils.TIME_OUT must then give the time-out answer first.
        module.jsmethod_start(call("{\"shippingNoteInfos\":[{\"shippingNoteNumber\":\"SN1\",\"serialNumber\":\"0\","
                + "\"startCountrySubdivisionCode\":\"310115\",\"endCountrySubdivisionCode\":\"320106\"}]}"));
        host.settle(100);
        host.advance(LocationUtils.TIME_OUT);
        assertEquals("{\"resultCode\":\"100004\",\"resultMessage\":\"定位超时\"}", nextAnswer(1).toString());
    }

    @Test
    public void setBaiOpensTheMakersAutoStartSettings() throws Exception {
        // Robolectric records this start even though no such activity is registered.
        ShadowBuild.setManufacturer("Xiaomi");
        module.jsmethod_setBai(call("{}"));
        assertEquals(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());

        ShadowBuild.setManufacturer("OPPO");
        ComponentName oppoSafe = new ComponentName("com.oppo.safe", "com.oppo.safe.Main");
        // This maker's page is registered with a MAIN and LAUNCHER filter so it resolves.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(oppoSafe);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(oppoSafe, launcher);
        module.jsmethod_setBai(call("{}"));
        assertEquals(oppoSafe, shadowOf(app).getNextStartedActivity().getComponent());

        // A maker's page that is not on the phone opens nothing, and the page call goes on.
        ShadowBuild.setManufacturer("Meizu");
        module.jsmethod_setBai(call("{}"));
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowBuild.setManufacturer("Xiaomi");
        // With checkActivities on, Robolectric throws for an activity that does not resolve, so
        // the first maker's unregistered page is not recorded; the test expects no exception out
        // of the call.
        shadowOf(app).checkActivities(true);
        module.jsmethod_setBai(call("{}"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void isBaiAnswersTheWhitelistStatus() throws Exception {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Both calls run before any assertion; their answers arrive at index 0 and 1.
        module.jsmethod_isBai(call("{}"));
        shadowOf(power).setIgnoringBatteryOptimizations(app.getPackageName(), false);
        module.jsmethod_isBai(call("{}"));
        assertEquals("{\"resultCode\":0,\"resultMessage\":\"白名单：true\"}", answers.get(0).toString());
        assertEquals("白名单：false", answers.get(1).getString("resultMessage"));
    }

    @Test
    public void requestIgnoreBatteryOptimizationsAsksForThisPackage() {
        module.requestIgnoreBatteryOptimizations();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        // The request must name this app's own package in a package: URI.
        assertEquals("package:com.galvetor.noticekeeplive", started.getDataString());
    }

    @Test
    public void initInterfaceLogsTheKey() throws Exception {
        module.jsmethod_initInterface(call("{\"key\":\"web-key-001\"}"));
        // The key passed in must be the first message logged under the tag "Navi".
        assertEquals("web-key-001", ShadowLog.getLogsForTag("Navi").get(0).msg);
    }
}
