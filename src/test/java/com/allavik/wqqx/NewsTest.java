/*
 * Drives the news screen, the article pages, the like and collect actions and the content provider
 * through Robolectric against the stub server, checking what the widgets show and what the stub's
 * JSON records after the app acts on it. Each test starts after first-run setup with no saved
 * category list, opens a screen through helpers that wait until data has loaded, then clicks views
 * and inspects either the views or the stub data. List counts and positions add one for the row at
 * position 0, which is not an article. Tests that stop the server rely on caches the app filled
 * earlier in the same test.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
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
import com.allavik.wqqx.server.bean.ZixunCategory;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.DataUtils;
import com.allavik.wqqx.view.SearchCityAdapter;
import com.allavik.wqqx.widget.CategoryPop;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewsTest extends TestSupport {

    @Before
    public void afterFirstRunAllCategories() {
        // Clearing the saved category list before first-run setup means every category is shown,
        // so the first page holds 20 articles drawn from all categories.
        AppSetting.mCategoryList = "";
        afterFirstRun();
    }

    @Test
    public void newsScreenPagesChoosesACategoryAndStartsFromTheCache() {
        View news = openNews();
        PullToRefreshListView pr = news.findViewById(R.id.pull_list);
        ListView list = pr.getRefreshableView();
        // 1 + 20: the first page of 20 articles plus the non-article row at position 0.
        waitUntil(() -> list.getCount() == 1 + 20);
        assertTrue(text(news, R.id.slider_title).startsWith("广告："));
        // Articles come newest first, so article 25 is the first one shown.
        assertEquals(25, article(list, 0).getContentid());

        // The first pull-up loads the remaining 5 articles, taking the count from 21 to 26; the
        // second finds nothing and only shows the no-more-data toast.
        pullUp(pr);
        waitUntil(() -> list.getCount() == 1 + 25);
        pullUp(pr);
        assertEquals(app.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        news.findViewById(R.id.header_title).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ListView cats = pop.getContentView().findViewById(R.id.listView1);
        // Clearing everything first makes OK yield only the one category picked next, so the list
        // shrinks to its 8 articles and the preference saves "2".
        cats.performItemClick(null, 3, 3); // 所有: clears every choice
        cats.performItemClick(null, 1, 1); // 气象科普
        pop.getContentView().findViewById(R.id.button_ok).performClick();
        waitUntil(() -> list.getCount() == 1 + 8);
        assertEquals(2, article(list, 7).getCategory());
        assertEquals("气象科普", text(news, R.id.header_title));
        assertEquals("2", app.getSharedPreferences("wqqx_prefs", 0).getString("category_pref", null));

        // Waits until those 8 articles reach the article_list cache table, so the screen reopened
        // after server.stop() can only be filled from that cache and the saved category.
        waitUntil(() -> count(AppConstants.ARTICLE_LIST.ARTICLE_LIST_URI) == 8);
        server.stop();
        View again = openNews();
        ListView cached = pullList(again);
        waitUntil(() -> cached.getCount() == 1 + 8);
        assertEquals("气象科普", text(again, R.id.header_title));
    }

    @Test
    public void rowOpensTheArticleAndItsLikeAsksForLoginThenCounts() {
        View news = openNews();
        ListView list = pullList(news);
        // Requiring more than one child means at least one article row has been laid out, so
        // getChildAt(1) is a real row.
        waitUntil(() -> list.getCount() == 1 + 20 && list.getChildCount() > 1);
        View row = list.getChildAt(1);
        TextView count = row.findViewById(R.id.item_zan);
        assertEquals("1", count.getText().toString()); // article 25

        // Without login the like button only shows the toast and starts the login screen; the
        // counter stays at 1.
        row.findViewById(R.id.layout_zan).performClick();
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginRemoteActivity.class.getName(), nextStartedClass(app));

        // Clicking the row itself opens the article, passing its content id as a long extra.
        list.performItemClick(row, 1, 1);
        assertEquals(25, nextStarted(app).getLongExtra("content_id", 0));

        // Once logged in, the same like reaches the stub, which raises article 25's favorite from
        // 1 to 2, and the row's counter follows.
        logIn();
        row.findViewById(R.id.layout_zan).performClick();
        waitUntil(() -> count.getText().toString().equals("2"));
        assertEquals(2, stubArticle(25).get("favorite").getAsInt());
    }

    @Test
    public void articlePageShowsLikesCollectsSharesAndOpensThePicture() {
        ZiXunDetailActivity page = openArticle(7);
        assertEquals("天气新闻：初雪到来", text(page, R.id.title));
        assertEquals("来源： 市气象台", text(page, R.id.source));
        assertTrue(text(page, R.id.date).matches("\\d{4}-\\d\\d-\\d\\d"));
        // The body reaches the WebView as HTML through loadDataWithBaseURL, with AppSetting's font
        // size inlined and each picture's src_link pointing at a local file such as 7-1.png.
        String html = shadowOf((WebView) page.findViewById(R.id.content)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("初雪到来，市气象台") && html.contains("font-size:" + AppSetting.fontSize + "px"));
        assertTrue(html.contains("src_link=\"file:///mnt/sdcard/test/7-1.png\""));

        // Like and collect both check login first; the toast is reset between them so the second
        // check cannot pass on the first toast's text.
        page.findViewById(R.id.zan_btn).performClick();
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginRemoteActivity.class.getName(), nextStartedClass(page));
        ShadowToast.reset();
        page.findViewById(R.id.favorite_btn).performClick();
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());

        logIn();
        // After login a like adds one entry to the stub's likers and lifts favorite to 4.
        page.findViewById(R.id.zan_btn).performClick();
        waitUntil(() -> stubArticle(7).getAsJsonArray("likers").size() == 1);
        assertEquals(4, stubArticle(7).get("favorite").getAsInt());
        // Collect toggles: the first click sets collect to 1, the second removes the user from
        // collectors again.
        page.findViewById(R.id.favorite_btn).performClick();
        waitUntil(() -> app.getString(R.string.collect_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, stubArticle(7).get("collect").getAsInt());
        page.findViewById(R.id.favorite_btn).performClick();
        waitUntil(() -> app.getString(R.string.uncollect_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, stubArticle(7).getAsJsonArray("collectors").size());

        page.findViewById(R.id.share_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The header picture loads in the background; only once it has a drawable does a click
        // start ImageActivity with the picture's remote address.
        ImageView picture = page.findViewById(R.id.image);
        waitUntil(() -> picture.getDrawable() != null);
        picture.performClick();
        Intent full = nextStarted(page);
        assertEquals("http://m.news-portal.example/upload/news/7.png", full.getStringExtra("image_url"));
        ImageActivity image = start(ImageActivity.class, full);
        // ImageActivity runs full screen and shows the picture as the only child of its content
        // view.
        assertTrue((image.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView shown = (ImageView) ((ViewGroup) image.findViewById(android.R.id.content)).getChildAt(0);
        waitUntil(() -> shown.getDrawable() != null);
    }

    @Test
    public void articlePicturesAreShownByScriptAndOneThatFailedIsFetchedAgain() {
        JsonObject a = stubArticle(1);
        // Appends a picture that the stub does not serve, so the test can check that a failed
        // picture leaves no file behind.
        a.addProperty("body", a.get("body").getAsString() + "<img src=\"http://m.weather-news.example/upload/gone.png\"/>");
        ZiXunDetailActivity page = openArticle(1);
        WebView web = page.findViewById(R.id.content);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // onPageFinished is called by hand so that the page's script step runs; the wait ends once
        // the last URL loaded into the WebView no longer contains ori_link.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null
                && !shadowOf(web).getLastLoadedUrl().contains("ori_link"));
        // Pictures are saved under "test" in external storage: 1-1.png has content, while no file
        // is ever created for the failed picture.
        File pictures = new File(Environment.getExternalStorageDirectory(), "test");
        assertTrue(new File(pictures, "1-1.png").length() > 0);
        assertFalse(new File(pictures, "gone.png").exists());
    }

    @Test
    public void articlePageThatFailedToLoadIgnoresItsButtons() {
        logIn();
        // Content id 999 is not on the stub, so the page only toasts "文章不存在"; it is started
        // directly because openArticle would wait forever for a title.
        ArticleActivity page = start(ArticleActivity.class,
                new Intent(app, ArticleActivity.class).putExtra("content_id", 999L));
        waitUntil(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        Dialog loading = ShadowDialog.getLatestDialog();
        // With no article loaded each button must do nothing: no activity starts and no dialog
        // replaces the loading one.
        for (int id : new int[] {R.id.image, R.id.zan_btn, R.id.favorite_btn, R.id.share_btn}) {
            page.findViewById(id).performClick();
        }
        idle();
        assertEquals(null, nextStarted(page));
        assertSame(loading, ShadowDialog.getLatestDialog());
    }

    @Test
    public void sliderArrowsStepOnePageAndPagesLeftBehindAreRemoved() {
        View news = openNews();
        waitUntil(() -> pullList(news).getCount() == 1 + 20);
        ViewPager pager = news.findViewById(R.id.pager);
        // Each arrow moves exactly one page, from 6 to 7 and back.
        pager.setCurrentItem(6);
        news.findViewById(R.id.slider_right).performClick();
        assertEquals(7, pager.getCurrentItem());
        news.findViewById(R.id.slider_left).performClick();
        assertEquals(6, pager.getCurrentItem());
        // Ten more steps to the right must not add pager children, because pages left behind are
        // removed as new ones are added.
        int pages = pager.getChildCount();
        for (int i = 0; i < 10; i++) {
            news.findViewById(R.id.slider_right).performClick();
        }
        assertEquals(pages, pager.getChildCount());
    }

    @Test
    public void tapOnTheSliderWithoutAdsDoesNothing() {
        // With an empty ads array the slider has nothing to open, so tapping its first page starts
        // no activity.
        server.data("news").add("ads", new JsonArray());
        View news = openNews();
        waitUntil(() -> pullList(news).getCount() == 1 + 20);
        ViewPager pager = news.findViewById(R.id.pager);
        waitUntil(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        assertEquals(null, nextStarted(app));
    }

    @Test
    public void providerServesTheCacheTablesAndTheCities() {
        ContentResolver cr = app.getContentResolver();
        // Each entry is table, key column, text column; every table must take an insert, an update
        // by key that matches exactly one row, a query that sees the new text, and a delete of all
        // rows that leaves it empty.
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
        // The city table is queried with the search adapter's own projection and column indexes,
        // and must hold 34 cities.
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
        // The detail is written to a file named ZIXUN_DETAIL_FILE_NAME plus the content id, which
        // is what the offline reopen below reads.
        waitUntil(() -> DataUtils.readData(app, DataUtils.ZIXUN_DETAIL_FILE_NAME + "3") != null);
        String[] refusal = new String[1];
        // Called directly without a logged-in user, the stub's zan answers status 1 with "请先登录";
        // the callback joins status and message into one string.
        AppServer.getInstance().zan(3, (status, msg, data) -> refusal[0] = status + msg);
        waitUntil(() -> refusal[0] != null);
        assertEquals("1请先登录", refusal[0]);
        // With the server stopped, reopening article 3 still fills its title from the cache file;
        // removeDetailData then deletes that file.
        server.stop();
        ZiXunDetailActivity cached = openArticle(3);
        assertEquals("防灾减灾：汛期来临", text(cached, R.id.title));
        DataUtils.removeDetailData(app);
        assertFalse(DataUtils.hasData(app, DataUtils.ZIXUN_DETAIL_FILE_NAME + "3"));
    }

    /**
     * Opens the news item from the left menu and returns the view of the fragment that shows it.
     */
    private static View openNews() {
        return screen(openScreen(LeftMenuFragment.ITEM_NEWS)).getView();
    }

    /**
     * Returns only once the title is filled, so callers may read the page's fields straight away.
     */
    private ZiXunDetailActivity openArticle(long id) {
        Intent in = new Intent(app, ZiXunDetailActivity.class).putExtra("content_id", id);
        ZiXunDetailActivity page = start(ZiXunDetailActivity.class, in);
        waitUntil(() -> ((TextView) page.findViewById(R.id.title)).length() > 0);
        return page;
    }

    /**
     * Stub articles are stored in id order starting at 1, so id 7 is index 6; the object is the
     * stub's live data, so tests can see changes the app made or edit it before a screen loads.
     */
    private JsonObject stubArticle(int id) {
        return server.data("news").getAsJsonArray("articles").get(id - 1).getAsJsonObject();
    }

    /**
     * Article row 0 sits at list position 1, after the non-article row.
     */
    private static ArticleDetail article(ListView list, int row) {
        return (ArticleDetail) list.getItemAtPosition(1 + row);
    }

    @Test
    public void categoryPopJoinsTheChosenIdsAndGivesEmptyForAll() {
        CategoryPop pop = new CategoryPop(start(Activity.class));
        List<ZixunCategory> cats = new ArrayList<>();
        for (String id : new String[] {"1", "2", "3"}) {
            ZixunCategory c = new ZixunCategory();
            c.setCategory_id(id);
            cats.add(c);
        }
        String[] chosen = new String[1];
        pop.setOnCategoryClickListener(str -> chosen[0] = str);
        pop.setCategory(cats);
        // Pre-selects ids 1 and 3, which OK reports back joined by a comma.
        pop.setSelectedList("1,3");
        pop.getContentView().findViewById(R.id.button_ok).performClick();
        assertEquals("1,3", chosen[0]);
        // Position 3 is the all entry; after it OK reports an empty string instead of an id list.
        pop.select(3); // 所有
        pop.getContentView().findViewById(R.id.button_ok).performClick();
        assertEquals("", chosen[0]);
    }
}
