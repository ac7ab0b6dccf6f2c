/*
 * Tests of the service category grid, its paged category lists and item pages, the message list
 * and message page, and which service data is served from cached copies. All of them start from
 * the state after the first run, with Beijing saved. countRequests swaps the named stub endpoints
 * for handlers that count each call and refuse it, so a test can show that data came from the
 * cache and not from a request.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.allavik.wqqx.fragment.LeftMenuFragment;
import com.allavik.wqqx.server.bean.FavoriteItem;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.utils.WrapListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

public class ServiceTest extends TestSupport {

    @Before
    public void afterTheFirstRun() {
        afterFirstRun();
    }

    @Test
    public void serviceGridOpensACategoryListWithPagesAndAnItemPage() {
        MainActivity main = openScreen(LeftMenuFragment.ITEM_SERVICE);
        GridView grid = main.findViewById(R.id.grid);
        waitUntil(() -> grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);

        ServYuJingActivity list = start(ServYuJingActivity.class, nextStarted(main));
        assertEquals("服务列表", text(list, R.id.header_title));
        ListView rows = pullList(list);
        waitUntil(() -> rows.getAdapter().getCount() == 20);
        pullUp(list.findViewById(R.id.pull_list));
        waitUntil(() -> rows.getAdapter().getCount() == 22);
        WrapListView wrap = list.findViewById(R.id.wrap_list);
        // Each row's data object comes from WrapListView.getData, and every one of the 22 titles
        // must carry the category word 预警.
        for (int i = 0; i < 22; i++) {
            assertTrue(((FavoriteItem) wrap.getData(i)).getTitle().contains("预警"));
        }
        // All 22 items are already shown, so a further pull-up only shows the no-more-data toast.
        // pullUp has already idled for a second, so the toast can be read right away.
        pullUp(list.findViewById(R.id.pull_list));
        assertEquals(list.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        rows.performItemClick(null, 0, 0);
        ServYuJingDetailActivity page = start(ServYuJingDetailActivity.class, nextStarted(list));
        waitUntil(() -> "暴雨蓝色预警 第22号".equals(text(page, R.id.title)));
        assertEquals("来源： 市气象台", text(page, R.id.source));
    }

    @Test
    public void messageListShowsPicturesPagesAndOpensAMessage() {
        MainActivity main = openScreen(LeftMenuFragment.ITEM_MESSAGE);
        ListView rows = pullList(main);
        waitUntil(() -> rows.getAdapter().getCount() == 20);
        waitUntil(() -> rows.getChildCount() > 0
                && ((ImageView) rows.getChildAt(0).findViewById(R.id.item_img)).getDrawable() != null);
        pullUp(main.findViewById(R.id.pull_list));
        waitUntil(() -> rows.getAdapter().getCount() == 25);

        rows.performItemClick(null, 0, 0);
        PushDetailActivity page = start(PushDetailActivity.class, nextStarted(main));
        waitUntil(() -> "降温提醒（25）".equals(text(page, R.id.title)));
        // The date is compared against today's date on the test machine in yyyy-MM-dd form, so it
        // must begin with the current day.
        assertTrue(text(page, R.id.date).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        assertEquals("来源： 天气资讯", text(page, R.id.source));
        assertEquals(View.GONE, page.findViewById(R.id.btnbar).getVisibility());
        // Tapping the picture starts a screen that receives the picture's URL under image_url.
        page.findViewById(R.id.image).performClick();
        assertNotNull(nextStarted(page).getStringExtra("image_url"));
    }

    @Test
    public void listCacheKeyIsTypeMethodAndCategoryUnlessZero() {
        start(ServYuJingActivity.class, new Intent().putExtra("category_id", 3));
        waitUntil(() -> DataUtils.readData(app, "servicegetlisting3") != null);
        start(ServYuJingActivity.class);
        waitUntil(() -> DataUtils.readData(app, "servicegetlisting") != null);

        // With requests refused and counted, reopening category 3 shows its 2 adapter entries from
        // the cache without asking the server.
        AtomicInteger requests = countRequests("service/getlisting");
        ServYuJingActivity again = start(ServYuJingActivity.class, new Intent().putExtra("category_id", 3));
        idle();
        assertEquals(2, pullList(again).getAdapter().getCount());
        assertEquals(0, requests.get());
    }

    @Test
    public void categoriesComeFromTheCacheOnlyOfflineAndTheDetailWithoutARequest() {
        GridView grid = openScreen(LeftMenuFragment.ITEM_SERVICE).findViewById(R.id.grid);
        waitUntil(() -> grid.getAdapter().getCount() == 4 && DataUtils.readData(app, "service_category") != null);
        Intent in = new Intent().putExtra("content_id", 201L);
        start(ServYuJingDetailActivity.class, in);
        waitUntil(() -> DataUtils.readData(app, "service_detail201") != null);

        AtomicInteger requests = countRequests("service/getcategory", "service/getdetail");
        openScreen(LeftMenuFragment.ITEM_SERVICE);
        // Exactly one refused call, the category request, because the grid still asks for
        // categories while online.
        waitUntil(() -> requests.get() == 1);
        ServYuJingDetailActivity page = start(ServYuJingDetailActivity.class, in);
        assertEquals("穿衣指数说明", text(page, R.id.title));
        // The detail page filled its title from service_detail201 and the count stayed at 1.
        assertEquals(1, requests.get());

        // Clearing the active network info makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        GridView again = openScreen(LeftMenuFragment.ITEM_SERVICE).findViewById(R.id.grid);
        assertEquals(4, again.getAdapter().getCount());
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
    }

    /**
     * All the named endpoints share one counter. Each handler throws Refused after counting, so
     * the app sees a failure answer.
     */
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
}
