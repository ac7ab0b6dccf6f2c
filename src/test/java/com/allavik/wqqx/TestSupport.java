/*
 * Base for the Robolectric tests. It starts and stops the stub server around each test and offers
 * helpers for starting activities, reading views, finding started intents and faking touch
 * gestures. waitUntil is the core: it keeps running the main looper's due work and rechecks a
 * condition, so answers that worker threads post back are delivered before a test asserts. pullUp
 * and pullDown build on layOut and drag to imitate a finger on pull-to-refresh lists.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * What the tests share: each test gets a fresh stub server and starts logged out; helpers reach the screens
 * and wait for work that the app does on other threads and hands back to the main thread.
 */
@RunWith(RobolectricTestRunner.class) // inherited by the test classes
public abstract class TestSupport {

    /**
     * A new stub is made for every test, and subclasses change its handlers with api and its
     * stored records with data.
     */
    protected StubServer server;
    protected Application app;

    @Before
    public void startServerLoggedOut() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // AppServer is reached through getInstance, so a login left by an earlier test would
        // otherwise carry over.
        AppServer.getInstance().setLoginInfo(null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks every 20 ms for up to 10 s, running due main-thread work before each check. A
     * condition that is already true returns after one idle. A timeout or an interruption fails
     * with AssertionError.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread's work that is due now. */
    protected static void idle() {
        // Runs only tasks that are due at the current looper time. It does not move the clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The state after the first run: the city picker is done and these cities are saved. */
    protected static void afterFirstRun(String cities) {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the flags are in place before any activity reads them.
        app.getSharedPreferences("first_run", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("my_cities", cities).commit();
    }

    /** The state after the first run with Beijing saved, so the main screen opens as a user sees it. */
    protected static void afterFirstRun() {
        // The cities value takes the form id,name; with a trailing semicolon, here a single
        // Beijing entry.
        afterFirstRun("101010100,北京;");
    }

    /** Logs in as user 1 and hands back the login, for tests that need more of it. */
    protected static LoginInfo logIn() {
        LoginInfo info = new LoginInfo();
        info.setUserid(1);
        AppServer.getInstance().setLoginInfo(info);
        return info;
    }

    /** Asks the stub for an area's weather, which the app stores, and checks that it came. */
    protected static void queryWeather(String areaId) {
        // -100 is a value the callback never sets, and the one-element array lets the lambda write
        // the status. Status 1 is the success that the check then requires.
        int[] status = {-100};
        AppServer.getInstance().queryWeather(areaId, RuntimeEnvironment.getApplication(), (s, msg, data) -> status[0] = s);
        waitUntil(() -> status[0] != -100);
        assertEquals(1, status[0]);
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup runs the activity through create, start and resume, so its views and first loads
        // have begun by the time it returns.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the main screen and opens the screen of a left menu row. */
    protected static MainActivity openScreen(int row) {
        MainActivity main = start(MainActivity.class);
        // onLeftMenuClick commits a fragment change. Running pending transactions and idling makes
        // the new screen's views and first requests exist before returning.
        main.onLeftMenuClick(row);
        main.getSupportFragmentManager().executePendingTransactions();
        idle();
        return main;
    }

    /** The screen that the main screen shows. */
    protected static Fragment screen(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    protected static Intent nextStarted(ContextWrapper from) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
        // the next one, or null when none is left.
        return shadowOf(from).getNextStartedActivity();
    }

    protected static String nextStartedClass(ContextWrapper from) {
        return nextStarted(from).getComponent().getClassName();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The rows' list of a screen's pull-to-refresh list. */
    protected static ListView pullList(Activity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.pull_list)).getRefreshableView();
    }

    protected static ListView pullList(View screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_list)).getRefreshableView();
    }

    /** Counts the rows at a content URI, -1 where there is no answer. */
    protected static int count(Uri uri) {
        // Try-with-resources skips close when the cursor is null, so a missing answer gives -1
        // instead of failing.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    /** Scrolls to the end and drags the list up past the threshold, as a finger does; then waits a second. */
    protected static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // Laid out at a fixed 480x800 so the list has a height and visible rows. It is laid out
        // again after setSelection so the end is in view when the drag starts.
        layOut(pull);
        list.setSelection(list.getCount() - 1);
        layOut(pull);
        // Moves 400 px up, from y 600 to y 200.
        drag(pull, 600, 200);
        // Moves the looper clock forward a second, running delayed tasks such as those posted when
        // the pull is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags a list down from its top and lets go, as a finger does. */
    protected static void pullDown(View list) {
        // A pull-to-refresh wrapper is not a ListView, so only a plain list is scrolled to its top
        // first.
        if (list instanceof ListView) {
            ((ListView) list).setSelection(0);
        }
        idle();
        // Moves 400 px down, from y 100 to y 500.
        drag(list, 100, 500);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    protected static void drag(View view, float fromY, float toY) {
        // All three events share one timestamp and x = 10, so the gesture is a move with no
        // duration at one column.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, toY, 0));
    }
}
