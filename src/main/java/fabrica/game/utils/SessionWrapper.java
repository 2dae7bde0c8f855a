/*
 * Gives one view of a player whether online or offline. The static finders look for a live session
 * on S.server first; if none exists they build a UserInfo, and the constructor loads the saved
 * PlayerState through S.sessionDao. Later calls branch on whether session is null: online they go
 * to the live session, offline they change the loaded state, which flush() must then save.
 */
package fabrica.game.utils;

import fabrica.Api;
import fabrica.api.currency.GameCurrency;
import fabrica.api.currency.PremiumCurrency;
import fabrica.api.message.Chat;
import fabrica.api.response.APIResponse;
import fabrica.game.S;
import fabrica.game.channel.Channel;
import fabrica.game.data.EntityData;
import fabrica.game.session.PlayerState;
import fabrica.game.session.Session;
import fabrica.social.api.UserAPI;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.social.api.response.body.UserInfo;
import fabrica.utils.Log;

import java.io.IOException;

public class SessionWrapper {
	
	public final UserInfo user;
	private final Session session;
	private final PlayerState sessionState;
	private final String username;
	
	/**
	 * Offline lookups ask the social user API for the name and key; an error status becomes
	 * UserNotFoundException carrying the service message.
	 */
	public static SessionWrapper findByUsername(final String username) throws UserNotFoundException {
		Session session = null;
		if (S.server != null) {
			session = S.server.findSessionByUsername(username);
		}
		
		UserInfo user;
		if (session != null) {
			user = session.user;
		} else {
			final UserAPI userAPI = Api.social.userAPI();
			final APIResponse<GetUserInfoResponseBody> response = userAPI.getUserInfoByUsername(username);
			if (response.getStatus() == APIResponse.Status.ERROR) {
				throw new UserNotFoundException(response.getMessage());
			}
			user = new UserInfo();
			user.username = response.getBody().getUsername();
			user.userKey = response.getBody().getUserKey();
		}
		
		return new SessionWrapper(user, session);
	}
	
	public static class UserNotFoundException extends Exception {
		private static final long serialVersionUID = 1L;
		public UserNotFoundException() {
			super();
		}
		public UserNotFoundException(String msg) {
			super(msg);
		}
	}
	
	/**
	 * Offline, no remote lookup happens; the username stays null until the constructor fills it
	 * from the stored character name.
	 */
	public static SessionWrapper findByUserKey(final String userKey) throws UserNotFoundException {
		Session session = null;
		if (S.server != null) {
			session = S.server.findSessionByUserKey(userKey);
		}
		
		UserInfo user;
		if (session != null) {
			user = session.user;
		} else {
			user = new UserInfo();
			user.username = null;
			user.userKey = userKey;
		}
		
		return new SessionWrapper(user, session);
	}
	
	/**
	 * Fails with UserNotFoundException when the DAO is missing, loading throws or no state is
	 * found; any load exception is wrapped with its message.
	 */
	private SessionWrapper(final UserInfo user, final Session session) throws UserNotFoundException {
		if (S.sessionDao == null) {
			throw new UserNotFoundException("Session DAO not initialized!");
		}

		this.user = user;
		this.session = session;
		if (this.session != null) {
			this.sessionState = session.getState();
		} else {
			try {
				this.sessionState = S.sessionDao.loadFromUser(user);
			} catch (Exception e) {
				throw new UserNotFoundException("Unable to load: " + e.getMessage());
			}
		}
		
		if (this.sessionState == null) {
			throw new UserNotFoundException("Can't find user session: " + (user.username == null ? user.userKey : user.username));
		}
		
		// Filling the name here writes into the shared UserInfo object, so callers holding that
		// object see it too.
		if (user.username == null) {
			user.username = this.sessionState.character.name;
		}
		username = user.username;
	}

	public PlayerState getPlayerState() {
		return sessionState;
	}

	public EntityData getEntityState() {
		// Offline this is the stored character; online it is the live player's state.
		return session == null ? sessionState.character : session.player.state;
	}

	public void notify(final String title, final String message) {
		if (session == null) {
			// Offline notifications are queued in the state and are kept only after flush() saves
			// it.
			sessionState.notifications.add(new Chat(title, message));
		} else {
			session.notify(title, message);
		}
	}

	public Session getSession() {
		return session;
	}

	public void flush() throws IOException {
		if (session == null) {
			// Writes the whole serialized state; online sessions are only asked to save, so this
			// call is where offline changes persist.
			S.sessionDao.save(user, sessionState.asByteArray(), false);
			if (Log.verbose) Log.v("Saved " + username + " data (offline)");
		} else {
			session.requestSave();
		}
	}

	public GameCurrency getGameCredits() {
		// Each call builds a new currency object from the current credit value.
		return new GameCurrency(sessionState.credits.gameCredit);
	}

	public PremiumCurrency getPremiumCredits() {
		return new PremiumCurrency(sessionState.credits.premiumCredit);
	}

	public Channel getChannel() {
		return session == null ? null : session.getCurrentChannel();
	}
}
