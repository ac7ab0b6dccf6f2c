/*
 * Binds the rows of a city search cursor to list items that show a place as a district plus
 * optional city, province and nation parts. The cursor must be queried with QUERY_CITY_PROJECTION,
 * because bindView reads every column by the fixed COLUMN_ indexes rather than by name. newView
 * inflates a row and attaches an empty CityItem as its tag. bindView then builds a fresh CityModel
 * into that tag for the current row and writes Chinese or English labels depending on
 * AppUtils.isChinese.
 */
package com.allavik.wqqx.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allavik.wqqx.R;
import com.allavik.wqqx.server.bean.CityModel;
import com.allavik.wqqx.utils.AppUtils;

public class SearchCityAdapter extends CursorAdapter {
    /**
     * we should use lanaguage to decide which name to show
     * 要注意这个顺序
     */
    public static final String[] QUERY_CITY_PROJECTION = new String[]{
            "_id",
            "id",
            "name",
            "pinyin",
            "englishName",
            "city_name",
            "city_englishName",
            "province_name",
            "province_englishName",
            "nation_name",
            "nation_englishName"
    };
    /**
     * Each index is the position of its column in QUERY_CITY_PROJECTION. Position 0, "_id", is not
     * read here, but CursorAdapter itself requires that column.
     */
    public static final int COLUMN_ID = 1;
    public static final int COLUMN_NAME = 2;
    public static final int COLUMN_PINYIN = 3;
    public static final int COLUMN_ENGLISH_NAME = 4;
    public static final int COLUMN_CITY_NAME = 5;
    public static final int COLUMN_CITY_ENGLISH_NAME = 6;
    public static final int COLUMN_PROVINCE_NAME = 7;
    public static final int COLUMN_PROVINCE_ENGLISH_NAME = 8;
    public static final int COLUMN_NATION_NAME = 9;
    public static final int COLUMN_NATION_ENGLISH_NAME = 10;
    private LayoutInflater mInflater;

    /**
     * Per-row tag whose city is replaced on every bind, so a recycled row view still describes the
     * row now on screen.
     */
    public class CityItem {
        public CityModel city;

        public CityItem() {
        }
    }

    public SearchCityAdapter(Context context, Cursor c) {
        super(context, c);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Only RelativeLayout rows are filled, and their tag must be the CityItem placed there by
        // newView.
        if (view instanceof RelativeLayout) {
            CityItem ci = (CityItem) view.getTag();
            ci.city = new CityModel();
            ci.city.cityID = cursor.getString(COLUMN_ID);
            ci.city.cityName = cursor.getString(COLUMN_NAME);
            ci.city.cityPinyin = cursor.getString(COLUMN_PINYIN);
            ci.city.englishName = cursor.getString(COLUMN_ENGLISH_NAME);
            String city_name = cursor.getString(COLUMN_CITY_NAME);
            String city_ename = cursor.getString(COLUMN_CITY_ENGLISH_NAME);
            String province_name = cursor.getString(COLUMN_PROVINCE_NAME);
            String province_ename = cursor.getString(COLUMN_PROVINCE_ENGLISH_NAME);
            String nation_name = cursor.getString(COLUMN_NATION_NAME);
            String nation_ename = cursor.getString(COLUMN_NATION_ENGLISH_NAME);
            String district = "";
            String city = "";
            String province = "";
            String nation = "";
            // Each part after the district gets a leading dash and becomes empty when its column
            // is blank. The province is also dropped when it equals the district name. For
            // example, district "Beijing" with province "Beijing", city "" and nation "China"
            // gives "Beijing", "", "", "-China". The city part is not compared this way.
            if (AppUtils.isChinese(context)) {
                district = ci.city.cityName;
                if (TextUtils.isEmpty(city_name)) {
                    city = "";
                } else {
                    city = "-" + city_name;
                }
                if (TextUtils.isEmpty(province_name)) {
                    province = "";
                } else {
                    if (TextUtils.equals(district, province_name)) {
                        province = "";
                    } else {
                        province = "-" + province_name;
                    }
                }
                if (TextUtils.isEmpty(nation_name)) {
                    nation = "";
                } else {
                    nation = "-" + nation_name;
                }
            } else {
                // The English branch mirrors the Chinese one using the English-name columns, with
                // the district taken from englishName.
                district = ci.city.englishName;
                if (TextUtils.isEmpty(city_ename)) {
                    city = "";
                } else {
                    city = "-" + city_ename;
                }
                if (TextUtils.isEmpty(province_ename)) {
                    province = "";
                } else {
                    if (TextUtils.equals(district, province_ename)) {
                        province = "";
                    } else {
                        province = "-" + province_ename;
                    }
                }
                if (TextUtils.isEmpty(nation_ename)) {
                    nation = "";
                } else {
                    nation = "-" + nation_ename;
                }
            }
            // Each string goes to the view whose id names that part.
            TextView districtTv = (TextView) view.findViewById(R.id.city_search_item_district);
            TextView cityTv = (TextView) view.findViewById(R.id.city_search_item_city);
            TextView provinceTv = (TextView) view.findViewById(R.id.city_search_item_province);
            TextView nationTv = (TextView) view.findViewById(R.id.city_search_item_nation);
            districtTv.setText(district);
            cityTv.setText(city);
            provinceTv.setText(province);
            nationTv.setText(nation);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with attachToRoot false lets the row's layout params resolve against
        // the list without adding the row; the list adds the view itself.
        View newView = mInflater.inflate(R.layout.search_city_item, parent, false);
        CityItem ci = new CityItem();
        newView.setTag(ci);
        return newView;
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }
}
