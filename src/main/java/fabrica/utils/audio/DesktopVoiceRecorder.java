/*
 * Simulates recording by timing alone. startRecording stores the callback and the start time.
 * stopRecording then reports on a new thread, either RecordingTooShort or a success body with a
 * numbered file key and the elapsed seconds. startRecording must run first, because stopRecording
 * reads both fields it sets.
 */
package fabrica.utils.audio;

import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.utils.ErrorCode;
import fabrica.utils.staticfile.FileUploadCallback;

/**
 * A partial implementation of {@link VoiceRecorder}. This implementation doesn't actually
 * perform any recording. However it does ensure that recordings are at least {@link DesktopVoiceRecorder#MIN_RECORDING_TIME}
 * milliseconds long.
 */
public class DesktopVoiceRecorder implements VoiceRecorder
{
    public static final long MIN_RECORDING_TIME = 750;
    
    private long recordingStartTime;
    FileUploadCallback callback;
    protected int count;

    @Override
    public String getAudioFileExtension()
    {
        return "mp4";
    }

    @Override
    public boolean startRecording(String filePath, FileUploadCallback callback)
    {
        this.callback = callback;
        recordingStartTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean stopRecording()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // Example: stopping 500 ms after the start is under 750 ms, so the callback gets
                // RecordingTooShort and count is left unchanged.
                if (System.currentTimeMillis() < recordingStartTime + MIN_RECORDING_TIME)
                {
                    callback.onError(ErrorCode.RecordingTooShort);
                    return;
                }
                
                StaticFileUploadResponseBody responseBody = new StaticFileUploadResponseBody();
                responseBody.fileKey = "DEBUG_FILE_KEY" + count;
                // Whole seconds, truncated by long division: 2,900 ms gives "2", and a recording
                // of 750 to 999 ms gives "0".
                responseBody.extraData = ""+ (System.currentTimeMillis() - recordingStartTime) / 1000;
                callback.onSuccess(responseBody);
                // count rises only after a success, so the keys run DEBUG_FILE_KEY0,
                // DEBUG_FILE_KEY1, and so on.
                count++;
            }
        }.start();
        return true;
    }
    
}
