/*
 * Robolectric tests that drive the scene list against the stub server. The list is hosted in a
 * bare activity by openScenes, and the tests cover footer paging, pull-down refresh, the area
 * picker, adding a scene with a camera picture, the scene page, a start served from the cache, and
 * failures that ask for the same page again. The rows and row helpers read the list's adapter past
 * its one header entry and one footer entry. Each step waits with waitUntil until background loads
 * reach the main thread, and only then checks.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.allavik.wqqx.fragment.BaseIndexFragment;
import com.allavik.wqqx.fragment.ShiJingFragment;
import com.allavik.wqqx.server.bean.SceneItem;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.AppUtils;
import com.allavik.wqqx.utils.DataUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

public class SceneTest extends TestSupport {

    /**
     * The stages run in order because each one relies on the list state the one before left
     * behind: 20 rows after page one, 24 after the footer, 3 after switching area, 4 after adding
     * a scene.
     */
    @Test
    public void sceneListPagesAreaPickerAddSceneAndScenePage() throws Exception {
        FragmentActivity main = openScenes();
        ListView list = main.findViewById(R.id.list);
        assertEquals("北京", text(main, R.id.header_title));
        waitUntil(() -> rows(list) == 20);
        assertEquals("雪后故宫", row(list, 0).getSubject());
        // The footer asks for page two, and the stub's last 4 scenes for this area bring the total
        // from 20 to 24.
        footer(list);
        waitUntil(() -> rows(list) == 24);
        pullDown(list);
        // A refresh leaves the count at 24, so the refresh time preference being written is what
        // marks it as done.
        waitUntil(() -> !"".equals(prefs("scenerefreshtime_pref")));
        assertEquals(24, rows(list));

        main.findViewById(R.id.header_title).performClick();
        // The picker's intent is kept so that its result can be handed back to main against the
        // same request.
        Intent pick = nextStarted(main);
        ShiJingSelCityActivity picker = start(ShiJingSelCityActivity.class, pick);
        waitUntil(() -> picker.getListView().getCount() == 3);
        // The picker lists 3 areas, and item 1 is the second; the next checks show it is 上海 with 3
        // scenes.
        shadowOf(picker.getListView()).performItemClick(1);
        // Robolectric does not send a finished activity's result back on its own, so the picker's
        // code and intent are copied into main.
        shadowOf(main).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> rows(list) == 3);
        assertEquals("上海", text(main, R.id.header_title));
        assertEquals("外滩夜色", row(list, 0).getSubject());

        // While logged out, the right button leads to the login screen. After logIn, the same
        // button opens the add screen.
        main.findViewById(R.id.right_btn).performClick();
        assertEquals("com.allavik.wqqx.LoginRemoteActivity", nextStartedClass(main));
        logIn();
        main.findViewById(R.id.right_btn).performClick();
        Intent addIntent = nextStarted(main);
        ShiJingAddActivity add = start(ShiJingAddActivity.class, addIntent);
        assertEquals("上海", text(add, R.id.city));
        add.findViewById(R.id.btn_shijing_fabu).performClick();
        // Publishing with no subject is refused with this toast, and nothing is sent.
        assertEquals(add.getString(R.string.content_cannot_null), ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.img_scene).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera).performClick();
        Intent camera = nextStarted(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result below carries no intent, so the picture the add screen publishes is
        // this 64x48 PNG written to capture.jpg in the cache directory.
        try (FileOutputStream out = new FileOutputStream(AppUtils.getCacheDir() + "capture.jpg")) {
            out.write(StubServer.png(64, 48, 0x3366CC));
        }
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        type(add, R.id.editSubject, "江边新雪");
        add.findViewById(R.id.btn_shijing_fabu).performClick();
        waitUntil(add::isFinishing);
        // Result code 1 marks a published scene. Handing it to main makes the list reload, and the
        // new scene then leads at 4 rows.
        assertEquals(1, shadowOf(add).getResultCode());
        shadowOf(main).receiveResult(addIntent, 1, null);
        waitUntil(() -> rows(list) == 4);
        assertEquals("江边新雪", row(list, 0).getSubject());

        // Children exist only after layout. Child 0 is the header, so child 1 is the first scene
        // row, the one just added.
        waitUntil(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.news_pic).performClick();
        ShiJingDetailActivity page = start(ShiJingDetailActivity.class, nextStarted(main));
        waitUntil(() -> "江边新雪".equals(text(page, R.id.text_sj_subject)));
        assertEquals("上海", text(page, R.id.header_title));
        assertEquals("张三", text(page, R.id.text_sj_name));
        page.findViewById(R.id.btn_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // a later start shows the kept area's rows from the cache, asking nothing
        waitUntil(() -> count(AppConstants.SCENE_LIST.SCENE_LIST_URI) == 4);
        // From here on, any call to the list endpoint fails the test, so the 4 rows shown below
        // can only come from the content provider rows counted above.
        server.api("weather/getscenebyarea", (p, f) -> {
            throw new AssertionError("asked the server");
        });
        // A new host shows 上海 in its header, so the picked area is kept across starts.
        FragmentActivity again = openScenes();
        ListView list2 = again.findViewById(R.id.list);
        waitUntil(() -> rows(list2) == 4);
        assertEquals("上海", text(again, R.id.header_title));
    }

    @Test
    public void myScenesListPagesAndRefreshAsksPageOneAndKeepsIt() {
        MyShiJingActivity mine = start(MyShiJingActivity.class);
        ListView list = mine.findViewById(R.id.list);
        // the first page, refused before the login, is what the next load asks for
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        logIn();
        // The first page was refused before the login and never counted as loaded, so this footer
        // tap asks for page one and fills 20 rows.
        footer(list);
        waitUntil(() -> rows(list) == 20);
        // Starting the drag on a row's picture checks that a pull-up still loads more, bringing
        // the list to 21 rows.
        pullUpFromPicture(list);
        waitUntil(() -> rows(list) == 21);
        JsonObject scene = new JsonObject();
        scene.addProperty("scene_id", 300);
        scene.addProperty("userid", 1);
        scene.addProperty("subject", "新拍的");
        JsonArray all = new JsonArray();
        all.add(scene);
        // The new scene goes ahead of the stub's existing scenes, so page one now starts with it
        // and the refresh shows 22 rows.
        all.addAll(server.data("scene").getAsJsonArray("scenes"));
        server.data("scene").add("scenes", all);
        pullDown(list);
        waitUntil(() -> rows(list) == 22);
        assertEquals("新拍的", row(list, 0).getSubject());
        // the refreshed first page is the one kept for the next start
        waitUntil(() -> {
            // readData hands back the stored object, and here it is cast unchecked to the scene
            // list.
            List<SceneItem> kept = (List<SceneItem>) DataUtils.readData(app, "my_scene");
            return kept != null && "新拍的".equals(kept.get(0).getSubject());
        });
    }

    @Test
    public void aRefreshAndALoadMoreInFlightTogetherKeepTheirKinds() {
        // A pull-down and a footer tap are both sent before either answer lands. Both the written
        // refresh time and the 24 rows must hold, so neither answer is taken for the other.
        FragmentActivity main = openScenes();
        ListView list = main.findViewById(R.id.list);
        waitUntil(() -> rows(list) == 20);
        pullDown(list);
        footer(list);
        waitUntil(() -> !"".equals(prefs("scenerefreshtime_pref")) && rows(list) == 24);
        assertEquals("雪后故宫", row(list, 0).getSubject());
    }

    @Test
    public void failedLoadMoreStepsThePageBack() {
        FragmentActivity main = openScenes();
        ListView list = main.findViewById(R.id.list);
        waitUntil(() -> rows(list) == 20);
        List<String> pages = new ArrayList<>();
        // The stub now refuses every list request and records the page asked for. Both footer taps
        // asking for "2" shows that a failed load does not move the page counter.
        server.api("weather/getscenebyarea", (p, f) -> {
            pages.add(p.get("page"));
            throw new StubServer.Refused("忙");
        });
        footer(list);
        waitUntil(() -> "忙".equals(ShadowToast.getTextOfLatestToast()));
        footer(list);
        waitUntil(() -> pages.size() == 2);
        assertEquals(List.of("2", "2"), pages);
    }

    @Test
    public void aFailedFirstPageIsAskedForAgain() {
        List<String> pages = new ArrayList<>();
        // Page one is refused when the screen opens, so the footer tap asks for page 1 again
        // rather than page 2.
        server.api("weather/getscenebyarea", (p, f) -> {
            pages.add(p.get("page"));
            throw new StubServer.Refused("忙");
        });
        FragmentActivity main = openScenes();
        waitUntil(() -> "忙".equals(ShadowToast.getTextOfLatestToast()));
        footer(main.findViewById(R.id.list));
        waitUntil(() -> pages.size() == 2);
        assertEquals(List.of("1", "1"), pages);
    }

    @Test
    public void aScenePageWithoutItsSceneNeitherFailsNorShares() {
        // Scene 999 is not on the stub, so the page shows a toast. Sharing with no scene, then
        // clicking the first share item, starts no activity.
        ShiJingDetailActivity gone = start(ShiJingDetailActivity.class,
                new Intent(app, ShiJingDetailActivity.class).putExtra("scene_id", "999"));
        waitUntil(() -> "时景不存在".equals(ShadowToast.getTextOfLatestToast()));
        gone.findViewById(R.id.btn_share).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertNull(nextStarted(gone));

        // A JSON null detail must close the loading dialog and leave the subject empty without
        // failing.
        server.api("weather/getscenedetail", (p, f) -> JsonNull.INSTANCE);
        ShiJingDetailActivity empty = start(ShiJingDetailActivity.class,
                new Intent(app, ShiJingDetailActivity.class).putExtra("scene_id", "1"));
        // The dialog is captured before waiting, because a later dialog would take the
        // latest-dialog slot.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing());
        assertEquals("", text(empty, R.id.text_sj_subject));
    }

    /**
     * The fragment is hosted in a bare FragmentActivity with a title listener that does nothing.
     * executePendingTransactions runs the add at once, so R.id.list exists when the caller looks
     * it up.
     */
    private static FragmentActivity openScenes() {
        FragmentActivity main = start(FragmentActivity.class);
        ShiJingFragment f = ShiJingFragment.newInstance();
        f.setOnTitleBtnClickListener(new BaseIndexFragment.OnTitleBtnClickListener() {
            public void onLeftBtnClick() {
            }

            public void onRightBtnClick() {
            }
        });
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        return main;
    }

    /**
     * Takes away the header entry and the footer entry. For example, 22 adapter entries means 20
     * scene rows.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - 2;
    }

    /**
     * The offset of 1 skips the header at adapter position 0.
     */
    private static SceneItem row(ListView list, int i) {
        return (SceneItem) list.getAdapter().getItem(i + 1);
    }

    /** Taps the list's footer, which loads more. */
    private static void footer(ListView list) {
        ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0).performClick();
    }

    /** Drags the list up at its end, starting on a row's picture, which takes the first touch. */
    private static void pullUpFromPicture(ListView list) {
        // Selecting the second-to-last entry brings the last scene row into view, and idle lays it
        // out.
        list.setSelection(list.getCount() - 2);
        idle();
        // The last child is the footer, so the child before it is the last scene row.
        View row = list.getChildAt(list.getChildCount() - 2);
        View pic = row.findViewById(R.id.news_pic);
        // A picture with zero height would mean the drag does not start on it.
        assertTrue(pic.getHeight() > 0);
        // The picture's vertical centre in list coordinates. The drag goes 200 px up from there.
        float y = row.getTop() + pic.getTop() + pic.getHeight() / 2f;
        drag(list, y, y - 200);
    }

    private String prefs(String key) {
        // The empty default lets a caller notice the first write, as the refresh checks do.
        return app.getSharedPreferences("wqqx_prefs", 0).getString(key, "");
    }
}
