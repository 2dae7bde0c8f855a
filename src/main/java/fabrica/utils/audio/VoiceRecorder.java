package fabrica.utils.audio;

import fabrica.utils.staticfile.FileUploadCallback;

public interface VoiceRecorder
{
    /**
     * @return
     *          The extension minus a period that should to be used to generate the record audio message.
     *          For example, if the extension should be "acc", then return "acc" not ".acc".
     */
    String getAudioFileExtension();
    
    /**
     * Starts the recording of the voice.
     */
    boolean startRecording(String filePath, FileUploadCallback callback);
    
    /**
     * Stops the recording of the users voice
     */
    boolean stopRecording();
}
