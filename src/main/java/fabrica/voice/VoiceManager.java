/*
 * Plays voice chat audio, either on request or automatically. While auto-play is on, enqueue()
 * files incoming chat messages into a queue per channel. A background thread takes messages from
 * the selected channel's queue and plays each unread one, waiting for the player's callback before
 * taking the next. setAutoPlay starts and stops that thread, and dispose() stops it.
 */
package fabrica.voice;

import fabrica.api.message.Chat;
import fabrica.api.message.Media;
import fabrica.utils.Log;
import fabrica.utils.audio.AudioPlayCallback;
import fabrica.utils.audio.AudioPlayer;
import fabrica.utils.audio.VoiceRecorder;

import java.util.concurrent.LinkedBlockingQueue;

public class VoiceManager {

    /**
     * Indexed by message channel; the constructor creates queues only for channels 0, 1 and 3.
     */
    private final LinkedBlockingQueue<Chat>[] playerQueue = new LinkedBlockingQueue[6];
    private Thread autoPlayThread;
    private boolean autoPlay;
    private byte autoPlayChannel = 3;
    public final VoiceRecorder recorder;
    public final AudioPlayer player;

    public VoiceManager(VoiceRecorder recorder, AudioPlayer player) {
        this.recorder = recorder;
        this.player = player;
        playerQueue[0] = new LinkedBlockingQueue<Chat>();
        playerQueue[1] = new LinkedBlockingQueue<Chat>();
        playerQueue[3] = new LinkedBlockingQueue<Chat>();
    }

    public void enqueue(Chat message) {
        // Messages that arrive while auto-play is off are dropped, not kept for later.
        if (autoPlay)
            playerQueue[message.channel].add(message);
    }

    public void play(Media media, AudioPlayCallback callback) {

        // Calling play on the media that is already playing stops it, acting as a toggle; any
        // other media stops the current playback and starts the new one.
        if (player.isPlaying()) {
            String currentFileKey = player.getAudioFileKey();
            player.stopReplay();

            if (!media.fileKey.equals(currentFileKey))
                player.replay(media.fileKey, callback);
        } else
            player.replay(media.fileKey, callback);
    }

    public void setAutoPlayChannel(byte autoPlayChannel) {
        this.autoPlayChannel = autoPlayChannel;
    }

    public void setAutoPlay(boolean enabled) {

        this.autoPlay = enabled;

        // A second enable keeps the running thread. Disabling interrupts it, which ends a blocking
        // take or wait, and clears the reference so the next enable starts a fresh thread.
        if (enabled) {
            if (autoPlayThread == null) {
                autoPlayThread = new Thread(new AutoPlayRunnable());
                autoPlayThread.start();
            }
        } else {
            if (autoPlayThread != null) {
                autoPlayThread.interrupt();
                autoPlayThread = null;
            }
        }
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void dispose() {
        setAutoPlay(false);
    }

    class AutoPlayRunnable implements Runnable {

        @Override
        public void run() {

            while (autoPlay) {
                try {
                    // The channel is read before each take, so a change from setAutoPlayChannel
                    // applies only after the pending take returns.
                    final Chat message = playerQueue[autoPlayChannel].take();
                    if (Log.verbose) Log.v("VoiceManager: auto-play " + message.message);
                    final Object semaphore = new Object();
                    final boolean[] done = new boolean[1];
                    // Messages already read are taken and discarded without playing.
                    if (message.unread) {
                        message.playing = true;
                        player.replay(message.getMedia().fileKey, new AudioPlayCallback() {
                            @Override
                            public void onSuccess() {
                                message.unread = false;
                                message.playing = false;
                                synchronized (semaphore) {
                                    done[0] = true;
                                    semaphore.notify();
                                }
                            }

                            @Override
                            public void onError() {
                                message.playing = false;
                                synchronized (semaphore) {
                                    done[0] = true;
                                    semaphore.notify();
                                }

                                if (Log.verbose) Log.v("VoiceManager: auto-play error!");
                            }
                        });
                        // Block until the player reports completion or failure
                        synchronized (semaphore) {
                            // The flag covers the case where the callback fires before wait is
                            // reached, which would otherwise leave the thread waiting for a notify
                            // that already happened.
                            while (!done[0])
                                semaphore.wait();
                        }
                        if (Log.verbose) Log.v("VoiceManager: auto-play " + message.message);
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }

            if (Log.verbose) Log.v("VoiceManager: auto-play stopped!");
        }
    }
}
