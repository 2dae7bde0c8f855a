/*
 * Checked exception that wraps a cause together with a message.
 */
package fabrica.game.channel;

public class WorldStateLoadException extends Exception {
    private static final long serialVersionUID = 1L;

    public WorldStateLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
