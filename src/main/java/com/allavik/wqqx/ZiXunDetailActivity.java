/*
 * Reuses ArticleActivity unchanged, giving the same article screen a separate activity class.
 */
package com.allavik.wqqx;

public class ZiXunDetailActivity extends ArticleActivity {
}
