/*
 * Empty subclass of Umeng's Weibo share callback activity in this package.
 */
package com.allavik.wqqx;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
