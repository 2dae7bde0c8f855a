package com.fenmeza.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import fabrica.C;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;
import fabrica.utils.audio.AudioPlayCallback;
import fabrica.utils.audio.AudioPlayer;

import java.io.File;
import java.io.IOException;

/**
 * Plays voice messages with Android's MediaPlayer. The file comes from the static file cache,
 * which downloads it on a miss, so playback starts on a worker thread. The callback, when there is
 * one, hears of the end or of a failure.
 */
public class AndroidAudioPlayer implements AudioPlayer {
	private final Context context;
	private MediaPlayer mediaPlayer;
	private String audioFileKey;

	public AndroidAudioPlayer(Context context) {
		this.context = context;
	}

	@Override
	public synchronized boolean replay(final String audioFileKey, final AudioPlayCallback callback) {
		stopReplay();
		this.audioFileKey = audioFileKey;
		final MediaPlayer player = new MediaPlayer();
		mediaPlayer = player;
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release(player);
				if (callback != null) callback.onSuccess();
			}
		});
		new Thread() {
			@Override
			public void run() {
				try {
					String path = C.staticFileManager.get(SocialEnums.MediaType.Audio, audioFileKey);
					if (path == null) throw new IOException("No audio file for " + audioFileKey);
					player.setDataSource(context, Uri.fromFile(new File(path)));
					player.prepare();
					player.start();
				} catch (IOException | RuntimeException e) {
					Log.e("AndroidAudioPlayer: " + e.getMessage());
					release(player);
					if (callback != null) callback.onError();
				}
			}
		}.start();
		return true;
	}

	@Override
	public synchronized boolean stopReplay() {
		if (mediaPlayer == null) return false;
		release(mediaPlayer);
		return true;
	}

	@Override
	public synchronized boolean isPlaying() {
		return mediaPlayer != null;
	}

	@Override
	public synchronized String getAudioFileKey() {
		return audioFileKey;
	}

	/** Frees the player; the current one is then no longer playing. */
	private synchronized void release(MediaPlayer player) {
		player.release();
		if (mediaPlayer == player) mediaPlayer = null;
	}
}
