/*
 * Tells the requester of an audio playback whether it completed or failed.
 */
package fabrica.utils.audio;

public interface AudioPlayCallback
{
	void onSuccess();
	
	void onError();
}
