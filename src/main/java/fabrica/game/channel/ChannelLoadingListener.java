/*
 * Callback interface with one no-argument method called after loading.
 */
package fabrica.game.channel;

public interface ChannelLoadingListener {
    public void onChannelLoaded();
}
