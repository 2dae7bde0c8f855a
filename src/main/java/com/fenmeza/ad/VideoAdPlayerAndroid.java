package com.fenmeza.ad;

import com.fenmeza.FabricaActivity;

import fabrica.credit.constants.CreditEnums;
import fabrica.video.VideoAdCheckResult;
import fabrica.video.VideoAdPlayerInterface;

/**
 * Stand-in for the rewarded video ad player (ads are not rebuilt, and no video ad network is
 * served): like the desktop player, no video is ever ready, so none plays and none rewards.
 */
public class VideoAdPlayerAndroid implements VideoAdPlayerInterface {

	private static VideoAdPlayerAndroid instance = null;

	public static VideoAdPlayerAndroid get(FabricaActivity activity, String clientOptions, String appId, String[] zoneIds, String customId) {
		if (instance == null) {
			instance = new VideoAdPlayerAndroid();
		}
		return instance;
	}

	@Override
	public boolean updateCustomId(CreditEnums.CurrencyType rewardCurrencyType) {
		return true;
	}

	@Override
	public VideoAdCheckResult isReady() {
		return new VideoAdCheckResult();
	}

	@Override
	public boolean play() {
		return false;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	private VideoAdPlayerAndroid() {
	}
}
