/*
 * The engine's part, and no more, for running the app on this machine (Unity is not rebuilt).
 * Under Robolectric it starts the stand-in server, lets Android create the Application that the
 * manifest names, starts the manifest's launcher activity, then runs a commands file, one line
 * at a time, as the game's C# and the player would:
 *
 *   Method arg1 | arg2          calls that public method of the launcher activity
 *                               (one-argument methods take the whole rest of the line)
 *   tap view                    taps a view of the window in front (a dialog or a screen),
 *                               named by its id or by its text
 *   broadcast action key=value  sends a broadcast with one string extra
 *   # ...                       a comment
 *
 * It prints each return value, each message the app sends to Unity (UnityPlayer prints those),
 * each toast and each screen the app opens, and lets the main looper and the app's background
 * work settle (bounded) before the next line. Screens of the app are started as Android would,
 * and their results go back to the screen that asked for them.
 *
 *   mvn -q test -Dtest=UnityLauncher -Dcommands=stubs/commands.txt
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Runs as a JUnit test so Robolectric provides the Android framework, the application from the
 * manifest and the main looper that settle drives. All state lives in instance fields, so one run
 * uses one instance.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityLauncher {

    /** Thrown in place of the process ending, so the engine can report it. */
    public static final class ProcessExit extends SecurityException {
        /**
         * The code passed to the exit call, printed by run.
         */
        public final int status;

        ProcessExit(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    /**
     * An activity paired with the intent that started it; followScreens returns that intent with
     * the result, so the parent can match it to its request.
     */
    private static final class Screen {
        final Activity activity;
        final Intent intent;

        Screen(Activity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }
    }

    /**
     * Screens in the order they opened: push adds at the head, so peek is the screen in front and
     * getLast is the launcher activity, which invoke always targets.
     */
    private final Deque<Screen> screens = new ArrayDeque<>();
    /** What the app opened outside itself (other apps, the browser, system settings). */
    public final List<Intent> opened = new ArrayList<>();
    /**
     * Text of the last toast printed, so each new toast is printed once; the same text toasted
     * twice in a row is printed once and does not change state.
     */
    private String lastToast;

    /** Code that may end the process. */
    public interface Body {
        /**
         * Throws Exception so lambdas can do file and reflection work without wrapping it.
         */
        void run() throws Exception;
    }

    @Test
    public void run() throws Exception {
        // Set with -Dcommands when the test is run.
        String commands = System.getProperty("commands");
        if (commands == null) {
            throw new IllegalArgumentException("give the commands file: -Dcommands=<file>");
        }
        try {
            // Startup and every line run under the exit hook, so an exit anywhere in them,
            // including inside an invoked method, ends the loop as a ProcessExit.
            catchingExit(() -> {
                start();
                // Each line runs and settles before the next is read; any exception other than
                // ProcessExit ends the run and fails the test.
                for (String line : Files.readAllLines(Paths.get(commands))) {
                    call(line);
                }
            });
        } catch (ProcessExit exit) {
            System.out.println("[engine] the app ended the process (" + exit.status + ")");
        }
    }

    /** Runs body with the process's exit turned into ProcessExit. */
    @SuppressWarnings("removal")
    public static void catchingExit(Body body) throws Exception {
        SecurityManager before = System.getSecurityManager();
        // Runtime.exit calls checkExit before the process stops, so throwing here keeps the JVM
        // running.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessExit(status);
            }

            // An empty checkPermission allows everything else, including putting the previous
            // manager back in finally.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            body.run();
        } finally {
            // Restored even when body throws, so code after this runs without the hook.
            System.setSecurityManager(before);
        }
    }

    /** Starts the server and the app, and returns the launcher activity. */
    public Activity start() throws Exception {
        // The server is started and the message list cleared before the launcher is built, so the
        // counts that state compares begin at this start.
        StandInServer.start();
        UnityPlayer.messages.clear();
        Application app = RuntimeEnvironment.getApplication();
        // The network is set before the activity is created, so checks made in its onCreate
        // already see the device online.
        online(app);
        // Resolved from the manifest's launcher entry; a manifest without one gives null, and the
        // next line then throws a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("[engine] " + app.getClass().getName() + " started " + main.getName());
        // setup drives the activity through create, start and resume until it is visible, before
        // the first command runs.
        screens.push(new Screen(Robolectric.buildActivity(main, launch).setup().get(), launch));
        settle();
        // getLast, not peek: settle may already have pushed screens that the launcher opened.
        return screens.getLast().activity;
    }

    /** The device is on a working Wi-Fi network, as a player's phone would be. */
    private static void online(Application app) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A connected Wi-Fi NetworkInfo, for code that reads getActiveNetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // VALIDATED plus the Wi-Fi transport, registered under getActiveNetwork, so capability
        // lookups for the active network report a working connection.
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs one line of a commands file; returns what the called method returned, or null. */
    public Object call(String line) throws Exception {
        // Blank lines and # comments are skipped without printing or settling.
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return null;
        }
        System.out.println("> " + line);
        // Splits once at the first run of whitespace: the first word picks the command and rest
        // keeps its inner spacing. Example: "tap  OK" gives "tap" and "OK".
        String[] parts = line.split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        Object result = null;
        if (parts[0].equals("tap")) {
            tap(rest);
        } else if (parts[0].equals("broadcast")) {
            // words[0] is the action; everything after it is one key=value pair.
            String[] words = rest.split("\\s+", 2);
            Intent intent = new Intent(words[0]);
            if (words.length > 1) {
                // Splits at the first '=' only, so "url=a=b" gives key url and value "a=b", and
                // "k=v w" gives the value "v w"; a word without '=' gets an empty value.
                String[] extra = words[1].split("=", 2);
                intent.putExtra(extra[0], extra.length > 1 ? extra[1] : "");
            }
            RuntimeEnvironment.getApplication().sendBroadcast(intent);
        } else {
            // Any first word other than tap or broadcast is taken as a method name.
            result = invoke(parts[0], rest);
        }
        // Every command, taps and broadcasts included, is followed by a settle, so its effects are
        // printed before the next line runs.
        settle();
        return result;
    }

    private Object invoke(String name, String rest) throws Exception {
        // Always the launcher activity, even when another screen is in front.
        Activity game = screens.getLast().activity;
        for (Method method : game.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Arguments are split for each candidate method, because their count depends on its
            // parameters. Example: "SetName Ann | Lee" passes "Ann | Lee" whole to a one-parameter
            // SetName but gives "Ann" and "Lee" to a two-parameter one; the -1 limit keeps
            // trailing empty fields, so "a |" is two arguments.
            String[] args = rest.isEmpty() ? new String[0]
                    : types.length == 1 ? new String[]{rest} : rest.split("\\s*\\|\\s*", -1);
            // The first public method, inherited ones included, with this name and argument count
            // is called; among same-arity overloads, the choice follows getMethods' order, which
            // is unspecified.
            if (!method.getName().equals(name) || args.length != types.length) {
                continue;
            }
            Object[] values = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                // A malformed number throws NumberFormatException here, and that ends the run.
                values[i] = convert(args[i], types[i]);
            }
            Object result;
            try {
                result = method.invoke(game, values);
            } catch (java.lang.reflect.InvocationTargetException e) {
                // An exit inside the called method arrives wrapped; unwrapping it lets run report
                // it as the process ending.
                if (e.getCause() instanceof ProcessExit) {
                    throw (ProcessExit) e.getCause();
                }
                // Any other exception from the method is printed, and the run goes on with a null
                // result.
                System.out.println("[engine] " + name + " threw " + e.getCause());
                return null;
            }
            if (method.getReturnType() != void.class) {
                System.out.println("[engine] " + name + " returned " + result);
            }
            return result;
        }
        // Also thrown when the name exists but no overload takes that many arguments.
        throw new IllegalArgumentException("no public method " + name + " with those arguments");
    }

    private static Object convert(String text, Class<?> type) {
        // Only these primitive types are parsed; every other parameter type receives the text
        // unchanged.
        if (type == int.class) {
            return Integer.parseInt(text);
        } else if (type == long.class) {
            return Long.parseLong(text);
        } else if (type == float.class) {
            return Float.parseFloat(text);
        } else if (type == boolean.class) {
            // parseBoolean gives true only for "true", in any case; any other text is false.
            return Boolean.parseBoolean(text);
        }
        return text;
    }

    private void tap(String name) {
        View view = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The newest shown dialog is searched first, dismissed ones are skipped, and the loop
        // stops at the first hit, because the front dialog covers the others.
        for (int i = dialogs.size() - 1; i >= 0 && view == null; i--) {
            if (dialogs.get(i).isShowing()) {
                view = find(dialogs.get(i).getWindow().getDecorView(), name);
            }
        }
        if (view == null) {
            // peek is the screen in front, which may not be the activity that invoke targets.
            view = find(screens.peek().activity.getWindow().getDecorView(), name);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " in front");
        }
        // Runs the view's click handling at once; call settles afterwards.
        view.performClick();
    }

    private static View find(View root, String name) {
        // An id resource with this name in the app's package wins over text, and findViewById
        // searches the whole subtree; getIdentifier gives 0 when no such id exists.
        int id = root.getResources().getIdentifier(name, "id", root.getContext().getPackageName());
        if (id != 0 && root.findViewById(id) != null) {
            return root.findViewById(id);
        }
        // Next comes an exact, case-sensitive match on this TextView's text (a Button is a
        // TextView), then a depth-first search through the children in order.
        if (root instanceof TextView && name.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Runs the main looper, its clock four times as fast as the wall clock, until nothing new has
     * happened (a Unity message, a server request, a screen, a toast) for 1.5 s, at most 15 s.
     */
    public void settle() throws Exception {
        // quietSince restarts whenever state changes, so the loop ends 1.5 s after the last
        // change, or at the 15 s limit.
        long quietSince = System.currentTimeMillis();
        long until = quietSince + 15000;
        String before = state();
        while (System.currentTimeMillis() < until) {
            // Each round moves the looper's clock 100 ms ahead and runs whatever falls due, while
            // only about 25 ms of real time pass, which gives the fourfold speed. Example: a 2 s
            // delay is reached after 20 rounds, about 0.5 s of wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The sleep gives background threads real time to finish work that the looper then
            // picks up.
            Thread.sleep(25);
            // Screens are followed inside the loop, so a newly opened screen and its startup work
            // settle within the same call.
            followScreens();
            String now = state();
            if (!now.equals(before)) {
                before = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500) {
                break;
            }
        }
    }

    private String state() {
        // Printing here shows a toast as soon as settle first sees it.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("[toast] " + toast);
            lastToast = toast;
        }
        // The size is read while holding the list's own monitor, the same lock any code
        // synchronizing on this list uses.
        synchronized (UnityPlayer.messages) {
            // Compares counts rather than contents: a new message, a server request, a change in
            // the number of screens or a new toast text all make the string differ.
            return UnityPlayer.messages.size() + "/" + StandInServer.requests().size() + "/" + screens.size() + "/" + toast;
        }
    }

    /**
     * Starts the screens the app asked for and hands finished screens' results back. The system's
     * permission dialog is answered as a player who allows.
     */
    private void followScreens() throws Exception {
        // Only the front screen's started intents are read; a screen it opens becomes the front
        // screen in the next round.
        Screen top = screens.peek();
        ShadowActivity shadow = shadowOf(top.activity);
        ShadowActivity.IntentForResult started;
        // Drains every intent the front screen has started since the last round.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            Intent intent = started.intent;
            // Permission requests arrive as this intent action, so answering it here replaces the
            // system dialog.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] asked = intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                System.out.println("[engine] the player allows " + Arrays.toString(asked));
                shadowOf(top.activity.getApplication()).grantPermissions(asked);
                // All zeros, which is PackageManager.PERMISSION_GRANTED, one entry for each
                // requested name.
                int[] granted = new int[asked.length];
                shadow.receiveResult(intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, granted));
                continue;
            }
            // Resolved against the activities the package manager knows; null means nothing
            // handles the intent.
            ResolveInfo info = top.activity.getPackageManager().resolveActivity(intent, 0);
            ActivityInfo target = info == null ? null : info.activityInfo;
            // Unresolved intents and intents for other packages are only recorded in opened and
            // printed, never started.
            if (target == null || !target.packageName.equals(top.activity.getPackageName())) {
                System.out.println("[engine] the app opens " + intent);
                opened.add(intent);
                continue;
            }
            System.out.println("[engine] the app opens its screen " + target.name);
            Class<? extends Activity> cls = Class.forName(target.name).asSubclass(Activity.class);
            // The new screen is pushed on top and the method returns; intents still queued on the
            // old screen wait until that screen is in front again.
            screens.push(new Screen(Robolectric.buildActivity(cls, intent).setup().get(), intent));
            return;
        }
        // Only screens above the launcher are popped; a finishing launcher stays, so invoke still
        // has a target.
        if (screens.size() > 1 && top.activity.isFinishing()) {
            screens.pop();
            ShadowActivity finished = shadowOf(top.activity);
            System.out.println("[engine] screen closed with result " + finished.getResultCode());
            // The result code and data go to the new front screen together with the intent that
            // started the closed screen, which is how receiveResult finds the matching request.
            shadowOf(screens.peek().activity).receiveResult(top.intent, finished.getResultCode(), finished.getResultIntent());
        }
    }
}
