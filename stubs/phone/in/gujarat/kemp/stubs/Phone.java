/*
 * Stand-in for the phone's launcher, touch screen and display, run under Robolectric: it starts
 * the feed server stand-in, does what an install and a phone would, launches the manifest's
 * launcher activity, then reads one command a line from standard input and prints the screen after
 * each. The README lists the commands.
 */
package in.gujarat.kemp.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    // Runs each AsyncTask's background work when settle() asks for it
    private static final PausedExecutorService BACKGROUND = new PausedExecutorService();

    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    private FeedServer server;
    private int toasts;
    private int hits;
    private int dialogs;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the feed server stand-in and points the app's URL setting at it, before the app's first request. */
    public static FeedServer startServer() throws IOException {
        FeedServer server = new FeedServer(new File("stubs/data"));
        server.start();
        System.setProperty("kemp.url", server.url());
        return server;
    }

    /** What an install and the phone give the app: its permissions, a device id, the other apps and their refusals. */
    public static void install() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, dangerous ones included, at install. On a
        // phone running Android 6 or later, an app targeting API 23 or higher must ask the user
        // for those at run time.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Each run reports this same fixed device id, where a phone reports its own.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        shadowOf(app).checkActivities(true);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        packages.addActivityIfNotPresent(whatsApp);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        packages.addIntentFilterForActivity(whatsApp, send);
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        packages.addActivityIfNotPresent(twitter);
        packages.addIntentFilterForActivity(twitter, send);
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
    }

    /** Lets the main looper, the AsyncTasks and the app's other threads finish what they have to do. */
    public static void settle() throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 10; ) {
            // Queued AsyncTask background work runs only when this call drains it, not as soon as
            // the task is executed as on a phone, so the app sees no result until settle runs.
            boolean busy = BACKGROUND.runAll() > 0;
            if (!main.isIdle()) {
                main.idle();
                busy = true;
            }
            // Advances the main looper's simulated clock by 50 ms without that time passing in
            // real time, so delayed posts come due sooner than on a phone. Only the sleep below
            // gives other threads real time.
            main.idleFor(Duration.ofMillis(50));
            if (busy) {
                quiet = 0;
            } else {
                quiet++;
                Thread.sleep(30);
            }
        }
    }

    /** Uninstalls another app with its activities. */
    public static void uninstall(String packageName) throws Exception {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        for (ActivityInfo activity : packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).activities) {
            shadowOf(packageManager).removeActivity(new ComponentName(packageName, activity.name));
        }
        shadowOf(packageManager).removePackage(packageName);
    }

    /** The network that the phone is on: mobile data, or none. */
    public static void network(boolean on) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void run() throws Exception {
        server = startServer();
        install();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        showAfterCommand();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!activities.isEmpty() && (line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                command(line.trim().split(" +", 3));
            } catch (RuntimeException e) {
                System.out.println("refused: " + e.getMessage());
            }
            showAfterCommand();
        }
        server.stop();
    }

    private void command(String[] words) throws Exception {
        Activity activity = activities.peek().get();
        switch (words[0]) {
            case "type":
                ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "tap":
                // Calls the click listener with no touch events. View.performClick does not check
                // isEnabled, so a disabled view still reacts here, though a finger would get
                // nothing from it.
                view(words[1]).performClick();
                break;
            case "row":
                ListView list = find(activity.getWindow().getDecorView(), ListView.class);
                int row = Integer.parseInt(words[1]);
                list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
                break;
            case "pick":
                ((Spinner) view(words[1])).setSelection(Integer.parseInt(words[2]));
                break;
            case "menu":
                shadowOf(activity).clickMenuItem(id(words[1]));
                break;
            case "up":
                ViewGroup toolbar = find(activity.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class);
                find(toolbar, ImageButton.class).performClick();
                break;
            case "back":
                Dialog dialog = showingDialog();
                if (dialog != null) {
                    // Calls onBackPressed directly, so key listeners and onKeyDown or onKeyUp
                    // overrides, which a phone's back key passes through first, never see it.
                    dialog.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                break;
            case "pull":
                pull(activity, find(activity.getWindow().getDecorView(), ListView.class));
                break;
            case "scroll":
                ListView feeds = find(activity.getWindow().getDecorView(), ListView.class);
                feeds.setSelection(feeds.getCount() - 1);
                break;
            case "date":
                DatePickerDialog picker = (DatePickerDialog) showingDialog();
                String[] date = words[1].split("-");
                picker.updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                break;
            case "network":
                network(words[1].equals("on"));
                break;
            case "server":
                if (words[1].equals("on")) {
                    server.start();
                } else {
                    server.stop();
                }
                break;
            case "remove":
                uninstall(words[1]);
                break;
            case "screen":
                break;
            default:
                throw new IllegalArgumentException("no such command: " + words[0]);
        }
    }

    /** A finger that goes down at the list's bottom and drags up. */
    public static void pull(Activity activity, View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f;
        float y = at[1] + list.getHeight() - 10;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 20, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, x, y - 200, 0));
    }

    private void start(Intent intent) throws Exception {
        ActivityController<? extends Activity> behind = activities.peek();
        if (behind != null) {
            behind.pause();
        }
        activities.push(Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
        if (behind != null) {
            behind.stop();
        }
        settle();
    }

    /** Starts the app's own activities for real and prints the others; returns from finished ones; prints the screen. */
    private void showAfterCommand() throws Exception {
        settle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith(app.getPackageName() + ".")) {
                start(intent);
            } else {
                // Intents for other apps are only printed. Unlike on a phone, nothing starts, so
                // the app stays in front and gets no result back.
                System.out.println("intent: " + describe(intent));
            }
        }
        while (!activities.isEmpty() && activities.peek().get().isFinishing()) {
            // Stops and destroys the finishing activity before the one behind restarts and
            // resumes. A phone pauses it, resumes the one behind, and only then stops and destroys
            // it.
            activities.pop().pause().stop().destroy();
            if (!activities.isEmpty()) {
                activities.peek().restart().resume();
            }
            settle();
        }
        if (activities.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        Activity activity = activities.peek().get();
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content), "  ");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogs < shown.size(); dialogs++) {
            if (!shown.get(dialogs).isShowing()) {
                System.out.println("dialog shown and closed meanwhile: " + shown.get(dialogs).getClass().getSimpleName());
            }
        }
        Dialog dialog = showingDialog();
        if (dialog instanceof DatePickerDialog) {
            android.widget.DatePicker picker = ((DatePickerDialog) dialog).getDatePicker();
            System.out.println("dialog: DatePickerDialog " + picker.getYear() + "-" + (picker.getMonth() + 1) + "-" + picker.getDayOfMonth());
        } else if (dialog != null) {
            System.out.println("dialog: " + dialog.getClass().getSimpleName());
            if (!(dialog instanceof ProgressDialog)) {
                print(dialog.findViewById(android.R.id.content), "  ");
            }
        }
        // Prints only the newest toast, where a phone shows, in turn, each toast made since the
        // last command.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> analytics = ShadowLog.getLogsForTag("Analytics");
        for (; hits < analytics.size(); hits++) {
            System.out.println("analytics: " + analytics.get(hits).msg);
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder();
        text.append("action=").append(intent.getAction());
        if (intent.getPackage() != null) {
            text.append(" package=").append(intent.getPackage());
        }
        if (intent.getComponent() != null) {
            text.append(" component=").append(intent.getComponent().flattenToShortString());
        }
        if (intent.getType() != null) {
            text.append(" type=").append(intent.getType());
        }
        if (intent.hasExtra(Intent.EXTRA_TEXT)) {
            text.append(" text=\"").append(intent.getStringExtra(Intent.EXTRA_TEXT).replace("\n", "\\n")).append('"');
        }
        if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            text.append(" stream=").append((Object) intent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        return text.toString();
    }

    private static void print(View view, String indent) {
        if (view == null || !view.isShown()) {
            return;
        }
        String line = describe(view);
        if (line != null) {
            System.out.println(indent + line);
            indent += "  ";
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println(indent + "row " + (list.getFirstVisiblePosition() + i));
                print(list.getChildAt(i), indent + "  ");
            }
        } else if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private static String describe(View view) {
        String name = null;
        if (view.getId() != View.NO_ID) {
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                // an id made at run time
            }
        }
        if (view instanceof ProgressBar) {
            return (name == null ? "" : name + " ") + "(progress)";
        }
        if (name == null) {
            return null;
        }
        StringBuilder text = new StringBuilder(name);
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            text.append(" items=").append(spinner.getCount()).append(" selected=").append(spinner.getSelectedItemPosition());
            if (spinner.getSelectedView() instanceof TextView) {
                text.append(" \"").append(((TextView) spinner.getSelectedView()).getText()).append('"');
            }
        } else if (view instanceof ListView) {
            text.append(" rows=").append(((ListView) view).getCount());
        } else if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            text.append(" \"").append(shown).append('"');
            if (shown instanceof Spanned) {
                for (ForegroundColorSpan span : ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class)) {
                    text.append(String.format(" #%06X:", span.getForegroundColor() & 0xFFFFFF))
                            .append(shown.subSequence(((Spanned) shown).getSpanStart(span), ((Spanned) shown).getSpanEnd(span)));
                }
            }
        } else if (view instanceof ImageView) {
            text.append(" shows ").append(describe(view, ((ImageView) view).getDrawable()));
        }
        if (view instanceof Checkable && ((Checkable) view).isChecked()) {
            text.append(" checked");
        }
        if (view.isSelected()) {
            text.append(" selected");
        }
        return text.toString();
    }

    private static String describe(View view, Drawable drawable) {
        if (drawable == null) {
            return "nothing";
        }
        int resource = shadowOf(drawable).getCreatedFromResId();
        if (resource > 0) {
            return view.getResources().getResourceEntryName(resource);
        }
        if (drawable instanceof BitmapDrawable) {
            return "a picture " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
        }
        return drawable.getClass().getSimpleName();
    }

    private int id(String name) {
        Activity activity = activities.peek().get();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no such id: " + name);
        }
        return id;
    }

    /** The view with that id on the showing dialog, else on the front activity; a hidden view can't be touched. */
    private View view(String name) {
        int id = id(name);
        Dialog dialog = showingDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        if (view == null) {
            view = activities.peek().get().findViewById(id);
        }
        if (view == null || !view.isShown()) {
            throw new IllegalArgumentException(name + " is not on the screen");
        }
        return view;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }
}
