package fabrica.utils.audio;

public interface AudioPlayer
{
	/**
	 * Plays the provided audio.
	 */
	boolean replay(String audioFileKey, AudioPlayCallback callback);
	
	boolean stopReplay();
	
	/**
	 * @return
	 * 		true if an audio file is currently playing, false if no audio is playing.
	 */
	boolean isPlaying();
	
	/**
	 * @return
	 * 		Returns the key passed in to {@link #replay(String, AudioPlayCallback)} method 
	 * 		for the audio file that is currently playing.
	 */
	String getAudioFileKey();
}
