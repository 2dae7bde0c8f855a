/*
 * Checked exception thrown when a session's destination can't be resolved, such as a social API
 * error.
 */
package fabrica.game.channel;

public class ChannelValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ChannelValidationException(String message) {
        super(message);
    }
}
