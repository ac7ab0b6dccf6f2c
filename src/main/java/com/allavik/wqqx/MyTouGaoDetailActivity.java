/*
 * Shows ArticleActivity with id 12, which is set before super.onCreate runs.
 */
package com.allavik.wqqx;

import android.os.Bundle;

public class MyTouGaoDetailActivity extends ArticleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setId(12);
        super.onCreate(savedInstanceState);
    }
}
