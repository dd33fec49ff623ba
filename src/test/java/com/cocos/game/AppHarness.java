package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.cocos.lib.JsbBridge;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the host's part for the start command and the tests: Android (creating the activities the
 * app starts, running the main looper) and the engine's script side (sending through JsbBridge and
 * keeping what the app sends back).
 */
public class AppHarness {
    /** Log tags not printed: the bridge (its events are printed), tracking and Android itself. */
    private static final List<String> QUIET_TAGS = Arrays.asList("JsbBridge", "PaymentTrack", "LifecycleMonitor");
    /** Each event the app sent to the script: {name, payload}. */
    public final List<String[]> events = new ArrayList<>();
    /** AppActivity first, then each activity the app started, in order. */
    public final List<Activity> activities = new ArrayList<>();
    private final List<Dialog> printedDialogs = new ArrayList<>();
    private final PrintStream out;
    private int printedLogs;

    /** Builds AppActivity; out, when not null, gets what the app shows and sends. */
    public AppHarness(PrintStream out) {
        this.out = out;
        JsbBridge.setScriptCallback((name, payload) -> {
            events.add(new String[]{name, payload});
            print("EVENT " + name + " " + payload);
        });
        activities.add(Robolectric.buildActivity(AppActivity.class).setup().get());
        settle();
    }

    /** Sends METHOD ARG as the script would, then lets the app settle. */
    public void send(String method, String arg) {
        JsbBridge.sendToNative(method, arg);
        settle();
    }

    /** Clicks the visible button with that text in the dialog or page now showing. */
    public void tap(String text) {
        Button button = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && button == null; i--) {
            if (dialogs.get(i).isShowing()) {
                button = findButton(dialogs.get(i).getWindow().getDecorView(), text);
            }
        }
        if (button == null) {
            button = findButton(top().getWindow().getDecorView(), text);
        }
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        settle();
    }

    /** The payload of the latest event of that name, or null when none was sent. */
    public JSONObject last(String name) {
        try {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i)[0].equals(name)) {
                    return new JSONObject(events.get(i)[1]);
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The activity in front: the latest one that is not finishing. */
    public Activity top() {
        for (int i = activities.size() - 1; i > 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return activities.get(0);
    }

    /**
     * Creates the activities the app started and runs the main looper, until nothing new has
     * happened for a while (work on Dispatchers.IO runs on real threads), within a bound.
     */
    public void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        String before = state();
        while (quiet < 10 && System.currentTimeMillis() < end) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                start(intent);
            }
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            printNew();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            String now = state();
            quiet = now.equals(before) ? quiet + 1 : 0;
            before = now;
        }
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            activities.add(activity);
            print("PAGE " + type.getSimpleName());
            describe(activity.getWindow().getDecorView());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private String state() {
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        return events.size() + "/" + activities.size() + "/" + ShadowDialog.getShownDialogs().size() + "/" + showing
                + "/" + ShadowLog.getLogs().size() + "/" + shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** Prints the dialogs opened and what the SDK stand-ins logged since the last call. */
    private void printNew() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && !printedDialogs.contains(dialog)) {
                printedDialogs.add(dialog);
                print("DIALOG " + dialog.getClass().getSimpleName());
                describe(dialog.getWindow().getDecorView());
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printedLogs < logs.size(); printedLogs++) {
            ShadowLog.LogItem item = logs.get(printedLogs);
            if (item.type == Log.DEBUG && !QUIET_TAGS.contains(item.tag)) {
                print("LOG " + item.tag + ": " + item.msg);
            }
        }
    }

    private void describe(View view) {
        if (view instanceof Button) {
            print("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            print("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            print("  WEB " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static Button findButton(View view, String text) {
        if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void print(String line) {
        if (out != null) {
            out.println(line);
        }
    }
}
