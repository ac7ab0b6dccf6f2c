package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.allavik.wqqx.fragment.DubaoMainFragment;
import com.allavik.wqqx.fragment.LeftMenuFragment;
import com.allavik.wqqx.fragment.MessageFragment;
import com.allavik.wqqx.fragment.MoreFragment;
import com.allavik.wqqx.fragment.NewWeatherFragment;
import com.allavik.wqqx.fragment.ServiceFragment;
import com.allavik.wqqx.fragment.ShiJingFragment;
import com.allavik.wqqx.fragment.VideoFragment;
import com.allavik.wqqx.fragment.ZiXunFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunOpensTheCityPicker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WeatherSelCityActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void leftMenuRowsSwitchTheScreenAndTitleButtonsOpenTheMenus() {
        RuntimeEnvironment.getApplication().getSharedPreferences("first_run", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstIn", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(content(main) instanceof NewWeatherFragment);

        main.findViewById(R.id.left_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lm_content).getVisibility());
        ListView rows = main.findViewById(R.id.lm_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 200, 2000);
        assertEquals(8, rows.getAdapter().getCount());

        Class<?>[] screens = {NewWeatherFragment.class, ZiXunFragment.class, VideoFragment.class,
                ShiJingFragment.class, ServiceFragment.class, DubaoMainFragment.class,
                MoreFragment.class, MessageFragment.class};
        for (int row = 0; row < screens.length; row++) {
            rows.performItemClick(rows.getChildAt(row), row, row);
            long settled = System.currentTimeMillis() + 800;
            TestSupport.waitUntil(() -> System.currentTimeMillis() > settled);
            assertEquals(screens[row], content(main).getClass());
            assertEquals(View.GONE, main.findViewById(R.id.lm_content).getVisibility());
        }
        rows.performItemClick(rows.getChildAt(LeftMenuFragment.ITEM_NEWS), LeftMenuFragment.ITEM_NEWS, 0);
        shadowOf(main.getMainLooper()).idle();
        content(main).getView().findViewById(R.id.right_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rm_content).getVisibility());
    }

    private static Fragment content(MainActivity main) {
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
