/*
 * Loads and saves player state through S.daoProvider in the Users store, under the key userKey +
 * ".usr". Loading returns null when no record exists. Saving writes bytes that are already
 * serialized, either on the calling thread or through S.executor.
 */
package fabrica.game.session;

import fabrica.game.S;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.social.api.response.body.UserInfo;
import fabrica.utils.Log;
import fabrica.utils.dao.Dao;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PlayerStateDao
{
  public PlayerStateDao() throws Exception
  {
  }

  public PlayerState loadFromUser(UserInfo user) throws Exception
  {
    PlayerState state;
    String playerKey = user.userKey + ".usr";

    if (S.daoProvider.keyExists(S.Keys.Users, playerKey))
    {
      try
      {
        state = new PlayerState();
        Dao<PlayerState> playerStateDao = S.daoProvider.get(S.Keys.Users, playerKey);
        playerStateDao.load(state);
      }
      catch (FileNotFoundException e)
      {
        // The file may be missing while a save is in progress;
        // the user is asked to try again shortly.
        throw new Exception("Saving your data, please try again in few seconds.", e);
      }
      catch (RuntimeException e)
      {
        // Runtime failures while loading are wrapped with the username.
        throw new DaoException("Unable to load user's session data: " + user.username, e);
      }
    }
    else
    {
      // A missing record gives null, so callers must handle a player with no saved state.
      state = null;
    }

    return state;
  }

  public void save(UserInfo user, ByteArrayOutputStream sessionStateBytes, boolean force)
  {
    // A forced save blocks the calling thread until it is written. Otherwise it is queued on
    // executor slot 0.
    if (force)
    {
      new FileSavingTask(user, sessionStateBytes).run();
    }
    else
    {
      S.executor.dispatch(0, new FileSavingTask(user, sessionStateBytes));
    }
  }

  /**
   * Wraps bytes that are already serialized as a Message so the Dao can write them. It is only
   * used for writing, so read does nothing.
   */
  private static class SessionStateMessage extends Message
  {
    private ByteArrayOutputStream outputBytes;

    public SessionStateMessage(ByteArrayOutputStream sessionStateBytes)
    {
      this.outputBytes = sessionStateBytes;
    }

    @Override public void read(MessageInputStream in, short version) throws IOException
    {
    }

    @Override public void write(MessageOutputStream out) throws IOException
    {
      // The bytes are written unchanged. Bytes from PlayerState.asByteArray already start with
      // their version short.
      out.write(outputBytes.toByteArray());
    }
  }

  private class FileSavingTask implements Runnable
  {
    private UserInfo user;
    private ByteArrayOutputStream sessionStateBytes;

    public FileSavingTask(UserInfo user, ByteArrayOutputStream sessionStateBytes)
    {
      this.user = user;
      this.sessionStateBytes = sessionStateBytes;
    }

    @Override public void run()
    {
      try
      {
        Log.v("Saving user: " + user);

        S.daoProvider.get(S.Keys.Users, user.userKey + ".usr").saveUnversioned(
          new SessionStateMessage(sessionStateBytes));

        // Closing the stream is reached only after a successful save.
        sessionStateBytes.close();
      }
      catch (Throwable e)
      {
        // Throwable is caught so a failed save is only logged and doesn't escape the task.
        Log.e("Unable to save " + user.username, e);
      }
    }
  }
}
