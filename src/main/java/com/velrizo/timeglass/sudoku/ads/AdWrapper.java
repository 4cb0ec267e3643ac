package com.velrizo.timeglass.sudoku.ads;

/**
 * Common lifecycle for banners, which lets AdMobBanner treat any other wrapper as its fallback.
 */
public interface AdWrapper {

	void loadAd();

	void onPause();

	void onResume();

	void onDestroy();
}
