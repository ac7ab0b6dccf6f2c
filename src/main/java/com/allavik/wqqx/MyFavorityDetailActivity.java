package com.allavik.wqqx;

/**
 * 收藏内容详情Activity
 * 
 */
public class MyFavorityDetailActivity extends ArticleActivity {

}
