package com.seldenia.burger;

import android.app.Activity;

/** A game screen that an AppsFlyer deep link "Shop" names (test only). */
public class ShopActivity extends Activity {
}
