/*
 * Single-method callback contract through which implementers receive a CityModel instance.
 */
package listener;

import com.allavik.wqqx.server.bean.CityModel;

public interface MyLocationListener {
	/**
	 * 定位监听器
	 * 
	 * @param model
	 */
	public void MyLocationListener(CityModel model);
}
