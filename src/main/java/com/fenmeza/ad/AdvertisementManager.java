package com.fenmeza.ad;

import com.fenmeza.FabricaActivity;

/**
 * Stand-in for the ad manager (ads are not rebuilt): it keeps the activity's calls working. The
 * interstitial shows only while ads are enabled and nothing was bought in the game; no ad is ever
 * on screen, so the back key is never taken.
 */
public class AdvertisementManager {
	private final AndroidInterstitialAd interstitialAd;
	private boolean enabled = true;
	private boolean inGamePurchasePerformed;

	public AdvertisementManager(FabricaActivity activity, AndroidInterstitialAd interstitialAd) {
		this.interstitialAd = interstitialAd;
	}

	public void displayInterstitial() {
		if (enabled && !inGamePurchasePerformed) {
			interstitialAd.show();
		}
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setInGamePurchasePerformed() {
		inGamePurchasePerformed = true;
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}
}
