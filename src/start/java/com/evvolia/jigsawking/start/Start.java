package com.evvolia.jigsawking.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evvolia.jigsawking.JigsawKingActivity;
import com.evvolia.jigsawking.ShadowJigsawKingActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: Android (Robolectric) launches the manifest's launcher activity, then each line of
 * standard input is run as the engine or the user would, and what the app opened is printed.
 * <ul>
 * <li>{@code doName args}: the engine calls JigsawKingActivity.doName (int, String, or a byte[]
 * given as its length; a lone String takes the rest of the line).</li>
 * <li>{@code grant} / {@code deny}: answers the latest permission request.</li>
 * <li>{@code ok}: presses the positive button of the latest dialog.</li>
 * <li>{@code click ID}: clicks the view with that id in the screen on top.</li>
 * <li>{@code back}: presses back on the screen on top.</li>
 * <li>{@code result ok|cancel|N [key=value ...]}: answers the latest outside screen started
 * for a result ({@code data=URI} sets its data; {@code key=#N} gives the screen's Nth offer under
 * that key; a value with commas is a string list, a number an int, else a string).</li>
 * </ul>
 * The app's own screens are opened for real, and their results go back to their callers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** One open screen of the app, with the screen and request code its result goes back to. */
    static class Screen {
        Activity act;
        Activity caller;
        int requestCode;
    }

    static final List<Screen> screens = new ArrayList<>();
    public static ShadowActivity.IntentForResult outside;
    static int toasts, dialogs;

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        org.junit.runner.Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void session() throws Exception {
        launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                System.out.println("> " + line.trim());
                try {
                    run(line.trim());
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }
    }

    /**
     * Launches the manifest's launcher activity as the host does, on a phone that has a back
     * camera, the Settings app and a network country, and settles.
     */
    public static JigsawKingActivity launch() throws Exception {
        screens.clear();
        ShadowJigsawKingActivity.calls.clear();
        outside = null;
        toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
        dialogs = ShadowDialog.getShownDialogs().size();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        installApp("com.android.settings");
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        Intent launcher = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        open(launcher, null, -1);
        settle();
        return (JigsawKingActivity) screens.get(0).act;
    }

    /** Installs an app with a launcher activity on the device. */
    public static void installApp(String pkg) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addActivityIfNotPresent(main);
        pm.addIntentFilterForActivity(main, f);
    }

    /** Runs one line (see the class comment) and settles. */
    public static void run(String line) throws Exception {
        String[] w = line.split(" ");
        Activity top = top();
        if (w[0].startsWith("do")) {
            engineCall(w[0], line.substring(w[0].length()).trim());
        } else if (w[0].equals("grant") || w[0].equals("deny")) {
            ShadowActivity.PermissionsRequest req = shadowOf(top).getLastRequestedPermission();
            int[] answers = new int[req.requestedPermissions.length];
            if (w[0].equals("grant")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(req.requestedPermissions);
            else Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
            top.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, answers);
        } else if (w[0].equals("ok")) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else if (w[0].equals("click")) {
            top.findViewById(top.getResources().getIdentifier(w[1], "id", top.getPackageName())).performClick();
        } else if (w[0].equals("back")) {
            top.onBackPressed();
        } else if (w[0].equals("result")) {
            int code = w[1].equals("ok") ? Activity.RESULT_OK : w[1].equals("cancel") ? Activity.RESULT_CANCELED : Integer.parseInt(w[1]);
            ShadowActivity.IntentForResult screen = outside;
            Intent data = new Intent();
            for (int i = 2; i < w.length; i++) {
                String key = w[i].substring(0, w[i].indexOf('=')), value = w[i].substring(key.length() + 1);
                if (key.equals("data")) data.setData(android.net.Uri.parse(value));
                else if (value.startsWith("#")) data.putExtra(key, screen.intent.<android.os.Parcelable>getParcelableArrayListExtra(key).get(Integer.parseInt(value.substring(1))));
                else if (value.contains(",")) data.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList(value.split(","))));
                else if (value.matches("-?\\d+")) data.putExtra(key, Integer.parseInt(value));
                else data.putExtra(key, value);
            }
            outside = null;
            shadowOf(top).callOnActivityResult(screen.requestCode, code, data);
        } else {
            System.out.println("unknown line: " + line);
        }
        settle();
    }

    static void engineCall(String name, String rest) throws Exception {
        for (Method m : JigsawKingActivity.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            String[] words = rest.isEmpty() ? new String[0] : types.length == 1 ? new String[] {rest} : rest.split(" ");
            if (!m.getName().equals(name) || types.length != words.length) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == int.class) args[i] = Integer.parseInt(words[i]);
                else if (types[i] == byte[].class) args[i] = new byte[Integer.parseInt(words[i])];
                else args[i] = words[i];
            }
            m.invoke(null, args);
            return;
        }
        System.out.println("unknown engine call: " + name);
    }

    /** The app's screen on top. */
    public static Activity top() {
        return screens.get(screens.size() - 1).act;
    }

    static void open(Intent intent, Activity caller, int requestCode) throws Exception {
        Screen s = new Screen();
        s.caller = caller;
        s.requestCode = requestCode;
        if (caller != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
            for (Screen old : screens) {
                if (old.act == caller) {
                    s.caller = old.caller;
                    s.requestCode = old.requestCode;
                    old.requestCode = -1;
                }
            }
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        s.act = Robolectric.buildActivity(type, intent).setup().get();
        screens.add(s);
        System.out.println("screen: " + type.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        View root = s.act.getWindow().getDecorView();
        for (SurfaceView surface : surfaces(root, new ArrayList<SurfaceView>())) {
            for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceCreated(surface.getHolder());
                cb.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
            }
        }
    }

    static List<SurfaceView> surfaces(View v, List<SurfaceView> found) {
        if (v instanceof SurfaceView) found.add((SurfaceView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) surfaces(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Runs the main looper until the app is quiet (background work such as a crop or an HTTP call
     * gets up to three seconds), then prints the screens, dialogs and toasts it opened. While it
     * waits, the device's clock moves on half a second a round, so work the app delays runs.
     */
    public static void settle() throws Exception {
        for (int quiet = 0, round = 0; quiet < 3 && round < 30; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean changed = report();
            quiet = changed ? 0 : quiet + 1;
            if (!changed) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
        }
    }

    static boolean report() throws Exception {
        boolean changed = false;
        Activity top = top();
        for (ShadowActivity.IntentForResult started; (started = shadowOf(top).getNextStartedActivityForResult()) != null; ) {
            changed = true;
            Intent i = started.intent;
            if (i.getComponent() != null && i.getComponent().getPackageName().equals(top.getPackageName())) {
                open(i, top, started.requestCode);
            } else {
                System.out.println("screen: " + i + (started.requestCode >= 0 ? " for result " + started.requestCode : ""));
                if (started.requestCode >= 0) outside = started;
            }
        }
        for (int n = screens.size() - 1; n > 0; n--) {
            Screen s = screens.get(n);
            if (!s.act.isFinishing()) continue;
            changed = true;
            screens.remove(n);
            System.out.println("closed: " + s.act.getClass().getSimpleName());
            // as on a device, a closed screen's surfaces are destroyed
            for (SurfaceView surface : surfaces(s.act.getWindow().getDecorView(), new ArrayList<SurfaceView>())) {
                for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(surface.getHolder());
            }
            int code = shadowOf(s.act).getResultCode();
            if (s.requestCode >= 0 && screen(s.caller) != null) {
                shadowOf(s.caller).callOnActivityResult(s.requestCode, code, shadowOf(s.act).getResultIntent());
            }
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++, changed = true) {
            Dialog d = shown.get(dialogs);
            System.out.println("dialog: " + (d instanceof AlertDialog ? ((ShadowAlertDialog) shadowOf(d)).getMessage() : d));
        }
        List<Toast> shownToasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shownToasts.size(); toasts++, changed = true) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        return changed;
    }

    static Screen screen(Activity act) {
        for (Screen s : screens) {
            if (s.act == act) return s;
        }
        return null;
    }
}
