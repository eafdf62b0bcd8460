package com.priveria.wisenetlife.android.host;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Android system's part that Robolectric leaves to its caller: starts the launcher activity,
 * follows every activity the app starts or finishes (task flags, results), allows the permissions it asks for, binds Paho's MqttService,
 * lets alarms fire, puts the phone on Wi-Fi, gives MediaPlayer its media info, has an H.264 encoder and keeps the main looper
 * running with the clock.
 * Tests and the start (Start) use it alike.
 */
public class AppHost {
    private static final long STEP_MS = 20;

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Entry> stack = new ArrayList<>();
    private final File screens;
    private int screenCount;

    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    /** screens: where each reached screen is written as PNG, or null for none. */
    public AppHost(File screens) {
        this.screens = screens;
        MqttService service = Robolectric.setupService(MqttService.class);
        Intent bind = new Intent(app, MqttService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), service.onBind(bind));
        ShadowAlarmManager.setAutoSchedule(true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // An H.264 encoder, as a device has: takes frames up to 1280x720 (I420) and passes them on unchanged.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 1280 * 720 * 3 / 2, (in, out) -> out.put(in)));
    }

    /** Starts the activity the manifest names as launcher. */
    public Activity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launcher, -1);
        return run(0);
    }

    /** The user closes the app: every screen goes (the application, its preferences and statics stay). */
    public void closeAll() {
        while (!stack.isEmpty()) {
            remove(stack.size() - 1);
        }
        step();
    }

    /** The user leaves the app (Home) for ms of clock and comes back to the screen on top; returns the activity on top. */
    public Activity background(long ms) {
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1).controller;
        top.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        top.restart().resume();
        step();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    /** Runs the app for ms of clock and real time; returns the activity on top. */
    public Activity run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return current();
    }

    /** Runs the app until an activity of the class is on top. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!cls.isInstance(current())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected " + cls.getSimpleName() + " but on " + name(current()));
            }
            step();
        }
        return (T) current();
    }

    /** Runs the app until the condition holds. */
    public void waitUntil(String what, long timeoutMs, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " on " + name(current()));
            }
            step();
        }
    }

    public void click(int id) {
        View view = current().findViewById(id);
        view.performClick();
        step();
    }

    /** Presses a button of the dialog shown last. */
    public void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        step();
    }

    public void type(int id, String text) {
        ((TextView) current().findViewById(id)).setText(text);
        step();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        try {
            Thread.sleep(STEP_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        follow();
    }

    /** Starts what the app asked for and removes what it finished. */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                int requestCode = -1;
                Activity top = current();
                if (top != null) {
                    ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
                    if (forResult != null && forResult.intent.filterEquals(next)) {
                        requestCode = forResult.requestCode;
                    }
                }
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    allow(top, next, requestCode);
                } else if (next.getComponent() == null) {
                    System.out.println("not followed (no activity of the app): " + next);
                } else {
                    start(next, requestCode);
                }
                changed = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).controller.get().isFinishing()) {
                    finish(i);
                    changed = true;
                }
            }
        }
    }

    /** The user allows what the app asked for in the system's permission dialog, which pauses the screen while it shows. */
    private void allow(Activity activity, Intent request, int requestCode) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        ActivityController<? extends Activity> controller = stack.get(stack.size() - 1).controller;
        boolean resumed = controller.get() == activity && !activity.isFinishing();
        if (resumed) {
            controller.pause();
        }
        shadowOf(app).grantPermissions(names);
        int[] results = new int[names.length];
        activity.onRequestPermissionsResult(requestCode, names, results);
        if (resumed) {
            controller.resume();
        }
    }

    /** The user turns the phone ("land" or "port"): the top screen gets the new configuration as the system gives it. */
    public void turn(String orientation) {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        stack.get(stack.size() - 1).controller.configurationChange(app.getResources().getConfiguration());
        step();
    }

    /** Lets ms of the app's clock pass at once (its timers fire on the way), then takes a step. */
    public void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        step();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.size() - 1);
            }
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (cls.isInstance(stack.get(i).controller.get())) {
                    while (stack.size() > i) {
                        remove(stack.size() - 1);
                    }
                    break;
                }
            }
        }
        Activity top = current();
        if (top != null) {
            stack.get(stack.size() - 1).controller.pause();
        }
        reportTask(intent.getComponent());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        if (top != null && !top.isFinishing()) {
            stack.get(stack.size() - 1).controller.stop();
        }
        stack.add(new Entry(controller, requestCode));
        shown(controller.get());
    }

    /** What ActivityManager.getRunningTasks reports: one task, rooted at the bottom of the stack, the starting screen on top. */
    private void reportTask(ComponentName starting) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = stack.isEmpty() ? starting : stack.get(0).controller.get().getComponentName();
        task.topActivity = starting;
        task.numActivities = stack.size() + 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    private void finish(int index) {
        Entry entry = stack.get(index);
        boolean wasTop = index == stack.size() - 1;
        Activity activity = entry.controller.get();
        if (index > 0 && entry.requestCode >= 0) {
            ShadowActivity finished = shadowOf(activity);
            shadowOf(stack.get(index - 1).controller.get())
                    .receiveResult(activity.getIntent(), finished.getResultCode(), finished.getResultIntent());
        }
        remove(index);
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1).controller;
            below.restart().resume();
            shown(below.get());
        }
    }

    private void remove(int index) {
        ActivityController<? extends Activity> controller = stack.remove(index).controller;
        try {
            controller.pause().stop().destroy();
        } catch (IllegalStateException ignored) {
            controller.destroy();
        }
    }

    private void shown(Activity activity) {
        System.out.println("SCREEN: " + name(activity));
        if (screens != null) {
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                screens.mkdirs();
                File file = new File(screens, String.format("%02d-%s.png", ++screenCount, name(activity)));
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
                System.out.println("  screenshot: " + file);
            }
        }
    }

    private static String name(Activity activity) {
        return activity == null ? "(none)" : activity.getClass().getSimpleName();
    }
}
