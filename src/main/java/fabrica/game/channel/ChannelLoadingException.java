/*
 * Checked exception thrown when a requested world is still loading.
 */
package fabrica.game.channel;

public class ChannelLoadingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ChannelLoadingException(String message) {
        super(message);
    }

}
