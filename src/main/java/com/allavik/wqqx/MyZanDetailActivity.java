/*
 * Adds nothing to ArticleActivity, so the liked-item detail screen inherits all of its behaviour.
 */
package com.allavik.wqqx;

public class MyZanDetailActivity extends ArticleActivity {
}
