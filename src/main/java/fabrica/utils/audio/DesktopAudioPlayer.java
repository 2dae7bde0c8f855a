/*
 * Simulates playback: replay marks the player as playing and starts a thread that waits 2.5
 * seconds and then reports success. The callback field marks the current request, so a newer
 * replay takes over from an older one. The older request's thread then does nothing when it wakes.
 */
package fabrica.utils.audio;

import fabrica.utils.Log;

public class DesktopAudioPlayer implements AudioPlayer
{
    private AudioPlayCallback callback;
    private String key;
    private boolean playing;
    
    @Override
    public synchronized boolean replay(final String audioFileKey, final AudioPlayCallback callback)
    {
        // A pending earlier request is completed here before it is replaced, so each callback gets
        // onSuccess exactly once.
        if (this.callback != null)
            this.callback.onSuccess();
        this.callback = callback;
        this.key = audioFileKey;
        playing = true;
        
        Log.v("DesktopAudioPlayer start: " + audioFileKey);
        
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    Thread.sleep(2500);
                }
                catch (InterruptedException e)
                {
                }
                // The check runs under the same lock as replay, so a thread whose request was
                // replaced cannot clear or report the newer request.
                synchronized (DesktopAudioPlayer.this)
                {
                    if (DesktopAudioPlayer.this.callback != callback)
                        return;
                    DesktopAudioPlayer.this.callback = null;
                    callback.onSuccess();
                    playing = false;
                    Log.v("DesktopAudioPlayer stop: " + key);
                }
            }
        }.start();
        
        return true;
    }
    
    @Override
    public boolean stopReplay()
    {
        // Returns the playing flag; nothing here ends the timer thread.
        return playing;
    }
    
    @Override
    public boolean isPlaying()
    {
        return playing;
    }
    
    @Override
    public String getAudioFileKey()
    {
        return key;
    }
    
}
