package com.ralvivan.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ralvivan.ApSpeedBox;
import com.ralvivan.BleSpeedBox;
import com.ralvivan.CommManager;
import com.ralvivan.OnuConsole;
import com.ralvivan.PrefsHelper;
import com.ralvivan.SpeedTestServer;
import com.ralvivan.UpdateServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches one activity the way Android does from the manifest, with the stand-ins
 * running (the local speed-test server, the update server, the ONU console, the Bluetooth box,
 * the Wi-Fi AP box; the serial module comes on when a screen powers it), plays the user's steps,
 * prints the text on the screen, in any dialog and in the latest toast, and saves a PNG of the
 * screen under target/.
 * Run: mvn -q test -Dtest=Start [-Dactivity=Name] [-Dextras=key=value,...] [-Dsteps=...]
 *      [-Dwait=seconds] [-Dupdate=versionCode]
 * Steps, separated by ';': click:ID, text:ID=VALUE, menu:ID, item:N (a list's row), back,
 * wait:SECONDS, next (go to the screen the app started).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The newest screen is on top. front never pops the first screen, so it always has one to
     * return.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SpeedTestServer testServer = new SpeedTestServer(18080, 13107200);
        // The app reads its test url from this preference, so it downloads from the local server.
        PrefsHelper.putString(app, "UrlKey", testServer.testUrl());
        File apk = File.createTempFile("update", ".apk");
        Files.write(apk.toPath(), new byte[64 * 1024]);
        UpdateServer updateServer = new UpdateServer(app.getPackageName(),
                Integer.getInteger("update", BuildConfig.VERSION_CODE), "1.0.4", "A newer version",
                apk);
        CommManager.UrlType.Apk_updata_url.setUrl(updateServer.updateUrl());
        OnuConsole onu = OnuConsole.start(2323);
        BleSpeedBox.switchOn(app);
        ApSpeedBox.switchOn(app);

        // Allows every permission but refuses exit. An app call to System.exit then lands in the
        // catch below instead of ending the JVM, and the finally still stops the servers.
        SecurityManager keepJvm = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("System.exit(" + status + ")");
            }
        };
        System.setSecurityManager(keepJvm);
        try {
            Intent intent = launchIntent(System.getProperty("activity", ""));
            String extras = System.getProperty("extras", "");
            // Each pair splits at its first '=', so "k=a=b" gives k the value "a=b". Pairs with no
            // '=' or an empty key are skipped, and every value is a string.
            for (String pair : extras.split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            open(intent);
            // The first screen gets two seconds unless -Dwait says otherwise.
            waitReal(Integer.getInteger("wait", 2));
            for (String step : System.getProperty("steps", "").split(";")) {
                if (!step.trim().isEmpty()) {
                    System.out.println("== step " + step.trim());
                    // A one-second real wait follows each step so its effects settle before the
                    // next.
                    play(step.trim());
                    waitReal(1);
                }
            }
            printScreen();
        } catch (SecurityException e) {
            // Printing and the PNG are skipped when the app exits.
            System.out.println("== the app called " + e.getMessage());
        } finally {
            // The security manager is removed before the servers are stopped.
            System.setSecurityManager(null);
            testServer.stop();
            updateServer.stop();
            onu.stop();
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume before it goes on the stack.
        screens.push(Robolectric.buildActivity(type, intent).setup());
    }

    private Activity front() {
        // Finished activities are popped one by one. Each result goes to the screen below with the
        // intent that screen started for a result, or an empty intent if none is recorded.
        while (screens.size() > 1 && screens.peek().get().isFinishing()) {
            Activity done = screens.pop().get();
            Activity back = screens.peek().get();
            shadowOf(back).receiveResult(shadowOf(back).peekNextStartedActivityForResult() == null
                    ? new Intent() : shadowOf(back).getNextStartedActivityForResult().intent,
                    shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        }
        return screens.peek().get();
    }

    private void play(String step) throws Exception {
        Activity activity = front();
        // Everything after the first ':' is the argument, so "text:name=a:b" keeps "name=a:b".
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        // Views are looked up in the showing dialog when there is one, otherwise in the activity.
        View window = frontWindow(activity);
        if (step.startsWith("click:")) {
            window.findViewById(id(activity, arg)).performClick();
        } else if (step.startsWith("text:")) {
            // Split limit 2 lets the typed value itself contain '='.
            String[] kv = arg.split("=", 2);
            ((TextView) window.findViewById(id(activity, kv[0]))).setText(kv[1]);
        } else if (step.startsWith("menu:")) {
            shadowOf(activity).clickMenuItem(id(activity, arg));
        } else if (step.startsWith("item:")) {
            AbsListView list = findList(window);
            int row = Integer.parseInt(arg);
            // The row view is made fresh from the adapter, and the row number serves as both
            // position and id.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        } else if (step.startsWith("wait:")) {
            waitReal(Integer.parseInt(arg));
        } else if (step.equals("back")) {
            // back closes a showing dialog before it reaches the activity.
            Dialog dialog = frontDialog();
            if (dialog != null) {
                dialog.onBackPressed();
            } else {
                activity.onBackPressed();
            }
        } else if (step.equals("next")) {
            // peek leaves the started intent recorded rather than taking it.
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next == null) {
                System.out.println("== no screen was started");
            } else if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) {
                // The user allows Bluetooth to be turned on.
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                shadowOf(activity).receiveResult(
                        shadowOf(activity).getNextStartedActivityForResult().intent,
                        Activity.RESULT_OK, null);
            } else if (next.getComponent() == null) {
                // An intent with no component is implicit; no screen is opened for it.
                System.out.println("== the app asked the system for " + next);
            } else {
                open(next);
            }
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /** Sleeps in real time, running the main looper, so that the stand-ins' threads go on. */
    private static void waitReal(int seconds) throws InterruptedException {
        // Milliseconds are counted as a long so that large waits do not overflow an int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        } while (System.currentTimeMillis() < end);
        // A last idle runs whatever the final sleep made due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int id(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        // Falls back to the android package's ids when the app has none by that name; returns 0 if
        // neither has it.
        return id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android");
    }

    private static Dialog frontDialog() {
        Dialog front = null;
        // The last showing dialog in the list wins and is treated as the one on top.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                front = dialog;
            }
        }
        return front;
    }

    private static View frontWindow(Activity activity) {
        Dialog dialog = frontDialog();
        return dialog != null ? dialog.getWindow().getDecorView()
                : activity.getWindow().getDecorView();
    }

    private static AbsListView findList(View view) {
        // Depth-first: returns the first list found in child order, or null.
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private void printScreen() throws Exception {
        Activity activity = front();
        System.out.println("== " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        // Only the activity's decor view is drawn into the PNG; dialogs are printed as text but
        // not drawn.
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== latest toast: " + ShadowToast.getTextOfLatestToast());
        }
        new File("target").mkdirs();
        // The file is named after the activity, so each run overwrites the last PNG for that
        // screen.
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        // Width and height are at least 1 because createBitmap refuses a zero size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1),
                Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved " + png.getAbsolutePath());
    }

    /** The named activity (simple or full name), or the first launcher entry of the manifest. */
    private static Intent launchIntent(String name) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        main.setPackage(pkg);
        // Names of the activities in this package that answer MAIN with LAUNCHER.
        Set<String> launchers = new HashSet<>();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            launchers.add(info.activityInfo.name);
        }
        for (ActivityInfo info : pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
            // A simple name matches any activity whose full name ends in "." plus that name. The
            // first match in manifest order is taken.
            boolean named = info.name.equals(name) || info.name.endsWith("." + name);
            // With no name given, the first launcher entry in manifest order is chosen.
            if (named || name.isEmpty() && launchers.contains(info.name)) {
                // Launcher activities get the MAIN action and LAUNCHER category, as when started
                // from the home screen; others get a bare explicit intent.
                return launchers.contains(info.name) ? new Intent(main).setClassName(pkg, info.name)
                        : new Intent().setClassName(pkg, info.name);
            }
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }

    private static void printTexts(View view) {
        // GONE and INVISIBLE views are skipped along with everything inside them.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their labels and typed text print.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
