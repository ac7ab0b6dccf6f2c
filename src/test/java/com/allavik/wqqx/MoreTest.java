package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.allavik.wqqx.fragment.LeftMenuFragment;
import com.allavik.wqqx.fragment.RightMenuFragment;
import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.allavik.wqqx.utils.AppSetting;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("first_run", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        AppServer.getInstance().setLoginInfo(null);
        AppSetting.isOnlyWifiToDownload = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void moreScreenSettingsAboutFeedbackAndLogout() throws Exception {
        MainActivity main = open(LeftMenuFragment.ITEM_MORE);
        assertEquals("1.0", ((TextView) main.findViewById(R.id.textView_version)).getText().toString());

        main.findViewById(R.id.font_setting).performClick();
        start(nextStarted(main), MoreFontActivity.class).findViewById(R.id.font_large_btn).performClick();
        AppSetting.fontSize = 18;
        RuntimeEnvironment.getApplication().onCreate(); // a new start reads the stored size back
        Activity article = Robolectric.buildActivity(ArticleActivity.class,
                new Intent(context, ArticleActivity.class).putExtra("content_id", 1L)).setup().get();
        WebView content = article.findViewById(R.id.content);
        TestSupport.waitUntil(() -> shadowOf(content).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("font-size:22px"));

        for (String f : new String[] {"zixun_detail7", "cas_collect", "fact"}) {
            context.openFileOutput(f, Context.MODE_PRIVATE).close();
        }
        main.findViewById(R.id.clear_cache).performClick();
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        List<String> files = Arrays.asList(context.fileList());
        assertTrue(files.contains("fact") && !files.contains("zixun_detail7") && !files.contains("cas_collect"));

        main.findViewById(R.id.more_notify_btn).performClick();
        assertFalse(AppSetting.isMessageNotify);
        assertFalse(SharedPreferencesHelper.getInstance(context).getBoolean("notify_pref", true));
        assertEquals(R.drawable.ic_27guan, backgroundOf(main, R.id.more_notify_btn));
        assertEquals(R.drawable.ic_27guan, backgroundOf(main, R.id.more_wifipic_btn));
        main.findViewById(R.id.more_wifipic_btn).performClick();
        assertTrue(AppSetting.isOnlyWifiToDownload);
        assertEquals(R.drawable.ic_27kai, backgroundOf(main, R.id.more_wifipic_btn));

        main.findViewById(R.id.update).performClick();
        assertEquals("未发现新版本", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.about_us).performClick();
        Activity about = start(nextStarted(main), MoreAboutDetailActivity.class);
        JsonObject page = server.data("more").getAsJsonObject("about");
        TextView body = about.findViewById(R.id.body);
        TestSupport.waitUntil(() -> body.getText().toString().equals(page.get("body").getAsString()));
        assertEquals(page.get("title").getAsString(),
                ((TextView) about.findViewById(R.id.title)).getText().toString());

        main.findViewById(R.id.feedback).performClick();
        Activity feedback = start(nextStarted(main), MoreFeedbackActivity.class);
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        ((EditText) feedback.findViewById(R.id.feedback)).setText("预报很准");
        feedback.findViewById(R.id.feedback_send_btn).performClick();
        TestSupport.waitUntil(feedback::isFinishing);
        JsonObject stored = server.data("more").getAsJsonArray("feedbacks").get(0).getAsJsonObject();
        assertEquals("预报很准", stored.get("content").getAsString());

        main.findViewById(R.id.more_logout_btn).performClick();
        assertEquals(context.getString(R.string.please_login), ShadowToast.getTextOfLatestToast());
        LoginInfo info = new LoginInfo();
        info.setUserid(1);
        AppServer.getInstance().setLoginInfo(info);
        main.findViewById(R.id.more_logout_btn).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(AppServer.getInstance().isLogin());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.rm_content) instanceof RightMenuFragment);
    }

    @Test
    public void videoLinksOpenThePlayerWhichRetriesAfterAnError() {
        MainActivity main = open(LeftMenuFragment.ITEM_VIDEO);
        WebView web = main.findViewById(R.id.video_webview);
        assertEquals("http://m.video.example/app_video/video.html", shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.shouldOverrideUrlLoading(web, "http://m.video.example/app_video/page2.html");
        assertNull(nextStarted(main));
        String url = "http://m.video.example/app_video/forecast.mp4";
        assertTrue(client.shouldOverrideUrlLoading(web, url));
        Intent play = nextStarted(main);
        assertEquals(url, play.getStringExtra("video_url"));

        VideoPlayActivity player = (VideoPlayActivity) start(play, VideoPlayActivity.class);
        player.onError(null, 1, 0);
        View failed = player.findViewById(R.id.video_failed_layout);
        assertEquals(View.VISIBLE, failed.getVisibility());
        failed.performClick();
        assertEquals(View.GONE, failed.getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_loading).getVisibility());
    }

    @Test
    public void onlyMp4And3gpSuffixesInAnyCaseAreVideos() {
        MainActivity main = open(LeftMenuFragment.ITEM_VIDEO);
        WebView web = main.findViewById(R.id.video_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        for (String video : new String[] {"http://v.example/a.MP4", "http://v.example/b.3Gp"}) {
            client.shouldOverrideUrlLoading(web, video);
            assertEquals(video, nextStarted(main).getStringExtra("video_url"));
        }
        for (String other : new String[] {"http://v.example/a.mp4.html", "http://v.example/a.mp4?x=1"}) {
            client.shouldOverrideUrlLoading(web, other);
            assertNull(nextStarted(main));
        }
    }

    @Test
    public void fontButtonsMarkAndStoreTheirSizes() {
        AppSetting.fontSize = 15;
        Activity font = Robolectric.buildActivity(MoreFontActivity.class).setup().get();
        assertEquals(R.drawable.ic_31but1, backgroundOf(font, R.id.font_small_btn));
        int[][] buttons = {{R.id.font_large_btn, 22}, {R.id.font_medium_btn, 18}, {R.id.font_small_btn, 15}};
        for (int[] b : buttons) {
            font.findViewById(b[0]).performClick();
            assertEquals(b[1], AppSetting.fontSize);
            assertEquals(b[1], SharedPreferencesHelper.getInstance(context).getInt("font_size", 0));
            for (int[] other : buttons) {
                assertEquals(other == b ? R.drawable.ic_31but1 : R.drawable.ic_31but, backgroundOf(font, other[0]));
            }
        }
    }

    private static MainActivity open(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onLeftMenuClick(row);
        main.getSupportFragmentManager().executePendingTransactions();
        shadowOf(main.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities(); // the first screen's own starts
        return main;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity start(Intent intent, Class<? extends Activity> type) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int backgroundOf(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }
}
