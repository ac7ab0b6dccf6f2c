package com.allavik.wqqx;

import static com.allavik.wqqx.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allavik.wqqx.fragment.LeftMenuFragment;
import com.allavik.wqqx.server.bean.FavoriteItem;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.WrapListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // After the first run: a saved city, so the main screen opens as a user sees it.
        app().getSharedPreferences("first_run", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("my_cities", "101010100,北京;").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void serviceGridOpensACategoryListWithPagesAndAnItemPage() {
        Fragment screen = openScreen(LeftMenuFragment.ITEM_SERVICE);
        GridView grid = screen.getView().findViewById(R.id.grid);
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);
        Intent in = shadowOf(screen.getActivity()).getNextStartedActivity();

        ServYuJingActivity list = Robolectric.buildActivity(ServYuJingActivity.class, in).setup().get();
        assertEquals("服务列表", text(list, R.id.header_title));
        ListView rows = rows(list);
        waitUntil(() -> rows.getAdapter().getCount() == 20);
        pullUp(list);
        waitUntil(() -> rows.getAdapter().getCount() == 22);
        WrapListView wrap = list.findViewById(R.id.wrap_list);
        for (int i = 0; i < 22; i++) {
            assertTrue(((FavoriteItem) wrap.getData(i)).getTitle().contains("预警"));
        }
        pullUp(list);
        assertEquals(list.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        rows.performItemClick(null, 0, 0);
        ServYuJingDetailActivity page = Robolectric.buildActivity(ServYuJingDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        waitUntil(() -> "暴雨蓝色预警 第22号".equals(text(page, R.id.title)));
        assertEquals("来源： 市气象台", text(page, R.id.source));
    }

    @Test
    public void messageListShowsPicturesPagesAndOpensAMessage() {
        Fragment screen = openScreen(LeftMenuFragment.ITEM_MESSAGE);
        Activity main = screen.getActivity();
        ListView rows = rows(main);
        waitUntil(() -> rows.getAdapter().getCount() == 20);
        waitUntil(() -> rows.getChildCount() > 0
                && ((ImageView) rows.getChildAt(0).findViewById(R.id.item_img)).getDrawable() != null);
        pullUp(main);
        waitUntil(() -> rows.getAdapter().getCount() == 25);

        rows.performItemClick(null, 0, 0);
        PushDetailActivity page = Robolectric.buildActivity(PushDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitUntil(() -> "降温提醒（25）".equals(text(page, R.id.title)));
        assertTrue(text(page, R.id.date).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals("来源： 天气资讯", text(page, R.id.source));
        page.findViewById(R.id.image).performClick();
        assertNotNull(shadowOf(page).getNextStartedActivity().getStringExtra("image_url"));
    }

    @Test
    public void listCacheKeyIsTypeMethodAndCategoryUnlessZero() {
        Robolectric.buildActivity(ServYuJingActivity.class,
                new Intent().putExtra("category_id", 3)).setup();
        waitUntil(() -> DataUtils.hasData(app(), "servicegetlisting3"));
        Robolectric.buildActivity(ServYuJingActivity.class).setup();
        waitUntil(() -> DataUtils.hasData(app(), "servicegetlisting"));

        AtomicInteger requests = countRequests("service/getlisting");
        ServYuJingActivity again = Robolectric.buildActivity(ServYuJingActivity.class,
                new Intent().putExtra("category_id", 3)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(again).getAdapter().getCount());
        assertEquals(0, requests.get());
    }

    @Test
    public void categoriesAndDetailComeFromTheCacheWithoutARequest() {
        GridView grid = openScreen(LeftMenuFragment.ITEM_SERVICE).getView().findViewById(R.id.grid);
        waitUntil(() -> grid.getAdapter().getCount() == 4 && DataUtils.hasData(app(), "service_category"));
        Intent in = new Intent().putExtra("content_id", 201L);
        Robolectric.buildActivity(ServYuJingDetailActivity.class, in).setup();
        waitUntil(() -> DataUtils.hasData(app(), "service_detail201"));

        AtomicInteger requests = countRequests("service/getcategory", "service/getdetail");
        GridView again = openScreen(LeftMenuFragment.ITEM_SERVICE).getView().findViewById(R.id.grid);
        assertEquals(4, again.getAdapter().getCount());
        ServYuJingDetailActivity page = Robolectric.buildActivity(ServYuJingDetailActivity.class, in).setup().get();
        assertEquals("穿衣指数说明", text(page, R.id.title));
        assertEquals(0, requests.get());
    }

    private AtomicInteger countRequests(String... apis) {
        AtomicInteger n = new AtomicInteger();
        for (String api : apis) {
            server.api(api, (p, files) -> {
                n.incrementAndGet();
                throw new StubServer.Refused("unexpected request");
            });
        }
        return n;
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Fragment openScreen(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.left_btn).performClick();
        ListView menu = main.findViewById(R.id.lm_list);
        menu.performItemClick(null, row, row);
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static ListView rows(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_list)).getRefreshableView();
    }

    /** Scrolls to the end and drags the list up, as a finger does; then waits a second. */
    private static void pullUp(Activity a) {
        View pull = a.findViewById(R.id.pull_list);
        ListView list = rows(a);
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
