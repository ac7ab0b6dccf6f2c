/*
 * Robolectric tests of MainActivity built on TestSupport helpers: the first runs with no prior
 * state, the second sets up an earlier first run and then clicks through every left-menu row in
 * order.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import org.junit.Test;

public class MainTest extends TestSupport {

    @Test
    public void firstRunOpensTheCityPicker() {
        MainActivity main = start(MainActivity.class);
        assertEquals(WeatherSelCityActivity.class.getName(), nextStartedClass(main));
        // On a first run Main forwards to the picker and closes itself.
        assertTrue(main.isFinishing());
    }

    @Test
    public void leftMenuRowsSwitchTheScreenAndTitleButtonsOpenTheMenus() {
        afterFirstRun();
        MainActivity main = start(MainActivity.class);
        assertTrue(screen(main) instanceof NewWeatherFragment);

        main.findViewById(R.id.left_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lm_content).getVisibility());
        ListView rows = main.findViewById(R.id.lm_list);
        // Measured and laid out tall enough that every row exists as a child view; getChildAt only
        // returns rows the list has created.
        rows.measure(0, 0);
        rows.layout(0, 0, 200, 2000);
        assertEquals(8, rows.getAdapter().getCount());

        // The order must match the menu's row order, since row i is clicked and screens[i]
        // expected.
        Class<?>[] screens = {NewWeatherFragment.class, ZiXunFragment.class, VideoFragment.class,
                ShiJingFragment.class, ServiceFragment.class, DubaoMainFragment.class,
                MoreFragment.class, MessageFragment.class};
        for (int row = 0; row < screens.length; row++) {
            rows.performItemClick(rows.getChildAt(row), row, row);
            // Computed once so the lambda sees a fixed deadline; the checks then run only after
            // 800 ms of wall time.
            long settled = System.currentTimeMillis() + 800;
            waitUntil(() -> System.currentTimeMillis() > settled);
            assertEquals(screens[row], screen(main).getClass());
            assertEquals(View.GONE, main.findViewById(R.id.lm_content).getVisibility());
        }
        rows.performItemClick(rows.getChildAt(LeftMenuFragment.ITEM_NEWS), LeftMenuFragment.ITEM_NEWS, 0);
        idle();
        // The right button lives in the news screen's own view, so that screen must be showing
        // first.
        screen(main).getView().findViewById(R.id.right_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rm_content).getVisibility());
    }
}
