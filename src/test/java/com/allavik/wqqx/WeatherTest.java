/*
 * Robolectric tests that drive the weather app's screens, its 4x3 widget and WeatherUtils against
 * weather JSON held by TestSupport's server object, which some tests edit before starting an
 * activity. Each test seeds preferences through notFirstRun and starts activities with start. To
 * follow a screen change it passes the Intent from nextStarted into the next start. It polls with
 * waitUntil wherever results arrive later. Cities are stored in the my_cities preference as
 * "id,name;" entries and the default city in weathercityname_pref as "id,name". Most assertions
 * read those strings or the text of views by resource id.
 */
package com.allavik.wqqx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.allavik.wqqx.fragment.NewWeatherFragment;
import com.allavik.wqqx.fragment.WeatherFragment;
import com.allavik.wqqx.utils.AppConstants;
import com.allavik.wqqx.utils.SharedPreferencesHelper;
import com.allavik.wqqx.utils.WeatherUtils;
import com.allavik.wqqx.widget.TimeService;
import com.allavik.wqqx.widget.WeatherWidget4_3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public class WeatherTest extends TestSupport {

    @Test
    public void firstRunPicksACityAndOpensTheWeatherScreen() {
        // A fresh MainActivity sends the user to the city picker, and the Intent it fires is
        // handed to start so the picker runs as if launched by it.
        MainActivity first = start(MainActivity.class);
        WeatherSelCityActivity picker = start(WeatherSelCityActivity.class, nextStarted(first));
        ListView list = picker.getListView();
        // All 34 cities are listed before anything is typed, and the second test relies on
        // position 33 being the last of them.
        assertEquals(34, list.getAdapter().getCount());

        // Typing 州 narrows the list to five entries, but the adapter updates later, so the count
        // is polled instead of read once.
        type(picker, R.id.editText1, "州");
        waitUntil(() -> list.getAdapter().getCount() == 5);
        // This is position 4 of the filtered list, passed as both position and id. No view is
        // passed, so the picker's listener has to work without one.
        int guangzhou = 4;
        assertEquals("广州", name(list, guangzhou));
        list.performItemClick(null, guangzhou, guangzhou);
        // Picking shows a dialog while the city's weather loads, and the picker finishes only
        // after that.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(picker::isFinishing);

        // Each stored city is "id,name" followed by ';', the last one included.
        assertEquals("101280101,广州;", myCities());
        // The flag defaults to true, so false proves the picker wrote it.
        assertFalse(app.getSharedPreferences("first_run", 0).getBoolean("isFirstIn", true));
        Intent next = nextStarted(picker);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The picker's next Intent leads back to MainActivity, which, with a city now stored,
        // shows NewWeatherFragment.
        MainActivity main = start(MainActivity.class, next);
        assertTrue(screen(main) instanceof NewWeatherFragment);
        // idle runs the queued work so the fragment has filled its views with 广州's data before
        // they are read.
        idle();
        assertEquals("27°", text(main, R.id.sk_temp));
        assertEquals("南风", text(main, R.id.wind_dir));
        assertEquals("2级", text(main, R.id.wind_power));
        assertEquals("80%", text(main, R.id.sk_wet));
        assertEquals("38", text(main, R.id.sk_aqi));
        assertEquals("雷阵雨转阵雨", text(main, R.id.today_forcast));
        // Seven forecast day rows, four index cells and twelve grid items are expected from the
        // server data for this city.
        assertEquals(7, ((LinearLayout) main.findViewById(R.id.forecast_parents)).getChildCount());
        assertEquals(4, ((GridView) main.findViewById(R.id.indice_gridview)).getAdapter().getCount());
        assertEquals(12, ((GridView) main.findViewById(R.id.index_gridview)).getAdapter().getCount());
    }

    @Test
    public void aCityWithoutWeatherDataStaysOnThePicker() {
        // The entry named 台北 is removed from the server's city list, so picking it yields no
        // weather data.
        JsonArray cities = server.data("weather").getAsJsonArray("cities");
        for (JsonElement c : cities) {
            if (c.getAsJsonObject().get("nameZh").getAsString().equals("台北")) {
                cities.remove(c);
                break;
            }
        }
        WeatherSelCityActivity picker = start(WeatherSelCityActivity.class);
        // Position 33 is the last of the 34 unfiltered cities, the one this test expects to be 台北.
        picker.getListView().performItemClick(null, 33, 33);
        // The failure is reported by toast. The picker stays open and my_cities stays empty, so a
        // city is stored only once its weather has loaded.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.weather_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());
        assertEquals("", myCities());
    }

    @Test
    public void weatherScreenShowsRefreshesAndOpensIndicesWarningsAndCities() {
        // 北京 becomes the default city because notFirstRun takes the first entry.
        notFirstRun("101010100,北京;101020100,上海;");
        MainActivity main = start(MainActivity.class);
        // Weather arrives after the activity starts, so the temperature is polled and the other
        // fields are read once it shows.
        waitUntil(() -> "16°".equals(text(main, R.id.sk_temp)));
        assertEquals("北风", text(main, R.id.wind_dir));
        assertEquals("4级", text(main, R.id.wind_power));
        assertEquals("28%", text(main, R.id.sk_wet));
        assertEquals("85", text(main, R.id.sk_aqi));
        assertEquals(7, ((LinearLayout) main.findViewById(R.id.forecast_parents)).getChildCount());
        TextView warn = main.findViewById(R.id.textWarn);
        // 北京's data carries a warning, so the bar is shown with its level and type.
        assertEquals(View.VISIBLE, warn.getVisibility());
        assertEquals("预警： 蓝色大风", warn.getText().toString());

        GridView indices = main.findViewById(R.id.indice_gridview);
        // performItemClick forwards the view to the listener, so one is built from the adapter for
        // cell 0.
        View cell = indices.getAdapter().getView(0, null, indices);
        indices.performItemClick(cell, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("晨练指数", ((TextView) dialog.findViewById(R.id.dialog_indices_title)).getText());
        dialog.dismiss();

        // Tapping the warning bar starts WarnListActivity for the city on screen, whose id is
        // passed as city_id.
        warn.performClick();
        Intent in = nextStarted(main);
        assertEquals("101010100", in.getStringExtra("city_id"));
        WarnListActivity warnList = start(WarnListActivity.class, in);
        assertEquals("北京市大风蓝色预警", ((TextView) warnList.findViewById(R.id.warn_title)).getText());

        // Spinner entries follow my_cities, so position 1 is 上海. The refresh button then reloads
        // its weather (17°), and the warning bar becomes INVISIBLE rather than GONE.
        Spinner spinner = main.findViewById(R.id.city_spinner);
        spinner.setSelection(1);
        idle();
        main.findViewById(R.id.right_btn).performClick();
        waitUntil(() -> "17°".equals(text(main, R.id.sk_temp)));
        assertEquals(View.INVISIBLE, warn.getVisibility());

        // With two cities, position 2 is the entry after them, which opens CityManagerActivity.
        spinner.setSelection(2);
        idle();
        assertEquals(CityManagerActivity.class.getName(), nextStartedClass(main));
    }

    @Test
    public void cityManagerSetsTheDefaultDeletesAndAdds() {
        notFirstRun("101010100,北京;101020100,上海;101280101,广州;");
        Activity manager = start(CityManagerActivity.class);
        GridView grid = manager.findViewById(R.id.city_gridview);
        // The grid holds the three cities plus one cell after them that opens the picker, as the
        // tap on position 2 shows once a city has been deleted.
        assertEquals(4, grid.getAdapter().getCount());

        // Tapping 上海 at position 1 makes it the default. It moves to the front of my_cities and is
        // saved, without its ';', as weathercityname_pref.
        click(grid, 1);
        assertEquals("101020100,上海;101010100,北京;101280101,广州;", myCities());
        assertEquals("101020100,上海",
                SharedPreferencesHelper.getInstance(app).getString("weathercityname_pref", ""));

        // After the reorder, position 1 is 北京. A long press on it enters delete mode, which shows
        // right_btn.
        View beijing = grid.getAdapter().getView(1, null, grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, beijing, 1, 1);
        grid.performItemClick(beijing, 1, 1); // the click that ends the long press
        assertEquals(View.VISIBLE, manager.findViewById(R.id.right_btn).getVisibility());
        click(grid, 0); // the default stays
        // In delete mode, tapping 北京 at position 1 removes it from my_cities.
        click(grid, 1);
        assertEquals("101020100,上海;101280101,广州;", myCities());

        // right_btn leaves delete mode. The tap on position 2, now the add cell after the two
        // remaining cities, therefore starts the picker instead of deleting.
        manager.findViewById(R.id.right_btn).performClick();
        click(grid, 2);
        Intent add = nextStarted(manager);
        WeatherSelCityActivity picker = start(WeatherSelCityActivity.class, add);
        // Position 20 of the unfiltered list is 杭州, and it is appended after the cities already
        // stored.
        picker.getListView().performItemClick(null, 20, 20);
        waitUntil(picker::isFinishing);
        assertEquals("101020100,上海;101280101,广州;101210101,杭州;", myCities());
        // Robolectric does not hand a finished activity's result to its caller, so it is delivered
        // by hand. The manager then reloads and shows three cities plus the add cell.
        shadowOf(manager).receiveResult(add, shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
        assertEquals(4, grid.getAdapter().getCount());
    }

    @Test
    public void widgetShowsTheDefaultCityTicksAndUpdatesItsWeather() {
        notFirstRun("101010100,北京;101020100,上海;");
        queryWeather("101010100");
        // One article is stored through the app's content provider for the widget's news row. Its
        // HTML subtitle is expected back with the tags removed.
        ContentValues article = new ContentValues();
        article.put("contentid", 1);
        article.put("title", "冷空气南下");
        article.put("subtitle", "<b>冷空气南下</b>，请关注。");
        app.getContentResolver().insert(AppConstants.ARTICLE_LIST.ARTICLE_LIST_URI, article);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true); // as a home screen: an update replaces the views
        int id = widgets.createWidget(WeatherWidget4_3.class, R.layout.weather_widget_4_3);
        // Adding the widget starts TimeService.
        assertEquals(TimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitUntil(() -> "北京".equals(widgetText(widgets, id, R.id.widget_city)));
        assertEquals(7, ((LinearLayout) widgets.getViewFor(id).findViewById(R.id.forecast_parents)).getChildCount());
        assertEquals("21° ~ 9°", widgetText(widgets, id, R.id.today_forecast));
        waitUntil(() -> ((LinearLayout) widgets.getViewFor(id).findViewById(R.id.zixun_parents)).getChildCount() == 1);
        assertEquals("冷空气南下，请关注。", widgetText(widgets, id, R.id.item_text));
        // The date line is a two-digit month and day, a weekday word, then hour and minutes.
        assertTrue(widgetText(widgets, id, R.id.widget_date).matches("\\d\\d月\\d\\d日 \\S+ \\d{1,2}:\\d\\d"));

        ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_date)).setText("");
        Robolectric.buildService(TimeService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        waitUntil(() -> !widgetText(widgets, id, R.id.widget_date).isEmpty());
        assertEquals("北京", widgetText(widgets, id, R.id.widget_city));

        // Making 上海 the default and sending the app's update broadcast redraws the widget for the
        // new city.
        queryWeather("101020100");
        SharedPreferencesHelper.getInstance(app).setString("weathercityname_pref", "101020100,上海");
        app.sendBroadcast(new Intent("com.allavik.wqqx.UPDATE_WEATHER"));
        waitUntil(() -> "上海".equals(widgetText(widgets, id, R.id.widget_city)));
    }

    @Test
    public void olderWeatherScreenClosesItsDialogWhenTheLocatedCityIsNotFoundAndStopsItsClock() throws Exception {
        notFirstRun("101010100,北京;");
        queryWeather("101010100");
        // geoipCity gets an id that is expected not to match any city. The fragment then toasts
        // that the city cannot be located and closes its loading dialog.
        server.data("weather").addProperty("geoipCity", "101999999");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // WeatherFragment replaces what MainActivity put in content_frame, so the older screen
        // runs inside the same activity.
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, WeatherFragment.newInstance()).commit();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无法定位城市，请手动搜索", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // After destroy, each wait plus idle gives any still-scheduled clock update the chance to
        // run. The text is blanked between the two waits, so text that stays blank shows the clock
        // stopped with the fragment.
        TextView clock = controller.get().findViewById(R.id.time);
        controller.destroy();
        Thread.sleep(1200);
        idle();
        clock.setText("");
        Thread.sleep(1200);
        idle();
        assertEquals("", clock.getText().toString());
    }

    @Test
    public void olderWeatherScreenShowsTheHazeIconInPlaceOfTheLastOne() {
        notFirstRun("101010100,北京;");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, WeatherFragment.newInstance()).commit();
        idle();
        ImageView day = controller.get().findViewById(R.id.imgDay1);
        waitUntil(() -> day.getDrawable() != null);
        // The first field of days[1] for 北京 is set to 53, and after the refresh imgDay1 must show
        // w_53, the drawable WeatherUtils gives for code 53.
        server.data("weather").getAsJsonObject("weather").getAsJsonObject("101010100")
                .getAsJsonArray("days").get(1).getAsJsonArray().set(0, new JsonPrimitive("53"));
        controller.get().findViewById(R.id.right_btn).performClick();
        waitUntil(() -> shadowOf(day.getDrawable()).getCreatedFromResId() == R.drawable.w_53);
        controller.destroy();
    }

    @Test
    public void weatherUtilsRules() {
        // s2Short gives -1 for null, empty or non-numeric text and for text outside the short
        // range such as 40000. It turns 12.5 into 13 and reads 07 as 7.
        assertEquals(-1, WeatherUtils.s2Short(null));
        assertEquals(-1, WeatherUtils.s2Short(""));
        assertEquals(-1, WeatherUtils.s2Short("abc"));
        assertEquals(-1, WeatherUtils.s2Short("40000"));
        assertEquals(13, WeatherUtils.s2Short("12.5"));
        assertEquals(7, WeatherUtils.s2Short("07"));
        // loadWeatherImage gives 0 for a null or empty code. With the flag false it picks a night
        // variant such as w_01_n, and w_53 serves day and night. An unknown code gives w_00, and
        // 7.0 is read like 07.
        assertEquals(0, WeatherUtils.loadWeatherImage("", true));
        assertEquals(0, WeatherUtils.loadWeatherImage(null, true));
        assertEquals(R.drawable.w_07, WeatherUtils.loadWeatherImage("07", true));
        assertEquals(R.drawable.w_01_n, WeatherUtils.loadWeatherImage("01", false));
        assertEquals(R.drawable.w_53, WeatherUtils.loadWeatherImage("53", false));
        assertEquals(R.drawable.w_00, WeatherUtils.loadWeatherImage("99", true));
        assertEquals(R.drawable.w_07, WeatherUtils.loadWeatherImage("7.0", true));
        // Wind direction codes map to names, and 12 gives 无持续风向 rather than a direction.
        assertEquals("北风", WeatherUtils.getWindDir((short) 8));
        assertEquals("无持续风向", WeatherUtils.getWindDir((short) 12));
        // formartCFDate turns an eight-digit year-month-day into month-day with the leading zeros
        // dropped.
        assertEquals("3-5", WeatherUtils.formartCFDate("20240305"));
        // Static images are numbered apart from the weather codes: 08 gives static_10.
        assertEquals(R.drawable.static_10, WeatherUtils.getStaticWeatherImageId("08"));
    }

    /**
     * Stores the cities and makes the first one the default, cut before its ';'. For example,
     * "101010100,北京;101020100,上海;" gives "101010100,北京".
     */
    private void notFirstRun(String cities) {
        afterFirstRun(cities);
        SharedPreferencesHelper.getInstance(app).setString("weathercityname_pref",
                cities.substring(0, cities.indexOf(';')));
    }

    /**
     * Reads the city list, which is empty when never written, as a failed pick leaves it.
     */
    private String myCities() {
        return PreferenceManager.getDefaultSharedPreferences(app).getString("my_cities", "");
    }

    /**
     * Builds the item view for the position, since the listeners receive it, and passes the
     * position as the id too.
     */
    private static void click(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String name(AdapterView<?> list, int position) {
        return text(list.getAdapter().getView(position, null, list), R.id.item_title);
    }

    /**
     * Reads from the view tree the shadow keeps for the widget id. Views are recreated on every
     * update, so this is the latest tree.
     */
    private static String widgetText(ShadowAppWidgetManager widgets, int id, int viewId) {
        return text(widgets.getViewFor(id), viewId);
    }
}
