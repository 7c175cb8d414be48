package com.mi.AutoTest;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.telephony.TelephonyManager;
import android.util.Size;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * The phone's part under Robolectric, shared by the start (main) and the tests: it launches the
 * activities the app starts, hands a finished activity's result back to its caller, starts the
 * services the app starts (bound ones are bound for real), and passes the operator's input to the
 * top screen. It has internal storage and an SD card, a back, a front and a depth camera (and
 * through camera2 an ultra-wide one), and brings a shown screen's preview surfaces up; what its
 * radios find comes from the operator.
 */
public class Phone {
    /** An activity that runs, with the one that started it for a result. */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        IntentForResult request;
    }

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Screen> screens = new ArrayList<>();
    private final List<Screen> otherApps = new ArrayList<>();
    /** The services the app has started, in order. */
    public final List<Service> services = new ArrayList<>();
    /** The camera2 cameras' characteristics, by logical id. */
    private final List<CameraCharacteristics> cameras2 = new ArrayList<>();
    private final java.util.Set<List<Object>> accuracyTold = new java.util.HashSet<>();
    private final SensorManager sensorManager =
            (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

    public Phone() {
        System.setProperty("robolectric.bindRealServices", "true");
        // Every sound or recording plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An intent that no installed app takes fails as on the phone.
        shadowOf(app).checkActivities(true);
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD,
                Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY, Sensor.TYPE_ORIENTATION}) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(type));
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The phone's /sdcard, where the app keeps its records.
        new File("/sdcard").mkdirs();
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        for (String[] volume : new String[][] {{"internal", "/storage/emulated/0", "Internal"},
                {"card", "/storage/sdcard1", "Card"}}) {
            File folder = new File(volume[1]);
            folder.mkdirs();
            shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(volume[0], folder, volume[2],
                    UserHandle.SYSTEM, Environment.MEDIA_MOUNTED).build());
            ShadowStatFs.registerStats(folder, (int) (folder.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (folder.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (folder.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }
        // Camera ids 0, 1 and 2 (SubBackTestCamera.CAMERA_DEPTH).
        int[] facings = {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT,
                Camera.CameraInfo.CAMERA_FACING_BACK};
        for (int id = 0; id < facings.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facings[id];
            ShadowCamera.addCameraInfo(id, info);
        }
        // Through camera2 these and an ultra-wide camera are logical ids 0 to 3, with the vendor's role
        // ids (main 0, front 1, depth 21, ultra-wide 22) that SubBackTestCamera_API2 looks them up by.
        for (int id = 0; id < 4; id++) {
            CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
            cameras2.add(characteristics);
            shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                    StreamConfigurationMapBuilder.newBuilder().addOutputSize(new Size(1920, 1080))
                            .addOutputSize(0x21 /* HAL_PIXEL_FORMAT_BLOB: JPEG */, new Size(4000, 3000)).build());
            shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera(String.valueOf(id),
                    characteristics);
        }
        cameraRoles("0,1,21,22");
        // A picture that is not an image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Robolectric runs an animation's frames at once and moves the clock past them: the phone's
        // animations end at once instead, so that they leave its clock to the screens' timers.
        ValueAnimator.setDurationScale(0);
        PhoneContextImpl.sticky.clear();
        app.sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
                ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getWifiState()));
    }

    /** Sets the vendor role id of each camera2 camera, from logical id 0 on (e.g. 0,1,21,22). */
    private void cameraRoles(String roles) {
        CameraCharacteristics.Key<Integer> role =
                new CameraCharacteristics.Key<>("com.xiaomi.cameraid.role.cameraId", Integer.class);
        String[] ids = roles.split(",");
        for (int id = 0; id < ids.length; id++) {
            shadowOf(cameras2.get(id)).set(role, Integer.valueOf(ids[id]));
        }
    }

    /**
     * Sets a property of the phone; bluetooth.address and wifi.address are the adapters' addresses,
     * camera2.roles the camera2 cameras' role ids, and gsm.sim.state (e.g. ABSENT,READY) also sets
     * each slot's SIM state.
     */
    public void property(String name, String value) throws ReflectiveOperationException {
        if (name.equals("bluetooth.address")) {
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress(value);
        } else if (name.equals("wifi.address")) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setMacAddress(value);
            shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        } else if (name.equals("camera2.roles")) {
            cameraRoles(value);
        } else {
            ShadowSystemProperties.override(name, value);
        }
        if (name.equals("gsm.sim.state")) {
            String[] slots = value.split(",");
            for (int slot = 0; slot < slots.length; slot++) {
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(slot,
                        TelephonyManager.class.getField("SIM_STATE_" + slots[slot]).getInt(null));
            }
        }
    }

    public <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        intent.setClass(app, activityClass);
        Screen screen = new Screen();
        screen.controller = Robolectric.buildActivity(activityClass, intent).setup();
        screens.add(screen);
        idle();
        return activityClass.cast(screen.controller.get());
    }

    /** AutoTest in the PC tool's mode (testmode=vctools). */
    public AutoTest startAutoTest() {
        return launch(AutoTest.class, new Intent().putExtra("testmode", "vctools"));
    }

    /** A screen that the PC tool starts by itself: AutoTest first, then the screen. */
    public <T extends Activity> T startScreen(Class<T> screen) {
        startAutoTest();
        return launch(screen, new Intent());
    }

    /** The screen on top, or null when every activity has finished. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
    }

    /** Closes every screen, top first, with no results handed back (the phone shuts the app). */
    public void finishAll() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).controller.pause().stop().destroy();
        }
        screens.clear();
        idle();
    }

    /** Runs what is due on the main looper and what the app asked the phone for, until calm. */
    public void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (handOver());
    }

    /** Lets time pass on the main looper (delayed messages, timeouts). */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Lets real time and phone time pass together until done holds, for 20 s at most. */
    public void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idleFor(100);
        }
    }

    private boolean handOver() {
        boolean changed = false;
        Activity top;
        IntentForResult started;
        // The screen on top started it: a screen that was just launched may start another.
        while ((top = top()) != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            changed = true;
            startActivity(top, started);
        }
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            startService(service);
        }
        for (Screen screen : new ArrayList<>(screens)) {
            if (screen.controller.get().isFinishing()) {
                changed = true;
                finish(screen);
            }
        }
        return surfacesUp(top() == null ? null : top().getWindow().getDecorView()) || changed;
    }

    /** Brings up the preview surfaces (SurfaceView, TextureView) of the top screen that show and have none yet. */
    private boolean surfacesUp(View view) {
        boolean changed = false;
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof SurfaceView) {
            changed = ((PhoneSurfaceView) Shadow.extract(view)).up();
        }
        if (view instanceof TextureView textureView && !textureView.isAvailable()) {
            SurfaceTexture texture = new SurfaceTexture(false);
            textureView.setSurfaceTexture(texture);
            if (textureView.getSurfaceTextureListener() != null) {
                textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(texture,
                        view.getWidth(), view.getHeight());
            }
            changed = true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                changed |= surfacesUp(((ViewGroup) view).getChildAt(i));
            }
        }
        return changed;
    }

    private void startActivity(Activity caller, IntentForResult started) {
        Class<? extends Activity> activityClass = appClass(started.intent, Activity.class);
        if (activityClass == null) {
            // Another app's screen: its result comes from answerOtherApp.
            System.out.println("phone: another app runs " + started.intent);
            Screen screen = new Screen();
            screen.caller = caller;
            screen.request = started;
            otherApps.add(screen);
            return;
        }
        ActivityController<Activity> callerController = controllerOf(caller);
        callerController.pause().stop();
        Screen screen = new Screen();
        screen.caller = caller;
        screen.request = started;
        screen.controller = Robolectric.buildActivity(activityClass, started.intent).setup();
        screens.add(screen);
    }

    private void finish(Screen screen) {
        Activity activity = screen.controller.get();
        boolean onTop = activity == top();
        screens.remove(screen);
        screen.controller.pause().stop().destroy();
        if (screen.caller == null || screen.caller.isDestroyed()) {
            return;
        }
        if (screen.request.requestCode >= 0) {
            shadowOf(screen.caller).receiveResult(screen.request.intent,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (onTop && screen.caller == top()) {
            controllerOf(screen.caller).restart().resume();
        }
    }

    /** The intent of the other app's screen that runs first, or null. */
    public Intent otherApp() {
        return otherApps.isEmpty() ? null : otherApps.get(0).request.intent;
    }

    /** Ends the other app's screen that runs first with a result to its caller. */
    public void answerOtherApp(int resultCode, Intent data) {
        Screen screen = otherApps.remove(0);
        if (screen.request.requestCode >= 0 && !screen.caller.isDestroyed()) {
            shadowOf(screen.caller).receiveResult(screen.request.intent, resultCode, data);
        }
        idle();
    }

    private void startService(Intent intent) {
        Class<? extends Service> serviceClass = appClass(intent, Service.class);
        if (serviceClass != null) {
            services.add(Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1).get());
        }
    }

    @SuppressWarnings("unchecked")
    ActivityController<Activity> controllerOf(Activity activity) {
        for (Screen screen : screens) {
            if (screen.controller.get() == activity) {
                return (ActivityController<Activity>) screen.controller;
            }
        }
        throw new IllegalStateException(activity + " does not run");
    }

    /** The app's own class that the intent names, or null for another app's. */
    private <T> Class<? extends T> appClass(Intent intent, Class<T> kind) {
        if (intent.getComponent() == null
                || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Puts another app's screen on the phone: package/activity. */
    public void install(String component) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(ComponentName.unflattenFromString(component));
    }

    // The operator's and the phone's input, to the top screen.

    /** A tap at the centre of the view where it shows. */
    public void click(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View view = top().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + top());
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** action: "down", "up", or null for both. */
    public void key(String keyName, String action) {
        int keyCode = KeyEvent.keyCodeFromString(keyName);
        if (action == null || action.equals("down")) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        }
        if (action == null || action.equals("up")) {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
        idle();
    }

    public void touch(float x, float y) {
        swipe(x, y, x, y);
    }

    /** A stroke from (x1, y1) to (x2, y2), a move every 5 px as a finger gives them. */
    public void swipe(float x1, float y1, float x2, float y2) {
        long time = SystemClock.uptimeMillis();
        int moves = Math.max(1, (int) (Math.hypot(x2 - x1, y2 - y1) / 5));
        touchEvent(time, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= moves; i++) {
            touchEvent(time, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / moves, y1 + (y2 - y1) * i / moves);
        }
        touchEvent(time, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    private void touchEvent(long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        top().dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * A reading of accuracy high. type: the name after Sensor.TYPE_, e.g. ACCELEROMETER. As the
     * phone does, listeners learn a sensor's accuracy once, before its first reading.
     */
    public void sensor(String type, float... values) throws ReflectiveOperationException {
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.class.getField("TYPE_" + type).getInt(null));
        for (SensorEventListener listener : shadowOf(sensorManager).getListeners()) {
            if (shadowOf(sensorManager).hasListener(listener, sensor) && accuracyTold.add(List.of(listener, sensor))) {
                listener.onAccuracyChanged(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
            }
        }
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH)
                .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        idle();
    }

    /** extras: name=value, a whole number as int, true/false as boolean, the rest as text. */
    private static Intent extras(Intent intent, String... extras) {
        for (String extra : extras) {
            String name = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            if (value.matches("-?\\d+")) {
                intent.putExtra(name, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(name, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(name, value);
            }
        }
        return intent;
    }

    /** As on the phone, the battery's and the headset's state are sticky, and the headset's is the audio's. */
    public void broadcast(String action, String... extras) {
        Intent intent = extras(new Intent(action), extras);
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(
                    intent.getIntExtra("state", 0) == 1);
        }
        if (action.equals(Intent.ACTION_BATTERY_CHANGED) || action.equals(Intent.ACTION_HEADSET_PLUG)) {
            app.sendStickyBroadcast(intent);
        } else {
            app.sendBroadcast(intent);
        }
        idle();
    }

    /** A Bluetooth discovery that finds these devices. */
    public void bluetooth(String... addresses) {
        for (String address : addresses) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
                    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
    }

    /** Networks at these signal levels (dBm) are around: a scan reports them now, and every later scan finds them. */
    public void wifi(int... levels) {
        List<ScanResult> scan = new ArrayList<>();
        for (int level : levels) {
            ScanResult result = new ScanResult();
            result.level = level;
            scan.add(result);
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(scan);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    /** GPS satellites in view with these signal-to-noise ratios. */
    public void gps(float... snrs) {
        GnssStatus.Builder satellites = new GnssStatus.Builder();
        for (int i = 0; i < snrs.length; i++) {
            satellites.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, snrs[i], 0f, 0f, true, true, false, false, 0f, false, 0f);
        }
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateGnssStatus(satellites.build());
        idle();
    }

    /** The top activity's class and the texts it shows. */
    public String screen() {
        Activity top = top();
        if (top == null) {
            return "(no screen)";
        }
        StringBuilder text = new StringBuilder(top.getClass().getSimpleName());
        texts(top.getWindow().getDecorView(), text);
        return text.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** The start: runs the app as the phone does and reads the operator's lines. */
    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 30, shadows = PhoneLocationManager.class)
    public static class Start {

        @Test
        public void run() throws Exception {
            Phone phone = new Phone();
            // Robolectric runs its own copy of this class: main hands the arguments over as a property.
            String name = "FactoryAutoTest";
            for (String arg : System.getProperty("phone.args", "").split("\n")) {
                if (arg.startsWith("install=") || arg.startsWith("lens=")) {
                    phone.command(arg.split("=", 2));
                } else if (arg.contains("=")) {
                    phone.property(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                } else if (!arg.isEmpty()) {
                    name = arg;
                }
            }
            Activity named = null;
            if (name.equals("AutoTest")) {
                phone.startAutoTest();
            } else if (name.equals("FactoryAutoTest")) {
                phone.launch(FactoryAutoTest.class, new Intent());
            } else {
                named = phone.startScreen(Class.forName("com.mi.AutoTest." + name).asSubclass(Activity.class));
            }
            System.out.println("phone: " + name + " runs; PC: nc 127.0.0.1 10027");
            LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line; (line = in.readLine()) != null; ) {
                        lines.add(line);
                    }
                } catch (java.io.IOException e) {
                    // standard input closed
                }
                lines.add("quit");
            });
            reader.setDaemon(true);
            reader.start();
            long last = System.nanoTime();
            while (true) {
                String line = lines.poll(10, TimeUnit.MILLISECONDS);
                long waited = (System.nanoTime() - last) / 1000000;
                long work = System.nanoTime();
                phone.idleFor(waited);
                if (named != null && named.isDestroyed()) {
                    // A screen opened by name has no caller: its result goes to the operator.
                    System.out.println("phone: " + name + " ends with result " + shadowOf(named).getResultCode());
                    named = null;
                }
                if (line != null && !line.isBlank()) {
                    String[] words = line.trim().split("\\s+");
                    if (words[0].equals("quit")) {
                        return;
                    }
                    try {
                        System.out.println(phone.command(words));
                    } catch (Exception e) {
                        System.out.println("phone: " + e);
                    }
                }
                // The phone's clock runs while the start waits for input: the host's own work takes none of it.
                last += waited * 1000000 + System.nanoTime() - work;
            }
        }
    }

    String command(String[] words) throws ReflectiveOperationException, java.io.IOException {
        switch (words[0]) {
            case "click":
                click(words[1]);
                break;
            case "key":
                key(words[1], words.length > 2 ? words[2] : null);
                break;
            case "touch":
                touch(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
                break;
            case "swipe":
                swipe(Float.parseFloat(words[1]), Float.parseFloat(words[2]),
                        Float.parseFloat(words[3]), Float.parseFloat(words[4]));
                break;
            case "sensor":
                sensor(words[1], floats(rest(words, 2)));
                break;
            case "broadcast":
                broadcast(words[1], rest(words, 2));
                break;
            case "prop":
                property(words[1], String.join(" ", rest(words, 2)));
                break;
            case "bluetooth":
                bluetooth(rest(words, 1));
                break;
            case "wifi":
                wifi(java.util.Arrays.stream(rest(words, 1)).mapToInt(Integer::parseInt).toArray());
                break;
            case "gps":
                gps(floats(rest(words, 1)));
                break;
            case "lens":
                PhoneCamera.picture = Files.readAllBytes(Paths.get(words[1]));
                break;
            case "install":
                install(words[1]);
                break;
            case "answer":
                answerOtherApp(Integer.parseInt(words[1]), extras(new Intent(), rest(words, 2)));
                break;
            case "screen":
                break;
            default:
                return "phone: click, key, touch, swipe, sensor, broadcast, prop, bluetooth, wifi, gps, lens,"
                        + " install, answer, screen or quit";
        }
        return screen();
    }

    private static String[] rest(String[] words, int from) {
        return java.util.Arrays.copyOfRange(words, from, words.length);
    }

    private static float[] floats(String[] words) {
        float[] values = new float[words.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(words[i]);
        }
        return values;
    }

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("phone.args", String.join("\n", args));
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
