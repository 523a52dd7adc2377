package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import com.cocos.bridge.TJMainActivity;
import com.cocos.tjutil.JumpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for what is outside this repository: the phone's OS and the game script (Cocos JS, Unity
 * C#). It starts the ad-server stand-in, launches JumpActivity, follows it to TJMainActivity and
 * runs the script named by -Dhost.script, one command a line, printing after each what a person or
 * the script would see. Run it with stubs/start SCRIPT; the commands are listed in README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {
    /**
     * Log tags of the stand-ins: what reaches the game script (engine, Unity) and what the ad SDKs
     * play.
     */
    private static final List<String> SHOWN_TAGS = Arrays.asList("evalString", "UnitySendMessage", "KsyunAdSdk", "YumiMedia");

    private ActivityController<TJMainActivity> mController;
    private final Map<Class<?>, Object> mInstances = new HashMap<Class<?>, Object>();
    private Object mLast;
    private int mLogs, mToasts, mDialogs, mServed;
    private boolean mFinishing;
    private AdServer mServer;

    @Test
    public void run() throws Exception {
        mServer = install();
        JumpActivity jump = Robolectric.buildActivity(JumpActivity.class).setup().get();
        Intent next = shadowOf(jump).getNextStartedActivity();
        System.out.println("> launch: JumpActivity started " + next.getComponent().getClassName()
                + (jump.isFinishing() ? " and finished" : ""));
        mController = Robolectric.buildActivity(TJMainActivity.class, next).setup();
        report();
        catchExit();
        for (String line : Files.readAllLines(new File(System.getProperty("host.script")).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(line.split("\\s+"));
            } catch (Throwable t) {
                Throwable cause = t.getCause() != null && t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                System.out.println("  error: " + cause);
            }
            idle();
            report();
            if (sExit != null) {
                System.out.println("  the process ended: " + sExit);
                break;
            }
        }
        System.setSecurityManager(null);
        mServer.stop();
    }

    /** Why the app ended its process, when it tried to. */
    private static String sExit;

    /**
     * Turns the app's System.exit into a note, so that the host can tell of it and stop; needs
     * -Djava.security.manager=allow, which stubs/start gives.
     */
    private static void catchExit() {
        System.setSecurityManager(new SecurityManager() {
            // Unlike the base java.lang.SecurityManager, which throws only when the exitVM
            // permission is denied, this override throws on every exit request. Because
            // Runtime.exit runs this check before halting, a System.exit(status) call from the app
            // ends in a SecurityException instead of stopping the JVM. Before throwing, it records
            // the status in sExit, where the script loop reads it after each command to report the
            // exit and stop.
            @Override
            public void checkExit(int status) {
                sExit = "System.exit(" + status + ")";
                throw new SecurityException(sExit);
            }

            // The empty body differs from java.lang.SecurityManager, whose checkPermission checks
            // against the access-control policy and throws AccessControlException on a denied
            // permission. With this override, installing the manager refuses nothing except exit.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }
        });
    }

    /**
     * Installs the app as the OS would: grants the permissions its manifest asks for, and points its
     * ad-server setting at the ad-server stand-in, which it starts.
     */
    public static AdServer install() throws Exception {
        return install(new File("stubs/server"));
    }

    /** Installs the app with an ad-server stand-in that serves the config files in root. */
    public static AdServer install(File root) throws Exception {
        AdServer server = new AdServer(root);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("VALRETIX_SERVER_URL", server.url());
        return server;
    }

    /** Lets the main looper and background work run for ms milliseconds, in step with the clock. */
    public static void waitFor(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 50) {
            Thread.sleep(Math.min(50, left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity activity() {
        return mController.get();
    }

    private void run(String[] words) throws Exception {
        String command = words[0];
        String arg = words.length > 1 ? words[1] : "";
        if (command.equals("call")) {
            call(arg, Arrays.copyOfRange(words, 2, words.length));
        } else if (command.equals("wait")) {
            waitFor(Long.parseLong(arg));
        } else if (command.equals("lifecycle")) {
            lifecycle(arg);
        } else if (command.equals("background") || command.equals("foreground")) {
            foreground(activity(), command.equals("foreground"));
        } else if (command.equals("network")) {
            network(activity(), arg);
        } else if (command.equals("dialog")) {
            Dialog dialog = latestDialog();
            ((AlertDialog) dialog).getButton(arg.equals("positive") ? DialogInterface.BUTTON_POSITIVE
                    : DialogInterface.BUTTON_NEGATIVE).performClick();
        } else if (command.equals("tap")) {
            tap(String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
        } else if (command.equals("set")) {
            int dot = arg.lastIndexOf('.');
            Field field = Class.forName(arg.substring(0, dot)).getField(arg.substring(dot + 1));
            field.set(null, convert(field.getType(), words[2]));
        } else if (command.equals("shot")) {
            shot(new File(arg));
        } else {
            throw new IllegalArgumentException("unknown command " + command);
        }
    }

    /** Puts the app's process in the foreground or in the background. */
    public static void foreground(Context context, boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), android.os.Process.myPid(), null);
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /** Switches the active network (off, wifi or mobile) and sends the connectivity broadcast. */
    public static void network(Context context, String kind) {
        boolean on = !kind.equals("off");
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                kind.equals("mobile") ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI, 0, on,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private void lifecycle(String step) {
        if (step.equals("pause")) {
            mController.pause();
        } else if (step.equals("resume")) {
            mController.resume();
        } else if (step.equals("stop")) {
            mController.stop();
        } else if (step.equals("restart")) {
            mController.restart();
        } else if (step.equals("destroy")) {
            mController.destroy();
        } else if (step.equals("back")) {
            activity().onBackPressed();
        } else {
            throw new IllegalArgumentException("unknown lifecycle step " + step);
        }
    }

    private void call(String target, String[] args) throws Exception {
        boolean instance = target.contains("#");
        int split = instance ? target.indexOf('#') : target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, split));
        String name = target.substring(split + 1);
        for (Method method : type.getMethods()) {
            Object[] values = method.getName().equals(name) ? arguments(method, args) : null;
            if (values != null && Modifier.isStatic(method.getModifiers()) != instance) {
                Object result = method.invoke(instance ? instance(type) : null, values);
                if (method.getReturnType() != void.class) {
                    mLast = result;
                    System.out.println("  = " + mLast);
                }
                return;
            }
        }
        throw new NoSuchMethodException(target + " taking " + args.length + " argument(s)");
    }

    /**
     * The instance kept for the class: from its static accessor (getInstance(), getConfig(), any
     * public static no-argument method giving the class), else from its constructor, whose Context
     * parameters get the running activity.
     */
    private Object instance(Class<?> type) throws Exception {
        if (!mInstances.containsKey(type)) {
            Object made = null;
            for (Method method : type.getMethods()) {
                if (made == null && Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 0
                        && method.getReturnType() == type) {
                    made = method.invoke(null);
                }
            }
            for (java.lang.reflect.Constructor<?> constructor : type.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                if (made == null && (types.length == 0 || types.length == 1 && Context.class.isAssignableFrom(types[0]))) {
                    made = types.length == 0 ? constructor.newInstance() : constructor.newInstance(activity());
                }
            }
            if (made == null) {
                throw new IllegalArgumentException("no instance of " + type.getName());
            }
            mInstances.put(type, made);
        }
        return mInstances.get(type);
    }

    /** Converts the script's words to the method's parameters, or gives null when they do not fit. */
    private Object[] arguments(Method method, String[] args) {
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        int next = 0;
        try {
            for (int i = 0; i < types.length; i++) {
                if (Context.class.isAssignableFrom(types[i])) {
                    values[i] = activity();
                } else if (method.isVarArgs() && i == types.length - 1) {
                    Object rest = Array.newInstance(types[i].getComponentType(), args.length - next);
                    for (int j = 0; next < args.length; j++) {
                        Array.set(rest, j, convert(types[i].getComponentType(), args[next++]));
                    }
                    values[i] = rest;
                } else if (next < args.length) {
                    values[i] = convert(types[i], args[next++]);
                } else {
                    return null;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return next == args.length ? values : null;
    }

    private Object convert(Class<?> type, String word) {
        if (word.equals("$")) {
            if (mLast != null && !type.isPrimitive() && !type.isInstance(mLast)) {
                throw new IllegalArgumentException("$ is not a " + type.getSimpleName());
            }
            return mLast;
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(word);
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(word);
        } else if (type == boolean.class || type == Boolean.class) {
            if (!word.equals("true") && !word.equals("false")) {
                throw new IllegalArgumentException(word + " is not a boolean");
            }
            return Boolean.parseBoolean(word);
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(word);
        } else if (type == String.class) {
            return word.equals("\"\"") ? "" : word;
        } else if (type == List.class) {
            return Arrays.asList(word.split(","));
        } else if (type.isEnum()) {
            return Enum.valueOf(type.asSubclass(Enum.class), word);
        } else if (type.isInterface() && word.equals("?")) {
            return listener(type);
        }
        throw new IllegalArgumentException("cannot pass " + word + " as " + type.getSimpleName());
    }

    /** A listener for the script's part: it prints each call it receives. */
    private static Object listener(final Class<?> type) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                new java.lang.reflect.InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("equals") ? proxy == args[0]
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName() + " listener";
                        }
                        System.out.println("  listener: " + type.getSimpleName() + "." + method.getName()
                                + (args == null ? "()" : Arrays.asList(args).toString().replaceAll("^\\[(.*)]$", "($1)")));
                        return null;
                    }
                });
    }

    /** Every window on screen, bottom first: the activity's, then popups and added windows. */
    private static List<View> windows() {
        List<View> views = new ArrayList<View>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View view = global.getRootView(name);
            if (view != null && view.isShown()) {
                views.add(view);
            }
        }
        return views;
    }

    private void tap(String text) {
        List<View> windows = windows();
        Collections.reverse(windows);
        for (View window : windows) {
            View found = find(window, text);
            if (found != null) {
                while (!found.hasOnClickListeners() && found.getParent() instanceof View) {
                    found = (View) found.getParent();
                }
                found.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no view shows " + text);
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        boolean shows = view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(text);
        // A control that shows no word is named by its class, e.g. the dev-mode floating button.
        boolean named = view.hasOnClickListeners() && text.equals(view.getClass().getSimpleName());
        return shows || named || text.equals(String.valueOf(view.getContentDescription())) ? view : null;
    }

    private void shot(File file) throws Exception {
        View decor = activity().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            int[] at = new int[2];
            window.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            window.draw(canvas);
            canvas.restore();
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("  wrote " + file.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static Dialog latestDialog() {
        List<Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        return dialogs.isEmpty() ? null : dialogs.get(dialogs.size() - 1);
    }

    /** Prints what appeared since the last command: script messages, toasts, dialogs, intents, requests. */
    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; mLogs < logs.size(); mLogs++) {
            if (SHOWN_TAGS.contains(logs.get(mLogs).tag)) {
                System.out.println("  " + logs.get(mLogs).tag + ": " + logs.get(mLogs).msg);
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        if (mToasts < toasts.size()) {
            System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            mToasts = toasts.size();
        }
        List<Dialog> dialogs = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (; mDialogs < dialogs.size(); mDialogs++) {
            Dialog dialog = dialogs.get(mDialogs);
            StringBuilder text = new StringBuilder("  dialog: ");
            if (dialog instanceof AlertDialog) {
                AlertDialog alert = (AlertDialog) dialog;
                text.append(shadowOf(alert).getTitle()).append(" / ").append(shadowOf(alert).getMessage());
                for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    if (alert.getButton(button) != null && alert.getButton(button).getText().length() > 0) {
                        text.append(" [").append(alert.getButton(button).getText()).append("]");
                    }
                }
            }
            System.out.println(text);
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            System.out.println("  started: " + intent.toUri(0));
        }
        List<String> served = mServer.requests();
        for (; mServed < served.size(); mServed++) {
            System.out.println("  ad server: " + served.get(mServed));
        }
        if (!mFinishing && activity().isFinishing()) {
            mFinishing = true;
            System.out.println("  the activity is finishing");
        }
    }
}
