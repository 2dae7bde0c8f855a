package com.fenmeza.ad;

import com.fenmeza.FabricaActivity;

/**
 * Stand-in for the interstitial ad (ads are not rebuilt, and no ad network is served): it never
 * loads an ad, so showing it shows nothing.
 */
public class AndroidInterstitialAd {
	public AndroidInterstitialAd(FabricaActivity activity) {
	}

	public void show() {
	}
}
