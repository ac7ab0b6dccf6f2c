package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allavik.wqqx.fragment.LeftMenuFragment;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.bean.ArticleDetail;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.allavik.wqqx.server.bean.ZixunCategory;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.view.SearchCityAdapter;
import com.allavik.wqqx.widget.CategoryPop;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private StubServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        AppServer.getInstance().setLoginInfo(null);
        AppSetting.mCategoryList = "";
        // After the first run: a saved city, so the main screen opens as a user sees it.
        app.getSharedPreferences("first_run", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("my_cities", "101010100,北京;").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newsScreenPagesChoosesACategoryAndStartsFromTheCache() {
        View news = openNews();
        PullToRefreshListView pr = news.findViewById(R.id.pull_list);
        ListView list = pr.getRefreshableView();
        TestSupport.waitUntil(() -> list.getCount() == 1 + 20);
        assertTrue(((TextView) news.findViewById(R.id.slider_title)).getText().toString().startsWith("广告："));
        assertEquals(25, article(list, 0).getContentid());

        pullUp(pr);
        TestSupport.waitUntil(() -> list.getCount() == 1 + 25);
        pullUp(pr);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        news.findViewById(R.id.header_title).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView cats = pop.getContentView().findViewById(R.id.listView1);
        cats.performItemClick(null, 3, 3); // 所有: clears every choice
        cats.performItemClick(null, 1, 1); // 气象科普
        pop.getContentView().findViewById(R.id.button_ok).performClick();
        TestSupport.waitUntil(() -> list.getCount() == 1 + 8);
        assertEquals(2, article(list, 7).getCategory());
        assertEquals("气象科普", ((TextView) news.findViewById(R.id.header_title)).getText().toString());
        assertEquals("2", app.getSharedPreferences("wqqx_prefs", 0).getString("category_pref", null));

        TestSupport.waitUntil(() -> count(AppConstants.ARTICLE_LIST.ARTICLE_LIST_URI) == 8);
        server.stop();
        View again = openNews();
        ListView cached = ((PullToRefreshListView) again.findViewById(R.id.pull_list)).getRefreshableView();
        TestSupport.waitUntil(() -> cached.getCount() == 1 + 8);
        assertEquals("气象科普", ((TextView) again.findViewById(R.id.header_title)).getText().toString());
    }

    @Test
    public void rowOpensTheArticleAndItsLikeAsksForLoginThenCounts() {
        View news = openNews();
        ListView list = ((PullToRefreshListView) news.findViewById(R.id.pull_list)).getRefreshableView();
        TestSupport.waitUntil(() -> list.getCount() == 1 + 20 && list.getChildCount() > 1);
        View row = list.getChildAt(1);
        TextView count = row.findViewById(R.id.item_zan);
        assertEquals("1", count.getText().toString()); // article 25

        row.findViewById(R.id.layout_zan).performClick();
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginRemoteActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        list.performItemClick(row, 1, 1);
        assertEquals(25, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getLongExtra("content_id", 0));

        login();
        row.findViewById(R.id.layout_zan).performClick();
        TestSupport.waitUntil(() -> count.getText().toString().equals("2"));
        assertEquals(2, stubArticle(25).get("favorite").getAsInt());
    }

    @Test
    public void articlePageShowsLikesCollectsSharesAndOpensThePicture() {
        ZiXunDetailActivity page = openArticle(7);
        assertEquals("天气新闻：初雪到来", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("来源： 市气象台", ((TextView) page.findViewById(R.id.source)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d"));
        String html = shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("初雪到来，市气象台") && html.contains("font-size:" + AppSetting.fontSize + "px"));

        page.findViewById(R.id.zan_btn).performClick();
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginRemoteActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        ShadowToast.reset();
        page.findViewById(R.id.favorite_btn).performClick();
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

        login();
        page.findViewById(R.id.zan_btn).performClick();
        TestSupport.waitUntil(() -> stubArticle(7).getAsJsonArray("likers").size() == 1);
        assertEquals(4, stubArticle(7).get("favorite").getAsInt());
        page.findViewById(R.id.favorite_btn).performClick();
        TestSupport.waitUntil(() -> app.getString(R.string.collect_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, stubArticle(7).get("collect").getAsInt());
        page.findViewById(R.id.favorite_btn).performClick();
        TestSupport.waitUntil(() -> app.getString(R.string.uncollect_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, stubArticle(7).getAsJsonArray("collectors").size());

        page.findViewById(R.id.share_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ImageView picture = page.findViewById(R.id.image);
        TestSupport.waitUntil(() -> picture.getDrawable() != null);
        picture.performClick();
        Intent full = shadowOf(page).getNextStartedActivity();
        assertEquals("http://m.news-portal.example/upload/news/7.png", full.getStringExtra("image_url"));
        ImageActivity image = Robolectric.buildActivity(ImageActivity.class, full).setup().get();
        assertTrue((image.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView shown = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        TestSupport.waitUntil(() -> shown.getDrawable() != null);
    }

    @Test
    public void providerServesTheCacheTablesAndTheCities() {
        ContentResolver cr = app.getContentResolver();
        String[][] tables = {{"article_list", "contentid", "title"}, {"scene_list", "scene_id", "subject"},
                {"article_body", "contentid", "body"}, {"advert_content", "contentid", "advert_title"},
                {"article_category", "category_id", "title"}};
        for (String[] t : tables) {
            Uri uri = Uri.parse("content://com.allavik.wqqx/" + t[0]);
            ContentValues v = new ContentValues();
            v.put(t[1], 5);
            v.put(t[2], "a");
            cr.insert(uri, v);
            v.put(t[2], "b");
            assertEquals(t[0], 1, cr.update(uri, v, t[1] + "=?", new String[] {"5"}));
            try (Cursor c = cr.query(uri, new String[] {t[2]}, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("b", c.getString(0));
            }
            assertEquals(1, cr.delete(uri, null, null));
            assertEquals(0, count(uri));
        }
        try (Cursor c = cr.query(Uri.parse("content://com.allavik.wqqx/city"),
                SearchCityAdapter.QUERY_CITY_PROJECTION, "name=?", new String[] {"南京"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("101190101", c.getString(SearchCityAdapter.COLUMN_ID));
            assertEquals("江苏", c.getString(SearchCityAdapter.COLUMN_PROVINCE_NAME));
        }
        assertEquals(34, count(Uri.parse("content://com.allavik.wqqx/city")));
    }

    @Test
    public void articlePageComesFromItsCacheFileAndTheServerRefusesALikeWithoutUser() {
        openArticle(3);
        assertTrue(DataUtils.hasData(app, DataUtils.ZIXUN_DETAIL_FILE_NAME + "3"));
        String[] refusal = new String[1];
        AppServer.getInstance().zan(3, (status, msg, data) -> refusal[0] = status + msg);
        TestSupport.waitUntil(() -> refusal[0] != null);
        assertEquals("1请先登录", refusal[0]);
        server.stop();
        ZiXunDetailActivity cached = openArticle(3);
        assertEquals("防灾减灾：汛期来临", ((TextView) cached.findViewById(R.id.title)).getText().toString());
        DataUtils.removeDetailData(app);
        assertFalse(DataUtils.hasData(app, DataUtils.ZIXUN_DETAIL_FILE_NAME + "3"));
    }

    private View openNews() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onLeftMenuClick(LeftMenuFragment.ITEM_NEWS);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    private ZiXunDetailActivity openArticle(long id) {
        Intent in = new Intent(app, ZiXunDetailActivity.class).putExtra("content_id", id);
        ZiXunDetailActivity page = Robolectric.buildActivity(ZiXunDetailActivity.class, in).setup().get();
        TestSupport.waitUntil(() -> ((TextView) page.findViewById(R.id.title)).length() > 0);
        return page;
    }

    private void login() {
        LoginInfo info = new LoginInfo();
        info.setUserid(1);
        AppServer.getInstance().setLoginInfo(info);
    }

    private JsonObject stubArticle(int id) {
        return server.data("news").getAsJsonArray("articles").get(id - 1).getAsJsonObject();
    }

    private static ArticleDetail article(ListView list, int row) {
        return (ArticleDetail) list.getItemAtPosition(1 + row);
    }

    private int count(Uri uri) {
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            return c == null ? -1 : c.getCount();
        }
    }

    private static void layoutList(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Scrolls to the end and pulls the list up past the threshold. */
    private static void pullUp(PullToRefreshListView pr) {
        ListView list = pr.getRefreshableView();
        layoutList(pr);
        list.setSelection(list.getCount() - 1);
        layoutList(pr);
        long t = SystemClock.uptimeMillis();
        int[] ys = {600, 500, 200};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            pr.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0));
        }
    }

    @Test
    public void categoryPopJoinsTheChosenIdsAndGivesEmptyForAll() {
        CategoryPop pop = new CategoryPop(Robolectric.buildActivity(Activity.class).setup().get());
        List<ZixunCategory> cats = new ArrayList<>();
        for (String id : new String[] {"1", "2", "3"}) {
            ZixunCategory c = new ZixunCategory();
            c.setCategory_id(id);
            cats.add(c);
        }
        String[] chosen = new String[1];
        pop.setOnCategoryClickListener(str -> chosen[0] = str);
        pop.setCategory(cats);
        pop.setSelectedList("1,3");
        pop.getContentView().findViewById(R.id.button_ok).performClick();
        assertEquals("1,3", chosen[0]);
        pop.select(3); // 所有
        pop.getContentView().findViewById(R.id.button_ok).performClick();
        assertEquals("", chosen[0]);
    }
}
