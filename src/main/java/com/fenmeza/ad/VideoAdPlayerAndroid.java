package com.fenmeza.ad;

import com.fenmeza.FabricaActivity;

import fabrica.video.VideoAdPlayerDesktop;
import fabrica.video.VideoAdPlayerInterface;

/**
 * Stand-in for the rewarded video ad player (ads are not rebuilt, and no video ad network is
 * served): it hands out the desktop player, for which no video is ever ready.
 */
public class VideoAdPlayerAndroid {

	public static VideoAdPlayerInterface get(FabricaActivity activity, String clientOptions, String appId, String[] zoneIds, String customId) {
		return VideoAdPlayerDesktop.get();
	}

	private VideoAdPlayerAndroid() {
	}
}
