/*
 * Runs a one-shot device location lookup through the Baidu LocationClient and hands completion to
 * a subclass. getLocation builds a new client, asks for bd09ll coordinates, registers a listener,
 * then starts the client and requests a fix. An accepted fix is saved as a "lon,lat" string
 * through PushUtil and logged, and then the abstract onReceiveLocation hook runs.
 */
package cn.com.dallanor.util;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public abstract class BDLocationUtil {

    private Context context;

    private static final int TypeCacheLocation = 65;

    public BDLocationUtil(Context context) {
        this.context = context;
    }

    public void getLocation() {

        final LocationClient locationClient = new LocationClient(context);

        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setPriority(2);
        locationClient.setLocOption(option);

        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // A null result is ignored without stopping the client.
                if (bdLocation != null) {
                    // Other result types are failures: the client is stopped without a callback.
                    int type = bdLocation.getLocType();
                    // 161: network location result
                    if (type == 161 || type == TypeCacheLocation) {
                        double lat = bdLocation.getLatitude();
                        double lon = bdLocation.getLongitude();
                        // Longitude comes first, so lon 116.4 and lat 39.9 are saved as
                        // "116.4,39.9".
                        PushUtil.saveLoc(context, lon + "," + lat);
                        locationClient.stop();

                        Log.ceratePNLog(context, "lat:" + lat + "---lon:" + lon);

                        // The hook runs after saving, so a subclass reading PushUtil sees the new
                        // position.
                        BDLocationUtil.this.onReceiveLocation();
                    } else {
                        locationClient.stop();
                    }
                }
            }

            @Override
            public void onReceivePoi(BDLocation bdLocation) {

            }
        });
        locationClient.start();
        locationClient.requestLocation();
    }

    protected abstract void onReceiveLocation();
}
