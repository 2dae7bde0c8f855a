package com.fenmeza.audio;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import fabrica.C;
import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.ErrorCode;
import fabrica.utils.Log;
import fabrica.utils.StringUtils;
import fabrica.utils.audio.VoiceRecorder;
import fabrica.utils.staticfile.FileUploadCallback;

import java.io.File;
import java.io.IOException;

/**
 * Records voice messages with Android's MediaRecorder (AAC in MPEG-4) and uploads each through the
 * static file cache. As on the desktop, a recording shorter than MIN_RECORDING_TIME is dropped.
 * From API 23 the microphone needs RECORD_AUDIO granted at run time: without it a recording does
 * not start but asks for it, as FabricaActivity asks for GET_ACCOUNTS; the next one after the grant
 * records.
 */
public class AndroidVoiceRecorder implements VoiceRecorder {
	public static final long MIN_RECORDING_TIME = 750;
	private static final int REQUEST_RECORD_AUDIO = 2;

	private final Activity activity;
	private MediaRecorder recorder;
	private String filePath;
	private FileUploadCallback callback;
	private long recordingStartTime;

	public AndroidVoiceRecorder(Activity activity) {
		this.activity = activity;
	}

	@Override
	public String getAudioFileExtension() {
		return "mp4";
	}

	@Override
	public synchronized boolean startRecording(String filePath, FileUploadCallback callback) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
			return false;
		}
		this.filePath = filePath;
		this.callback = callback;
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(filePath);
			recorder.prepare();
			recorder.start();
		} catch (IOException | RuntimeException e) {
			Log.e("AndroidVoiceRecorder: " + e.getMessage());
			recorder.release();
			recorder = null;
			return false;
		}
		recordingStartTime = System.currentTimeMillis();
		return true;
	}

	@Override
	public synchronized boolean stopRecording() {
		if (recorder == null) return false;
		final long duration = System.currentTimeMillis() - recordingStartTime;
		boolean recorded = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// MediaRecorder throws when it got no data, as right after start.
			recorded = false;
		}
		recorder.release();
		recorder = null;

		final String path = filePath;
		final FileUploadCallback uploadCallback = callback;
		if (!recorded || duration < MIN_RECORDING_TIME) {
			new File(path).delete();
			uploadCallback.onError(recorded ? ErrorCode.RecordingTooShort : ErrorCode.RecordingFailed);
			return false;
		}
		new Thread() {
			@Override
			public void run() {
				C.staticFileManager.upload(SocialEnums.MediaType.Audio, path, new FileUploadCallback() {
					@Override
					public void onSuccess(StaticFileUploadResponseBody responseBody) {
						// The mail's duration is the upload's extraData; where the host gives none,
						// the recorder's whole seconds, as on the desktop.
						if (StringUtils.isNullOrEmpty(responseBody.extraData))
							responseBody.extraData = "" + duration / 1000;
						uploadCallback.onSuccess(responseBody);
					}

					@Override
					public void onError(ErrorCode errorCode) {
						uploadCallback.onError(errorCode);
					}
				});
			}
		}.start();
		return true;
	}
}
