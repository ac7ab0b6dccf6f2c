/*
 * Robolectric tests of the More, video, feedback and font screens against the stub server. Each
 * test starts after a simulated first run with downloads allowed on any network, acts through
 * clicks and typed text, then checks toasts, stored preferences, static AppSetting values, app
 * files and what the stub server recorded.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.allavik.wqqx.fragment.LeftMenuFragment;
import com.allavik.wqqx.fragment.RightMenuFragment;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class MoreTest extends TestSupport {

    @Before
    public void afterFirstRunAnyNetwork() {
        afterFirstRun();
        // AppSetting fields are static and can keep values from earlier code in the same run, so
        // this is reset before each test.
        AppSetting.isOnlyWifiToDownload = false;
    }

    @Test
    public void moreScreenSettingsAboutFeedbackAndLogout() throws Exception {
        MainActivity main = openScreen(LeftMenuFragment.ITEM_MORE);
        // Expected to match the package's versionName, which the version row shows.
        assertEquals("1.0", text(main, R.id.textView_version));

        main.findViewById(R.id.font_setting).performClick();
        // The large button stores 22, as fontButtonsMarkAndStoreTheirSizes checks.
        checkAndStart(nextStarted(main), MoreFontActivity.class).findViewById(R.id.font_large_btn).performClick();
        // Reset so the check below passes only if 22 is read back from the preferences rather than
        // left in the static field.
        AppSetting.fontSize = 18;
        app.onCreate(); // a new start reads the stored size back
        Activity article = start(ArticleActivity.class,
                new Intent(app, ArticleActivity.class).putExtra("content_id", 1L));
        WebView content = article.findViewById(R.id.content);
        // The article page loads asynchronously, so the test waits for its HTML to reach the
        // WebView.
        waitUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        // The stored large size ends up in the page's style.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("font-size:22px"));

        // Empty files in the app's file folder; after clearing, the first two must be gone and
        // fact must stay, so clearing picks which stored files it removes.
        for (String f : new String[] {"zixun_detail7", "cas_collect", "fact"}) {
            app.openFileOutput(f, Context.MODE_PRIVATE).close();
        }
        main.findViewById(R.id.clear_cache).performClick();
        // Toast texts are compared exactly, so any change to these strings breaks the test.
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        List<String> files = Arrays.asList(app.fileList());
        assertTrue(files.contains("fact") && !files.contains("zixun_detail7") && !files.contains("cas_collect"));

        main.findViewById(R.id.more_notify_btn).performClick();
        assertFalse(AppSetting.isMessageNotify);
        // Turning notifications off updates both the static flag and the notify_pref preference.
        assertFalse(SharedPreferencesHelper.getInstance(app).getBoolean("notify_pref", true));
        assertEquals(R.drawable.ic_27guan, backgroundOf(main, R.id.more_notify_btn));
        // The wifi switch shows the off image because setup allowed any network; the click below
        // flips it to the on image.
        assertEquals(R.drawable.ic_27guan, backgroundOf(main, R.id.more_wifipic_btn));
        main.findViewById(R.id.more_wifipic_btn).performClick();
        assertTrue(AppSetting.isOnlyWifiToDownload);
        assertEquals(R.drawable.ic_27kai, backgroundOf(main, R.id.more_wifipic_btn));

        main.findViewById(R.id.update).performClick();
        // The stub server answers the version check with nothing newer.
        assertEquals("未发现新版本", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.about_us).performClick();
        Activity about = checkAndStart(nextStarted(main), MoreAboutDetailActivity.class);
        // Expected texts come from the stub server's own data, so the test follows whatever it
        // serves.
        JsonObject page = server.data("more").getAsJsonObject("about");
        TextView body = about.findViewById(R.id.body);
        // The about text arrives asynchronously; waiting on the body first means the answer has
        // been shown before the title is checked.
        waitUntil(() -> body.getText().toString().equals(page.get("body").getAsString()));
        assertEquals(page.get("title").getAsString(), text(about, R.id.title));

        main.findViewById(R.id.feedback).performClick();
        Activity feedback = checkAndStart(nextStarted(main), MoreFeedbackActivity.class);
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        // Sending with an empty box only shows a toast and keeps the screen open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        type(feedback, R.id.feedback, "预报很准");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        // The screen closes once the stub server accepts the text, which the server keeps as its
        // first stored feedback.
        waitUntil(feedback::isFinishing);
        JsonObject stored = server.data("more").getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("预报很准", stored.get("content").getAsString());

        main.findViewById(R.id.more_logout_btn).performClick();
        // With nobody logged in, logout only asks the user to log in.
        assertEquals(app.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        logIn();
        main.findViewById(R.id.more_logout_btn).performClick();
        // Runs the fragment change logout queued, so the check below sees the right menu's
        // fragment at once.
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(AppServer.getInstance().isLogin());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rm_content) instanceof RightMenuFragment);
    }

    @Test
    public void videoLinksOpenThePlayerWhichRetriesAfterAnError() {
        MainActivity main = openScreen(LeftMenuFragment.ITEM_VIDEO);
        WebView web = main.findViewById(R.id.video_webview);
        assertEquals("http://m.video.example/app_video/video.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A page inside the site stays in the WebView: false, nothing started, no failure view.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://m.video.example/app_video/page2.html"));
        assertNull(nextStarted(main));
        assertEquals(View.GONE, main.findViewById(R.id.video_webview_failed_layout).getVisibility());
        String url = "http://m.video.example/app_video/forecast.mp4";
        // A video link is taken over and handed to the player in the video_url extra.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        Intent play = nextStarted(main);
        assertEquals(url, play.getStringExtra("video_url"));

        VideoPlayActivity player = checkAndStart(play, VideoPlayActivity.class);
        // Called directly, with no player object, as the error callback; clicking the failure view
        // then hides it and shows loading again for another try.
        player.onError(null, 1, 0);
        View failed = player.findViewById(R.id.video_failed_layout);
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_loading).getVisibility());
    }

    @Test
    public void onlyMp4And3gpSuffixesInAnyCaseAreVideos() {
        MainActivity main = openScreen(LeftMenuFragment.ITEM_VIDEO);
        WebView web = main.findViewById(R.id.video_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The suffix check ignores case and a query string after the suffix.
        for (String video : new String[] {"http://v.example/a.MP4", "http://v.example/b.3Gp", "http://v.example/a.mp4?x=1"}) {
            client.shouldOverrideUrlLoading(web, video);
            assertEquals(video, nextStarted(main).getStringExtra("video_url"));
        }
        // A suffix inside the path, or a non-web scheme, isn't a video, and nothing is started.
        for (String other : new String[] {"http://v.example/a.mp4.html", "tel:110"}) {
            assertFalse(client.shouldOverrideUrlLoading(web, other));
            assertNull(nextStarted(main));
        }
        // With no active network every link is taken over and the failure view shows instead.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(client.shouldOverrideUrlLoading(web, "http://v.example/a.html"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.video_webview_failed_layout).getVisibility());
    }

    @Test
    public void feedbackThatFailsToSendStaysForAnotherTry() {
        Activity feedback = start(MoreFeedbackActivity.class);
        type(feedback, R.id.feedback, "预报很准");
        // Stopping the server makes sending fail; the screen must stay open with the typed text
        // kept.
        server.stop();
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        waitUntil(() -> "与服务器通信失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(feedback.isFinishing());
        assertEquals("预报很准", text(feedback, R.id.feedback));
    }

    @Test
    public void fontButtonsMarkAndStoreTheirSizes() {
        // Set before opening, so the screen must read AppSetting.fontSize to mark the small
        // button.
        AppSetting.fontSize = 15;
        Activity font = start(MoreFontActivity.class);
        assertEquals(R.drawable.ic_31but1, backgroundOf(font, R.id.font_small_btn));
        int[][] buttons = {{R.id.font_large_btn, 22}, {R.id.font_medium_btn, 18}, {R.id.font_small_btn, 15}};
        for (int[] b : buttons) {
            font.findViewById(b[0]).performClick();
            assertEquals(b[1], AppSetting.fontSize);
            assertEquals(b[1], SharedPreferencesHelper.getInstance(app).getInt("font_size", 0));
            for (int[] other : buttons) {
                // other == b compares the row arrays by identity, which works because both loops
                // walk the same array; only the clicked button shows the marked image.
                assertEquals(other == b ? R.drawable.ic_31but1 : R.drawable.ic_31but, backgroundOf(font, other[0]));
            }
        }
    }

    private static <T extends Activity> T checkAndStart(Intent intent, Class<T> type) {
        // The intent's class is checked first, then that same intent starts the activity so its
        // extras arrive.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    private static int backgroundOf(Activity activity, int id) {
        // Compares the resource id the background was created from, so it works only for
        // backgrounds set from a resource.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
