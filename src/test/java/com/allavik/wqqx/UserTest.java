package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.bean.FavoriteItem;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("first_run", Context.MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("my_cities", "101010100,北京;").commit();
        AppServer.getInstance().setLoginInfo(null);
    }

    @After
    public void tearDown() {
        server.stop();
        AppServer.getInstance().setLoginInfo(null);
    }

    /** J13: the right menu's login entry, the login screen's refusals, success, remembered login. */
    @Test
    public void loginFromTheRightMenuShowsTheUserCentreAndIsRememberedAtStart() {
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        main.onRightBtnClick();
        main.findViewById(R.id.btn_rm_login).performClick();
        Intent req = shadowOf(main).getNextStartedActivity();
        LoginRemoteActivity login = Robolectric.buildActivity(LoginRemoteActivity.class, req).setup().get();

        login.findViewById(R.id.btn_remote_login).performClick();
        assertEquals(app.getString(R.string.uname_pwd_not_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.userName, "zhangsan");
        type(login, R.id.userPsw, "wrong");
        login.findViewById(R.id.btn_remote_login).performClick();
        TestSupport.waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppServer.getInstance().isLogin());

        type(login, R.id.userPsw, "123456");
        ((CheckBox) login.findViewById(R.id.check_login_auto)).setChecked(true);
        login.findViewById(R.id.btn_remote_login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        started.pause().resume();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("张三", ((TextView) main.findViewById(R.id.txt_nickname)).getText().toString());

        // a new start of the app restores the login saved with auto-login
        AppServer.getInstance().setLoginInfo(null);
        app.onCreate();
        LoginInfo back = AppServer.getInstance().getLoginInfo();
        assertEquals(1, back.getUserid());
        assertEquals("张三", back.getNickname());
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.txt_nickname));
    }

    @Test
    public void aStartWithoutAutoLoginStaysLoggedOut() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        prefs.setInt("userid_pref", 1);
        prefs.setBoolean("autologin_pref", false);
        app.onCreate();
        assertFalse(AppServer.getInstance().isLogin());
        assertNotNull(Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.btn_rm_login));
    }

    @Test
    public void resetPasswordRefusesDifferentEntriesAndALaterLoginNeedsTheNewOne() {
        LoginResetPswActivity reset = Robolectric.buildActivity(LoginResetPswActivity.class,
                new Intent(app, LoginResetPswActivity.class).putExtra("userid", 1)).setup().get();
        type(reset, R.id.text_newpsw1, "abc");
        type(reset, R.id.text_newpsw2, "abd");
        reset.findViewById(R.id.btn_reset_psw2).performClick();
        assertEquals(app.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.text_newpsw2, "abc");
        reset.findViewById(R.id.btn_reset_psw2).performClick();
        TestSupport.waitUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(LoginRemoteActivity.class.getName(),
                shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, loginStatus("zhangsan", "123456"));
        assertEquals(0, loginStatus("zhangsan", "abc"));
    }

    /** J14: the user centre's entries, nickname, avatar and logout. */
    @Test
    public void userCentreOpensItsScreensStoresNicknameAndAvatarAndLogsOut() throws Exception {
        logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onRightBtnClick();
        int[] buttons = {R.id.btn_rm_shoucang, R.id.btn_rm_shijing, R.id.btn_rm_zan, R.id.btn_rm_tougao,
                R.id.btn_rm_tuijian};
        Class<?>[] screens = {MyCollectActivity.class, MyShiJingActivity.class, MyZanActivity.class,
                MyTouGaoActivity.class, MyTuiJianActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        main.findViewById(R.id.btn_rm_changename).performClick();
        type(main, R.id.txt_nickname, "小张");
        main.findViewById(R.id.txt_nickname).clearFocus();
        TestSupport.waitUntil(() -> "小张".equals(AppServer.getInstance().getLoginInfo().getNickname()));
        assertEquals("小张", stubUser(1).get("nickname").getAsString());

        main.findViewById(R.id.img_rm_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(AppUtils.getCacheDir(), "pick.jpg");
        Files.write(photo.toPath(), StubServer.png(8, 8, 0xFF0000));
        String avatar = stubUser(1).get("avatar").getAsString();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestSupport.waitUntil(() -> !avatar.equals(stubUser(1).get("avatar").getAsString()));
        TestSupport.waitUntil(() -> stubUser(1).get("avatar").getAsString()
                .equals(AppServer.getInstance().getLoginInfo().getAvatar()));

        main.findViewById(R.id.btn_rm_logout).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(AppServer.getInstance().isLogin());
        assertNotNull(main.findViewById(R.id.btn_rm_login));
    }

    @Test
    public void contributionFormRefusesMissingNameOrTitleAndTheNewOneLeadsTheList() {
        logIn();
        MyTouGaoActivity list = Robolectric.buildActivity(MyTouGaoActivity.class).setup().get();
        list.findViewById(R.id.right_btn).performClick();
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        MyTouGaoAddActivity form = Robolectric.buildActivity(MyTouGaoAddActivity.class, add.intent).setup().get();

        form.findViewById(R.id.tougao_btn).performClick();
        assertEquals(app.getString(R.string.name_cannot_null), ShadowToast.getTextOfLatestToast());
        type(form, R.id.editName, "张三");
        form.findViewById(R.id.tougao_btn).performClick();
        assertEquals(app.getString(R.string.title_cannot_null), ShadowToast.getTextOfLatestToast());
        type(form, R.id.editSubject, "今晨大雾");
        form.findViewById(R.id.tougao_btn).performClick();
        TestSupport.waitUntil(form::isFinishing);
        assertEquals(1, shadowOf(form).getResultCode());

        shadowOf(list).receiveResult(add.intent, 1, null);
        TestSupport.waitUntil(() -> rows(list).getCount() > 0
                && "今晨大雾".equals(((FavoriteItem) rows(list).getItem(0)).getTitle()));
    }

    @Test
    public void recommendOpensTheShareBoardAndHandsAnSmsToTheHost() {
        logIn();
        MyTuiJianActivity tj = Robolectric.buildActivity(MyTuiJianActivity.class).setup().get();
        tj.findViewById(R.id.tuijian_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tj.findViewById(R.id.btn_tuijian_sms).performClick();
        Intent sms = shadowOf(tj).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("http://m.app.example/appdown.html"));
    }

    /** J17: the other entry points start; the old favourites list fills on a pull down. */
    @Test
    public void entryPointsStartAndMyFavorityListsCollectedArticlesAfterAPullDown() {
        logIn();
        for (Class<? extends Activity> c : new Class[] {ShareActivity.class, WXEntryActivity.class,
                WBShareActivity.class}) {
            assertNotNull(Robolectric.buildActivity(c).setup().get());
        }
        MyFavorityActivity fav = Robolectric.buildActivity(MyFavorityActivity.class).setup().get();
        assertEquals(0, rows(fav).getCount());
        View pull = fav.findViewById(R.id.pull_list);
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 100, i == 0 ? 100 : 500, 0));
        }
        TestSupport.waitUntil(() -> rows(fav).getCount() == 1);
        assertEquals(2, ((FavoriteItem) rows(fav).getItem(0)).getContentid());
        ((PullToRefreshListView) pull).getRefreshableView().performItemClick(null, 0, 0);
        Intent detail = shadowOf(fav).getNextStartedActivity();
        assertEquals(MyFavorityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getLongExtra("content_id", 0));
    }

    private static int loginStatus(String name, String pwd) {
        int[] ret = {-9};
        AppServer.getInstance().remoteLogin(name, pwd, (s, m, d) -> ret[0] = s);
        TestSupport.waitUntil(() -> ret[0] != -9);
        return ret[0];
    }

    private void logIn() {
        LoginInfo info = new LoginInfo();
        info.setUserid(1);
        info.setType(1);
        info.setNickname("张三");
        info.setAvatar(stubUser(1).get("avatar").getAsString());
        AppServer.getInstance().setLoginInfo(info);
    }

    private JsonObject stubUser(int id) {
        return server.data("user").getAsJsonArray("users").get(id - 1).getAsJsonObject();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static ListAdapter rows(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.pull_list)).getRefreshableView().getAdapter();
    }
}
