package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays Android's part for the module under Robolectric: a started service is created and its
 * onStartCommand run, a bind reaches the bound service's binder, a stopped one is destroyed, the
 * running ones are what ActivityManager reports, the main looper runs, and the phone has a GPS
 * position that it keeps reporting. With an output it prints the notifications, toasts and
 * started activities that result.
 */
public class AndroidHost {
    private final Application app;
    private final ShadowApplication shadowApp;
    private final LocationManager locationManager;
    private final PrintStream out;
    private final Map<ComponentName, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private final List<String> notificationsShown = new ArrayList<>();
    private int startId;
    private int toastsShown;
    private Location position;
    private long lastFix;

    public AndroidHost(Application app, PrintStream out) {
        this.app = app;
        this.out = out;
        shadowApp = shadowOf(app);
        // The silent sound in res/raw is one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** Puts the phone at this GPS position, reported from now on. */
    public void moveTo(double longitude, double latitude) {
        position = new Location(LocationManager.GPS_PROVIDER);
        position.setLongitude(longitude);
        position.setLatitude(latitude);
        position.setAccuracy(5);
        lastFix = 0;
    }

    /** The running instance of a service, or null. */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(new ComponentName(app, type));
        return controller == null ? null : type.cast(controller.get());
    }

    /** Lets this much time pass on the phone's clock at once, running what falls due. */
    public void advance(long millis) {
        runUntil(SystemClock.uptimeMillis() + millis);
    }

    /** Lets Android work for this much real time. */
    public void settle(long millis) {
        settle(() -> false, millis);
    }

    /**
     * Lets Android work until done holds, for at most this much real time, the phone's clock
     * running along; gives done.
     */
    public boolean settle(BooleanSupplier done, long maxMillis) {
        long start = System.currentTimeMillis();
        long last = start;
        while (true) {
            long now = System.currentTimeMillis();
            runUntil(SystemClock.uptimeMillis() + now - last);
            last = now;
            report();
            if (done.getAsBoolean()) return true;
            if (now - start >= maxMillis) return false;
            if (position != null && now - lastFix >= 500) {
                lastFix = now;
                position.setTime(now);
                position.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locationManager).simulateLocation(new Location(position));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main looper's tasks one by one up to that uptime, the services between them. */
    private void runUntil(long uptime) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        pumpServices();
        while (!looper.isIdle() || (!looper.getNextScheduledTaskTime().isZero()
                && looper.getNextScheduledTaskTime().toMillis() <= uptime)) {
            looper.runOneTask();
            pumpServices();
        }
        if (SystemClock.uptimeMillis() < uptime) ShadowSystemClock.advanceBy(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    /**
     * Carries out the service starts, binds and stops asked for so far. Robolectric lists a bind
     * as a start: a request for a service that already runs is taken as a bind. Each new service
     * is created and its binder made known before any runs onStartCommand, so that a bind among
     * them finds its service, as on a phone.
     */
    public void pumpServices() {
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = running.remove(componentOf(intent));
            if (controller != null) controller.destroy();
        }
        List<ServiceController<? extends Service>> created = new ArrayList<>();
        while ((intent = shadowApp.getNextStartedService()) != null) {
            ComponentName component = componentOf(intent);
            if (component == null || running.containsKey(component)) continue;
            ServiceController<? extends Service> controller;
            try {
                controller = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // onCreate straight away: the controller's create() would run the main looper, and a
            // bind waiting there would not find the binder yet.
            controller.get().onCreate();
            running.put(component, controller);
            shadowApp.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component,
                    controller.get().onBind(intent));
            created.add(controller);
        }
        for (ServiceController<? extends Service> controller : created) controller.startCommand(0, ++startId);
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (ComponentName component : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = component;
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    private ComponentName componentOf(Intent intent) {
        if (intent.getComponent() != null) return intent.getComponent();
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }

    private void report() {
        if (out == null) return;
        List<Toast> toasts = shadowApp.getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            String shown = notification.extras.getString(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getString(Notification.EXTRA_TEXT);
            if (!notificationsShown.contains(shown)) {
                notificationsShown.add(shown);
                out.println("  notification: " + shown);
            }
        }
        Intent activity;
        while ((activity = shadowApp.getNextStartedActivity()) != null) {
            out.println("  activity started: " + activity);
        }
    }
}
