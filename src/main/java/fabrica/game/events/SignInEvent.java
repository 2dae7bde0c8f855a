/*
 * Authenticates a client sign-in and either admits the session into a channel or ends it with a
 * Failure message. Maintenance mode and the client's version code are checked first. Next, the
 * user authorizer resolves the user, and a timed ban in S.blacklist and a permanent Banned role
 * are checked. Under the S.commander lock, if the user already has a session, both the old and the
 * new session are stopped and removed; otherwise a channel is chosen and the session is accepted
 * and initialized at a destination. Any exception is logged and turned into a Failure sent to the
 * client.
 */
package fabrica.game.events;

import fabrica.api.Failure;
import fabrica.api.session.SignInRequest;
import fabrica.game.MaintenanceMode;
import fabrica.game.S;
import fabrica.game.auth.UserAuthException;
import fabrica.game.channel.Channel;
import fabrica.game.channel.ChannelDestination;
import fabrica.game.channel.ChannelLoadingException;
import fabrica.game.exception.CreditQueryException;
import fabrica.game.session.Session;
import fabrica.network.Event;
import fabrica.social.api.response.body.UserInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

public class SignInEvent extends Event<Session, SignInRequest> {

    public SignInEvent() {
        super((byte) 1);
    }

    @Override
    public void onTriggered(Session session, SignInRequest data) {
        try {
            Log.report("[Events][SignIn] Authorizing session, location = " + data.location + "..." + session.getAddress());
            // The maintenance modes are checked before the version, so clients get the maintenance
            // message even when their version matches.
            if (S.config.maintenanceMode == MaintenanceMode.ClientUpdateRequired) {
                session.stopWithMessage((byte) 0,
                        new Failure(Failure.WRONG_VERSION, "41"));
            } else if (S.config.maintenanceMode == MaintenanceMode.UpdatingServer) {
                session.stopWithMessage((byte) 0,
                        new Failure(Failure.UPDATING_SERVER, "Please wait while we update the server."));
            } else if (data.versionCode < 41) {
                session.stopWithMessage((byte) 0,
                        new Failure(Failure.WRONG_VERSION, "41"));
            } else if (data.versionCode > 41) {
                session.stopWithMessage((byte) 0,
                        new Failure(Failure.UPDATING_SERVER, "Please wait while we update the server."));
            } else {
                UserInfo user = S.userAuthorizer.signIn(data.channel, data.location, data.sessionKey);
                // A null user means the account is not registered. Authorization errors arrive as
                // exceptions instead and are handled by the catch blocks below.
                if (user == null) {
                    Log.report("[Events][SignIn] Unregistered user, location = " + data.location);

                    session.stopWithMessage((byte) 0, new Failure(Failure.UNREGISTERED, ""));

                } else {
                    Long banDueTime = S.blacklist.get(user.userKey);
                    if (banDueTime != null) {
                        // Integer division rounds down to whole minutes. A ban ending 10 minutes
                        // from now gives 10 and refuses sign-in. A ban ending 30 seconds from now
                        // gives 0, so the entry is removed and sign-in continues.
                        long minutesLeft = (banDueTime - System.currentTimeMillis()) / (60 * 1000);
                        if (minutesLeft > 0) {
                            session.stopWithMessage((byte) 0, new Failure(Failure.BANNED, "" + minutesLeft));
                            return;
                        }
                        S.blacklist.remove(user.userKey);
                    }

                    if (user.role == SocialEnums.UserRole.Banned) {
                        session.stopWithMessage((byte) 0, new Failure(Failure.BANNED, "perm"));
                    } else {
                        // Holding the S.commander lock makes the duplicate-session lookup and the
                        // acceptSession below a single step for other sign-ins that take this
                        // lock.
                        synchronized (S.commander) {
                            Session existingSession = S.server.findSessionByUser(user);
                            // A second sign-in for a user who is already online ends both sessions
                            // with ALREADY_SIGNED_IN. The existing one is saved and its player is
                            // taken out of its world first.
                            if (existingSession != null) {
                                String report = "[Events][SignIn] User already signed in: " + session + " -> " + existingSession;
                                if (existingSession.player != null) {
                                    report += " player: " + existingSession.player + " world: " + existingSession.player.world;
                                }
                                Log.report(report);

                                existingSession.saveSession(true);
                                if (existingSession.player != null && existingSession.player.world != null) {
                                    existingSession.player.world.remove(existingSession.player);
                                }
                                existingSession.deactivatePlayer();
                                session.stopWithMessage((byte) 0, new Failure(Failure.ALREADY_SIGNED_IN, user.username));
                                existingSession.stopWithMessage((byte) 0, new Failure(Failure.ALREADY_SIGNED_IN, user.username));
                                existingSession.stop();
                                session.stop();
                                S.server.removeSession(session);
                                // This loop keeps removing sessions that share the user's
                                // publicUserKey until the lookup finds none, so no stale session
                                // for the user is left registered.
                                do {
                                    S.server.removeSession(existingSession);
                                    existingSession = S.server.findSessionByPublicUserKey(user.publicUserKey);
                                } while (existingSession != null);
                            } else {

                                Channel channel = S.channels.get(data.channel);
                                if (channel == null) {
                                    // When S.forcingChannels is set, an unknown channel name falls
                                    // back to the first channel the map iterates. If the map is
                                    // empty, next() throws NoSuchElementException, which the
                                    // Throwable catch reports as UNKNOWN.
                                    if (!S.forcingChannels) {
                                        session.stopWithMessage((byte) 0, new Failure(Failure.INVALID_CHANNEL, data.channel));
                                        Log.report("[Events][SignIn] " + user.username + " tried to connect to an invalid channel: " + data.channel);
                                        return;
                                    }
                                    channel = S.channels.values().iterator().next();
                                }

                                session.setUser(user);
                                S.server.acceptSession(session);
                                session.setExecutorChannel(channel.channelName.hashCode());
                                ChannelDestination destination = channel.getDestinationForSession(data.location, data.sessionKey, user.userKey);
                                session.sendClanList();
                                session.init(data.sessionKey, destination);
                                Log.report("[Events][SignIn] Authorized " + user + ", location = " + data.location + " address: " + session.getAddress());

                                // The sign-in request is posted to the event tracker only after
                                // the session has been initialized.
                                S.eventTracker.postClientEvent(session, 1, data);
                            }
                        }
                    }
                }
            }
        } catch (UserAuthException e) {
            // Each failure is logged with the client address and ends the session with a matching
            // Failure code.
            Log.report("[Events][SignIn] " + session.getAddress() + " (UserAuthException)", e);
            session.stopWithMessage((byte) 0, new Failure(Failure.INVALID_USER, e.getMessage()));
        } catch (ChannelLoadingException e) {
            Log.report("[Events][SignIn] " + session.getAddress() + " (ChannelLoadingException)", e);
            session.stopWithMessage((byte) 0, new Failure(Failure.UNKNOWN, e.getMessage()));
        } catch (CreditQueryException e) {
            Log.report("[Events][SignIn] " + session.getAddress() + " (CreditQueryException)", e);
            session.stopWithMessage((byte) 0, new Failure(Failure.CREDIT_QUERY_FAILED, "Unable to connect to server."));
        } catch (Throwable e) {
            // Any other throwable, including runtime errors, becomes an UNKNOWN failure carrying
            // the exception's message.
            Log.report("[Events][SignIn] " + session.getAddress(), e);
            session.stopWithMessage((byte) 0, new Failure(Failure.UNKNOWN, e.getMessage()));
        }
    }

    @Override
    protected SignInRequest create() {
        return new SignInRequest();
    }
}
