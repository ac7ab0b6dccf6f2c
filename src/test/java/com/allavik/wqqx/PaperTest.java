/*
 * Tests the e-paper screen and DuBaoParser against the stub server: loading the newest issue,
 * tapping regions of a page image to open articles, swiping between pages, the catalog, the
 * login-guarded list of earlier issues with its download, a file cut off mid-download, parsing of
 * a page file and the search for the latest issue. Taps and swipes are sent as raw touch events,
 * with tap() scaling points from the 600x900 page image to the switcher's size. panel() flushes
 * fragment transactions before looking up the current paper fragment, so it reflects the last
 * button pressed. Dates are computed relative to today, and the stub's newest issue is
 * yesterday's.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.allavik.wqqx.fragment.LeftMenuFragment;
import com.allavik.wqqx.server.DuBaoParser;
import com.allavik.wqqx.utils.AppUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PaperTest extends TestSupport {

    /**
     * Set by the tests that use panel(), tap() or showsProgressUntil(), before calling them.
     */
    private MainActivity main;

    @Test
    public void readsTheLatestIssueItsCatalogAndPreviousIssues() throws Exception {
        afterFirstRun();
        main = openScreen(LeftMenuFragment.ITEM_DUBAO);
        // Loading shows a ProgressDialog that stays until the issue's download ends.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        waitUntil(() -> !loading.isShowing());
        // The parser is a shared instance that holds the date of the issue on screen.
        assertTrue(DuBaoParser.getInstance().getDate().startsWith(daysAgo(1, "yyyy-MM-dd")));
        ImageSwitcher pages = panel().findViewById(R.id.imageSwitcher1);
        waitUntil(() -> ((ImageView) pages.getCurrentView()).getDrawable() != null);

        // Point (300,200) of the page image lies in article 1 of page 1, so the started intent
        // carries verNo 1 and id 1.
        Intent open = tap(pages, 300, 200);
        assertArticle(open, 1, 1);
        DubaoDetailActivity detail = start(DubaoDetailActivity.class, open);
        assertEquals("全国大部地区迎来降温", text(detail, R.id.maintitle));
        assertEquals("北方多地最高气温下降八度以上", text(detail, R.id.subtitle));
        assertEquals("冷空气南下", text(detail, R.id.head));
        assertEquals("本报记者 林晓", text(detail, R.id.author));
        assertEquals(daysAgo(1, "yyyy-MM-dd"), text(detail, R.id.date));
        assertTrue(text(detail, R.id.paragraph).startsWith("受强冷空气影响"));
        LinearLayout body = detail.findViewById(R.id.ll1);
        // Every paragraph in the body ends with two line feeds, as the last child shows.
        assertEquals("市民在风中出行\n\n", text(body.getChildAt(body.getChildCount() - 1), R.id.paragraph));

        // A leftward swipe moves forward to page 2; two rightward swipes then pass page 1 and wrap
        // to the last page, 8.
        swipe(pages, 250, 50);
        assertArticle(tap(pages, 300, 600), 2, 1);
        swipe(pages, 50, 250);
        swipe(pages, 50, 250);
        assertArticle(tap(pages, 300, 600), 8, 1);

        // The catalog holds four lists; the first has three entries, and its entry at position 2
        // opens article 2 of page 1.
        main.findViewById(R.id.btn_dubao_benqi).performClick();
        idle();
        LinearLayout groups = panel().findViewById(R.id.groups);
        assertEquals(4, groups.getChildCount());
        ListView page1 = (ListView) groups.getChildAt(0);
        assertEquals(3, page1.getAdapter().getCount());
        page1.performItemClick(null, 2, 2);
        assertArticle(nextStarted(main), 1, 2);

        // Earlier issues need login: the login screen is filled in and submitted, and its result
        // is handed to main by hand because the test has to deliver it.
        main.findViewById(R.id.btn_dubao_wangqi).performClick();
        idle();
        assertEquals(main.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        Intent login = nextStarted(main);
        LoginRemoteActivity screen = start(LoginRemoteActivity.class, login);
        type(screen, R.id.userName, "zhangsan");
        type(screen, R.id.userPsw, "123456");
        screen.findViewById(R.id.btn_remote_login).performClick();
        waitUntil(screen::isFinishing);
        shadowOf(main).receiveResult(login, shadowOf(screen).getResultCode(), null);
        ListView periods = panel().findViewById(R.id.list);
        waitUntil(() -> periods.getAdapter().getCount() == 5);
        // Measuring and laying out the list creates its rows, so getChildAt returns real views
        // below.
        periods.measure(0, 0);
        periods.layout(0, 0, 320, 2000);
        assertEquals(daysAgo(1, "yyyy年MM月dd日"), text(periods.getChildAt(0), R.id.item_title));
        assertEquals(daysAgo(2, "yyyy年MM月dd日"), text(periods.getChildAt(1), R.id.item_title));
        // Only the newest issue carries the new mark.
        assertEquals(View.VISIBLE, periods.getChildAt(0).findViewById(R.id.item_new).getVisibility());
        assertEquals(View.GONE, periods.getChildAt(1).findViewById(R.id.item_new).getVisibility());

        // An issue not yet downloaded cannot be opened and only toasts "请先下载"; after its download
        // it opens and becomes the issue on screen, two days back.
        periods.performItemClick(periods.getChildAt(1), 1, 1);
        assertEquals("请先下载", ShadowToast.getTextOfLatestToast());
        periods.getChildAt(1).findViewById(R.id.xiazai_btn).performClick();
        // The progress bar shows only while the download runs, so the main looper is stepped task
        // by task to catch it before "下载成功".
        assertTrue(showsProgressUntil("下载成功", periods, 1));
        periods.performItemClick(periods.getChildAt(1), 1, 1);
        idle();
        assertTrue(DuBaoParser.getInstance().getDate().startsWith(daysAgo(2, "yyyy-MM-dd")));
        assertTrue(panel().findViewById(R.id.imageSwitcher1).isShown());
    }

    @Test
    public void pagesShownAgainBeforeTheFirstDownloadEndsShowTheIssue() {
        afterFirstRun();
        main = start(MainActivity.class);
        main.onLeftMenuClick(LeftMenuFragment.ITEM_DUBAO);
        panel();
        Dialog loading = ShadowDialog.getLatestDialog();
        // to the catalog and back while the first download runs: the pages get a new view
        main.findViewById(R.id.btn_dubao_benqi).performClick();
        panel();
        main.findViewById(R.id.btn_dubao_banmian).performClick();
        ImageSwitcher pages = panel().findViewById(R.id.imageSwitcher1);
        waitUntil(() -> !loading.isShowing());
        // The new switcher holds its two image views, and its current one must get the downloaded
        // page.
        assertEquals(2, pages.getChildCount());
        waitUntil(() -> ((ImageView) pages.getCurrentView()).getDrawable() != null);
    }

    @Test
    public void aPaperFileCutOffMidwayIsFetchedWholeNextTime() throws Exception {
        String date = daysAgo(1, "yyyyMMdd");
        DuBaoParser parser = new DuBaoParser();
        // first through a proxy that cuts every answer off after its first bytes
        try (ServerSocket cut = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (true) {
                    try (Socket s = cut.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        for (String l = in.readLine(); l != null && !l.isEmpty(); l = in.readLine()) {
                        }
                        s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n<?xml\r\n"
                                .getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        // accept() throws once try-with-resources closes the server socket, which
                        // ends the thread.
                        return;
                    }
                }
            }).start();
            // Only the proxy port changes; the finally block restores it to the stub server's
            // port, so later requests reach the stub again.
            System.setProperty("http.proxyPort", String.valueOf(cut.getLocalPort()));
            parser.downloadData(date);
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        // The second download, through the stub, must replace the cut-off file rather than reuse
        // it, giving all 8 pages.
        parser.downloadData(date);
        assertEquals(8, parser.getPageContentList().size());
    }

    @Test
    public void parsesAPageAndFindsTheArticleUnderATap() throws Exception {
        String date = daysAgo(30, "yyyyMMdd");
        // The page file is written where the parser looks for a date's issue: the cache dir, then
        // zgqxb, then the date, then 1.xml.
        File dir = new File(AppUtils.getCacheDir() + "zgqxb/" + date);
        dir.mkdirs();
        Files.write(new File(dir, "1.xml").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<汇智><版面><日期>2020-01-02</日期><期号>7</期号><版号>1</版号><版名>要闻</版名>\n"
                + "<文章 标识=\"1\">\n<标题>甲</标题><标题>乙</标题><作者>某</作者><段落>一</段落>"
                + "<图片><文件>a.jpg</文件><段落>图说</段落></图片><段落>二</段落><顶点>10,20</顶点><顶点>110,220</顶点></文章>\n"
                + "<文章 标识=\"2\">\n<标题>丙</标题><顶点>10,300</顶点><顶点>110,400</顶点></文章>\n"
                + "</版面></汇智>").getBytes(StandardCharsets.UTF_8));
        DuBaoParser parser = new DuBaoParser();
        // With the file in place, setDate has the parser read this issue.
        parser.setDate(date);

        assertEquals(1, parser.getPageContentList().size());
        DuBaoParser.Page page = parser.getPageContentList().get(0);
        assertEquals("要闻", page.getVerName());
        assertEquals(2, page.getArticleSize());
        assertEquals("a.jpg", page.getArticle(0).getFirstPic());
        assertNull(page.getArticle(1).getFirstPic());
        DuBaoParser.DubaoDetail d = parser.getCurDetail(1, 1);
        // Several titles are joined by a line feed, and each body paragraph ends with two, while a
        // paragraph inside a picture element stays with that picture.
        assertEquals("甲\n乙", d.title);
        assertEquals("2020-01-02", d.date);
        assertEquals("一\n\n二\n\n", d.paragraph);
        assertEquals("图说\n\n", d.pics.get(0).getParagraph());

        // Each article's hot spot is the rectangle between its two corner points: (60,100) lies in
        // 10,20 to 110,220 and (60,350) in article 2's; y 250 falls between them, x 200 is right
        // of both, and page index 1 does not exist.
        assertEquals("1", parser.getHotSpotArticleId(60, 100, 0));
        assertEquals("2", parser.getHotSpotArticleId(60, 350, 0));
        assertNull(parser.getHotSpotArticleId(60, 250, 0));
        assertNull(parser.getHotSpotArticleId(200, 100, 0));
        assertNull(parser.getHotSpotArticleId(60, 100, 1));
    }

    @Test
    public void latestPaperStepsBackOverMissingDays() {
        JsonArray days = new JsonArray();
        days.add(3);
        days.add(6);
        // The stub has issues only 3 and 6 days back, so the latest paper steps back over the
        // missing days to the nearer one, three days ago.
        server.data("paper").add("days_back", days);
        assertEquals(daysAgo(3, "yyyyMMdd"), new DuBaoParser().getLatestPaper());
    }

    private View panel() {
        // Without executing pending transactions the fragment just switched in may not be in
        // dubao_content yet, and the old view would be returned.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.dubao_content).getView();
    }

    /** Runs the main thread's work one task at a time until the toast; true if a row's bar showed. */
    private boolean showsProgressUntil(String toast, ListView list, int row) throws InterruptedException {
        boolean shown = false;
        // Gives up after 10 seconds, returning whatever was seen so far.
        long end = System.currentTimeMillis() + 10000;
        while (!toast.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(main.getMainLooper()).runOneTask();
            // getView with a null convertView builds a fresh view of the row from the adapter's
            // current state, not from the laid-out child.
            shown |= list.getAdapter().getView(row, null, list).findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE;
        }
        return shown;
    }

    /**
     * For example, n = 1 with "yyyyMMdd" gives yesterday's date in that form.
     */
    private static String daysAgo(int n, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -n);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Taps the page at the given point of the 600x900 page image. */
    private Intent tap(ImageSwitcher pages, int x, int y) {
        // On a switcher 300 by 450 wide, the image point (300,200) becomes (150,100).
        Rect r = new Rect();
        pages.getLocalVisibleRect(r);
        touch(pages, MotionEvent.ACTION_DOWN, x * r.width() / 600f, y * r.height() / 900f);
        touch(pages, MotionEvent.ACTION_UP, x * r.width() / 600f, y * r.height() / 900f);
        return nextStarted(main);
    }

    /**
     * A horizontal swipe along y 100; moving left goes forward a page, moving right goes back.
     */
    private void swipe(ImageSwitcher pages, float fromX, float toX) {
        touch(pages, MotionEvent.ACTION_DOWN, fromX, 100);
        touch(pages, MotionEvent.ACTION_UP, toX, 100);
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and no meta state is set.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void assertArticle(Intent in, int verNo, int id) {
        assertEquals(DubaoDetailActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(verNo, in.getIntExtra("verNo", 0));
        assertEquals(id, in.getIntExtra("id", 0));
    }
}
