/*
 * Checked exception that carries a message and the underlying cause of a failed load of stored
 * data.
 */
package fabrica.game.session;

public class DaoException extends Exception
{
  public DaoException(String message, Exception cause)
  {
    super(message, cause);
  }
}
