/*
 * Tests of the account side: login and its refusals, restoring a saved login, password reset, the
 * user centre's entries, nickname and avatar changes, logout, the contribution form, the recommend
 * share board and a few entry screens. Each test starts after the first run. logInWithProfile
 * fills the login with values that match stub user 1, and stubUser reads that record back so a
 * test can see what the server stored. loginStatus calls remoteLogin directly and waits for its
 * status.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListAdapter;

import com.allavik.wqqx.server.AppServer;
import com.allavik.wqqx.server.bean.FavoriteItem;
import com.allavik.wqqx.server.bean.LoginInfo;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

public class UserTest extends TestSupport {

    @Before
    public void afterTheFirstRun() {
        afterFirstRun();
    }

    /** The right menu's login entry, the login screen's refusals, success, remembered login. */
    @Test
    public void loginFromTheRightMenuShowsTheUserCentreAndIsRememberedAtStart() {
        // The controller is kept so the test can pause and resume main after the login, which
        // redraws the right menu with the nickname.
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = started.get();
        main.onRightBtnClick();
        main.findViewById(R.id.btn_rm_login).performClick();
        LoginRemoteActivity login = start(LoginRemoteActivity.class, nextStarted(main));

        // Empty name and password are refused with a toast before any request is sent.
        login.findViewById(R.id.btn_remote_login).performClick();
        assertEquals(app.getString(R.string.uname_pwd_not_empty), ShadowToast.getTextOfLatestToast());
        type(login, R.id.userName, "zhangsan");
        type(login, R.id.userPsw, "wrong");
        login.findViewById(R.id.btn_remote_login).performClick();
        // The stub refuses the wrong password, its message is shown as the toast, and the user
        // stays logged out.
        waitUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppServer.getInstance().isLogin());

        type(login, R.id.userPsw, "123456");
        ((CheckBox) login.findViewById(R.id.check_login_auto)).setChecked(true);
        login.findViewById(R.id.btn_remote_login).performClick();
        waitUntil(login::isFinishing);
        started.pause().resume();
        main.getSupportFragmentManager().executePendingTransactions();
        assertEquals("张三", text(main, R.id.txt_nickname));

        // a new start of the app restores the login saved with auto-login
        AppServer.getInstance().setLoginInfo(null);
        // Calling the application's onCreate again plays the part of a new start, and it restores
        // the saved login into AppServer.
        app.onCreate();
        LoginInfo back = AppServer.getInstance().getLoginInfo();
        assertEquals(1, back.getUserid());
        assertEquals("张三", back.getNickname());
        // txt_nickname is only in the logged-in menu, while the logged-out menu has btn_rm_login
        // instead.
        assertNotNull(start(MainActivity.class).findViewById(R.id.txt_nickname));
    }

    @Test
    public void aStartWithoutAutoLoginStaysLoggedOut() {
        // A saved user id with auto-login off must not restore a login.
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(app);
        prefs.setInt("userid_pref", 1);
        prefs.setBoolean("autologin_pref", false);
        app.onCreate();
        assertFalse(AppServer.getInstance().isLogin());
        assertNotNull(start(MainActivity.class).findViewById(R.id.btn_rm_login));
    }

    @Test
    public void resetPasswordRefusesDifferentEntriesAndALaterLoginNeedsTheNewOne() {
        LoginResetPswActivity reset = start(LoginResetPswActivity.class,
                new Intent(app, LoginResetPswActivity.class).putExtra("userid", 1));
        // Different entries are refused with a toast before anything is sent.
        type(reset, R.id.text_newpsw1, "abc");
        type(reset, R.id.text_newpsw2, "abd");
        reset.findViewById(R.id.btn_reset_psw2).performClick();
        assertEquals(app.getString(R.string.pwd_not_same), ShadowToast.getTextOfLatestToast());

        type(reset, R.id.text_newpsw2, "abc");
        reset.findViewById(R.id.btn_reset_psw2).performClick();
        // The reset answer arrives later. peek leaves the intent queued, so nextStartedClass can
        // still read it.
        waitUntil(() -> shadowOf(reset).peekNextStartedActivity() != null);
        assertEquals(LoginRemoteActivity.class.getName(), nextStartedClass(reset));
        assertEquals(1, loginStatus("zhangsan", "123456"));
        assertEquals(AppServer.REQUEST_SUCCESS, loginStatus("zhangsan", "abc"));
    }

    /** The user centre's entries, nickname, avatar and logout. */
    @Test
    public void userCentreOpensItsScreensStoresNicknameAndAvatarAndLogsOut() throws Exception {
        logInWithProfile();
        MainActivity main = start(MainActivity.class);
        main.onRightBtnClick();
        // Buttons and screens pair up by index, so the two arrays must stay the same length and in
        // the same order.
        int[] buttons = {R.id.btn_rm_shoucang, R.id.btn_rm_shijing, R.id.btn_rm_zan, R.id.btn_rm_tougao,
                R.id.btn_rm_tuijian};
        Class<?>[] screens = {MyCollectActivity.class, MyShiJingActivity.class, MyZanActivity.class,
                MyTouGaoActivity.class, MyTuiJianActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), nextStartedClass(main));
        }

        main.findViewById(R.id.btn_rm_changename).performClick();
        type(main, R.id.txt_nickname, "小张");
        // Taking focus away from the field sends the nickname. The login info and the stub's
        // record must both end up holding it.
        main.findViewById(R.id.txt_nickname).clearFocus();
        waitUntil(() -> "小张".equals(AppServer.getInstance().getLoginInfo().getNickname()));
        assertEquals("小张", stubUser(1).get("nickname").getAsString());

        main.findViewById(R.id.img_rm_avatar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(AppUtils.getCacheDir(), "pick.jpg");
        Files.write(photo.toPath(), StubServer.png(8, 8, 0xFF0000));
        // The stub's current avatar is read before the pick, so the wait below can spot the new
        // one stored by the upload.
        String avatar = stubUser(1).get("avatar").getAsString();
        // The picked photo comes back as a file URI to an 8x8 PNG in the cache directory.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> !avatar.equals(stubUser(1).get("avatar").getAsString()));
        // After the stub changes, the login info must catch up to the same avatar value.
        waitUntil(() -> stubUser(1).get("avatar").getAsString()
                .equals(AppServer.getInstance().getLoginInfo().getAvatar()));

        main.findViewById(R.id.btn_rm_logout).performClick();
        // Logging out swaps the right menu, so the transaction is run before checking for the
        // login button.
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(AppServer.getInstance().isLogin());
        assertNotNull(main.findViewById(R.id.btn_rm_login));
    }

    @Test
    public void aNicknameAnswerThatComesAfterTheLogoutIsDropped() throws Exception {
        logInWithProfile();
        MainActivity main = start(MainActivity.class);
        main.onRightBtnClick();
        main.findViewById(R.id.btn_rm_changename).performClick();
        type(main, R.id.txt_nickname, "小张");
        main.findViewById(R.id.txt_nickname).clearFocus();
        main.findViewById(R.id.btn_rm_logout).performClick();
        waitUntil(() -> "小张".equals(stubUser(1).get("nickname").getAsString()));
        Thread.sleep(500);
        idle();
        assertFalse(AppServer.getInstance().isLogin());
        assertNotNull(main.findViewById(R.id.btn_rm_login));
    }

    @Test
    public void contributionFormRefusesMissingNameOrTitleAndTheNewOneLeadsTheListWithItsPicture() throws Exception {
        logInWithProfile();
        MyTouGaoActivity list = start(MyTouGaoActivity.class);
        list.findViewById(R.id.right_btn).performClick();
        IntentForResult add = shadowOf(list).getNextStartedActivityForResult();
        MyTouGaoAddActivity form = start(MyTouGaoAddActivity.class, add.intent);

        form.findViewById(R.id.tougao_btn).performClick();
        assertEquals(app.getString(R.string.name_cannot_null), ShadowToast.getTextOfLatestToast());
        type(form, R.id.editName, "张三");
        form.findViewById(R.id.tougao_btn).performClick();
        assertEquals(app.getString(R.string.title_cannot_null), ShadowToast.getTextOfLatestToast());
        type(form, R.id.editSubject, "今晨大雾");
        form.findViewById(R.id.pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = nextStarted(form);
        // The camera result below has no intent, so the picture comes from this file.
        Files.write(new File(AppUtils.getCacheDir(), "capture.jpg").toPath(), StubServer.png(64, 48, 0x3366CC));
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        form.findViewById(R.id.tougao_btn).performClick();
        waitUntil(form::isFinishing);
        assertEquals(1, shadowOf(form).getResultCode());

        shadowOf(list).receiveResult(add.intent, 1, null);
        waitUntil(() -> rows(list).getCount() > 0
                && "今晨大雾".equals(((FavoriteItem) rows(list).getItem(0)).getTitle()));
        // The image is fetched from its URL on the stub and compared byte for byte with diary.jpg
        // in the cache directory.
        try (InputStream in = new URL(((FavoriteItem) rows(list).getItem(0)).getImage()).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(AppUtils.getCacheDir(), "diary.jpg").toPath()),
                    in.readAllBytes());
        }
    }

    @Test
    public void aContributionWithoutALoginIsSentAndRefusedByTheServer() {
        MyTouGaoAddActivity form = start(MyTouGaoAddActivity.class);
        type(form, R.id.editName, "张三");
        type(form, R.id.editSubject, "今晨大雾");
        form.findViewById(R.id.tougao_btn).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
    }

    @Test
    public void recommendOpensTheShareBoardAndHandsAnSmsToTheHost() {
        logInWithProfile();
        MyTuiJianActivity tj = start(MyTuiJianActivity.class);
        tj.findViewById(R.id.tuijian_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tj.findViewById(R.id.btn_tuijian_sms).performClick();
        Intent sms = nextStarted(tj);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("http://m.app.example/appdown.html"));
    }

    /** The other entry points start; the old favourites list fills on a pull down, which closes its loading dialog. */
    @Test
    public void entryPointsStartAndMyFavorityListsCollectedArticlesAfterAPullDown() {
        // The share entry screens must start without failing. The favourites list is empty until a
        // pull-down fills it with one item, content id 2, which opens its detail screen.
        logInWithProfile();
        for (Class<? extends Activity> c : new Class[] {ShareActivity.class, WXEntryActivity.class,
                WBShareActivity.class}) {
            assertNotNull(start(c));
        }
        MyFavorityActivity fav = start(MyFavorityActivity.class);
        assertEquals(0, rows(fav).getCount());
        pullDown(fav.findViewById(R.id.pull_list));
        waitUntil(() -> rows(fav).getCount() == 1);
        assertEquals(2, ((FavoriteItem) rows(fav).getItem(0)).getContentid());
        // Every dialog shown so far must be closed, including the loading dialog of the pull-down.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        pullList(fav).performItemClick(null, 0, 0);
        Intent detail = nextStarted(fav);
        assertEquals(MyFavorityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getLongExtra("content_id", 0));
    }

    private static int loginStatus(String name, String pwd) {
        // -9 is a value the callback never sets, so a change means the answer came.
        int[] ret = {-9};
        AppServer.getInstance().remoteLogin(name, pwd, (s, m, d) -> ret[0] = s);
        waitUntil(() -> ret[0] != -9);
        return ret[0];
    }

    private void logInWithProfile() {
        LoginInfo info = logIn();
        info.setType(1);
        info.setNickname("张三");
        // Using the stub's own avatar keeps the login and the stub record equal at the start.
        info.setAvatar(stubUser(1).get("avatar").getAsString());
    }

    private JsonObject stubUser(int id) {
        // Stub users are stored in a 0-based array, so user id 1 is at index 0.
        return server.data("user").getAsJsonArray("users").get(id - 1).getAsJsonObject();
    }

    /**
     * These screens' adapters are read from position 0 with no header offset, unlike the scene
     * list helpers.
     */
    private static ListAdapter rows(Activity a) {
        return pullList(a).getAdapter();
    }
}
