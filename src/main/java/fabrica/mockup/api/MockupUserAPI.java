/*
 * Serves the user API from shared mock stores instead of a real backend, reading and writing the
 * session, user, channel, clan and membership DAOs held in static fields of MockupDB. handshake
 * and signIn create a game session and a user account the first time a session key is seen, and
 * they use that session key as the user key and the public user key. Later calls with the same
 * session key therefore reach the same records. Most other methods find the session by its key,
 * then find the user or channel it points to, and change that object directly with no further save
 * call. Failures come back as APIError with a numeric code, and successes are wrapped in
 * MockupAPIResponse.
 */
package fabrica.mockup.api;

import fabrica.api.response.APIError;
import fabrica.api.response.APIResponse;
import fabrica.mockup.db.MockupDB;
import fabrica.mockup.db.model.MockupClanMember;
import fabrica.mockup.db.model.MockupGameSession;
import fabrica.mockup.db.model.MockupUserAccount;
import fabrica.social.api.UserAPI;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ConnectToSnsAccountResponseBody;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.social.api.response.body.GetUserKeyAndRelationshipResponseBody;
import fabrica.social.api.response.body.HandshakeResponseBody;
import fabrica.social.api.response.body.SignInResponseBody;
import fabrica.social.api.response.body.UpdateUsernameResponseBody;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.StringUtils;

public class MockupUserAPI implements UserAPI {
    /**
     * Channel key that every newly created session starts on, and the channel handshake reports
     * when the session's connected channel key finds nothing.
     */
    public final static String INITIAL_CHANNEL_KEY = "X3Y3Key";
    /**
     * The static-file server key that every handshake gives; a file key starts with it.
     */
    public final static String STATIC_FILE_SERVER_KEY = "000";
    
    /**
     * Runs get-or-create on both the session and its user, then reports them. When no session key
     * is passed, one fixed key stands in, so all keyless handshakes share one session and one
     * user.
     */
    @Override
    public APIResponse<HandshakeResponseBody> handshake(SocialEnums.OSPlatform osPlatform, String deviceKey,
                                                        String languageCode, String sessionKey) {
        HandshakeResponseBody resBody = new HandshakeResponseBody();

        if(sessionKey == null) {
            sessionKey = "DEBUG_SESSION_KEY";
        }

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null) {
            gameSession = new MockupGameSession();
            gameSession.setSessionKey(sessionKey);
            // Because the user key equals the session key, the user lookup below finds the account
            // created for this same session key on a later call.
            gameSession.setUserKey(sessionKey); // Just for test...
            gameSession.setConnectedChannelKey(INITIAL_CHANNEL_KEY);

            MockupDB.gameSessionDao.save(gameSession.getSessionKey(), gameSession);
        }

        ChannelInfo connectedChannel = MockupDB.channelDao.find(gameSession.getConnectedChannelKey());
        // False when the connected channel key finds no stored channel, for example a session that
        // still points at the initial key before that channel is stored. The fallback below may
        // then also be null.
        boolean hasConnectedChannel = connectedChannel != null;
        ChannelInfo channelInfo = hasConnectedChannel ? connectedChannel : MockupDB.channelDao.find(INITIAL_CHANNEL_KEY);

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null) {
            user = new MockupUserAccount();
            user.setUserKey(gameSession.getUserKey());
            user.setPublicUserKey(gameSession.getUserKey());
            // The random suffix gives each new account its own name, which getUserInfoByUsername
            // can look up later.
            user.setUsername("Bot-" + StringUtils.RandomStringGenerator.generate());
            user.setRole(SocialEnums.UserRole.Admin);
            user.setCharacterDnaId((short)4);
            user.setCharacterHairStyle((byte)0);
            user.setRank((byte)5);
            user.setSnsSite(SocialEnums.SocialNetworkSite.None);

            // The account is saved under its user key, which is the session's user key, so every
            // later session-based lookup reaches it.
            MockupDB.userDao.save(user.getUserKey(), user);
        }

        resBody.setSessionKey(gameSession.getSessionKey());
        resBody.setUsername(user.getUsername());
        resBody.setUserKey(user.getUserKey());
        resBody.setPublicUserKey(user.getPublicUserKey());
        resBody.setSnsSite(user.getSnsSite());
        // The same fixed SNS user key is sent whatever SNS site is stored on the account.
        resBody.setSnsUserKey("DEBUG_SNS_USER_KEY");
        resBody.setHasConnectedChannel(hasConnectedChannel);
        resBody.setChannelInfo(channelInfo);
        resBody.setStaticFileServerKey(STATIC_FILE_SERVER_KEY);

        return new MockupAPIResponse<>(resBody);
    }

    /**
     * Creates the session and user the same way handshake does. It also moves the session to the
     * channel whose name is passed, then answers with the account's identity and clan standing.
     */
    @Override
    public APIResponse<SignInResponseBody> signIn(short gameServerId, int gameServerPort, 
                                                  String channelName,
                                                  String channelOwnerPublicUserKey,
                                                  String sessionKey) {

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null) {
            gameSession = new MockupGameSession();
            gameSession.setSessionKey(sessionKey);
            gameSession.setUserKey(sessionKey); // Just for test...
            gameSession.setConnectedChannelKey(INITIAL_CHANNEL_KEY);

            MockupDB.gameSessionDao.save(gameSession.getSessionKey(), gameSession);
        }

        // An unknown channel name leaves the session on its previous channel, so a new session
        // stays on INITIAL_CHANNEL_KEY.
        ChannelInfo channelInfo = MockupDB.channelDao.findByName(channelName);
        if(channelInfo != null) {
            gameSession.setConnectedChannelKey(channelInfo.getChannelKey());
        }

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null) {
            user = new MockupUserAccount();
            user.setUserKey(gameSession.getUserKey());
            user.setPublicUserKey(gameSession.getUserKey());
            user.setUsername("Bot-" + StringUtils.RandomStringGenerator.generate());
            user.setRole(SocialEnums.UserRole.Admin);
            user.setCharacterDnaId((short)4);
            user.setCharacterHairStyle((byte)0);
            user.setRank((byte)5);
            user.setSnsSite(SocialEnums.SocialNetworkSite.None);

            MockupDB.userDao.save(user.getUserKey(), user);
        }
        // Stamped on every sign-in, including the one that created the account.
        user.setLastAccessTime(System.currentTimeMillis());

        // The clan ID falls back to 0 when there is no membership or when the membership's clan
        // key finds no clan. The role falls back only when there is no membership. So a member
        // whose clan record is missing gets clan ID 0 with its own stored role.
        MockupClanMember clanMember = MockupDB.clanMemberDao.findByUserKey(user.getUserKey());
        ClanInfo clanInfo = null;
        if(clanMember != null) {
            clanInfo = MockupDB.clanDao.find(clanMember.getClanKey());
        }

        SignInResponseBody resBody = new SignInResponseBody();
        resBody.setUserKey(user.getUserKey());
        resBody.setPublicUserKey(user.getPublicUserKey());
        resBody.setUsername(user.getUsername());
        resBody.setRole(user.getRole());
        resBody.setClanId(clanInfo != null ? clanInfo.getId() : 0);
        resBody.setClanMemberRole(clanMember == null ? SocialEnums.ClanMemberRole.None : clanMember.getRole());
        resBody.setSnsSite(user.getSnsSite());

        // No saved user data is ever returned; the field is always null.
        resBody.setUserDataBase64(null);

        return new MockupAPIResponse<>(resBody);
    }

    /**
     * Answers success without reading or changing any stored state.
     */
    @Override
    public APIResponse<Void> signOut(String sessionKey,
                                     String destinationChannelKey,
                                     String channelOwnerUserKey,
                                     String userDataBase64) {
        return new MockupAPIResponse<>(null);
    }

    @Override
    public APIResponse<ConnectToSnsAccountResponseBody> connectToSnsAccount(SocialEnums.OSPlatform osPlatform,
                                                                            String deviceKey,
                                                                            SocialEnums.SocialNetworkSite snsSite,
                                                                            String snsUserKey,
                                                                            String snsAccessToken,
                                                                            String sessionKey) {
        // A session created here is bound to a fixed user key rather than to the session key, and
        // it starts on the initial channel.
        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null) {
            gameSession = new MockupGameSession();
            gameSession.setUserKey("DEBUG_USER_KEY");
            gameSession.setSessionKey(sessionKey);
            gameSession.setConnectedChannelKey(INITIAL_CHANNEL_KEY);

            MockupDB.gameSessionDao.save(gameSession.getSessionKey(), gameSession);
        }

        // Only the site is recorded on the account. The SNS user key and access token passed in
        // are not stored.
        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        user.setSnsSite(snsSite);

        ConnectToSnsAccountResponseBody resBody = new ConnectToSnsAccountResponseBody();

        // Answers with the session's connected channel and the session key that the callers carry
        // on with.
        ChannelInfo channelInfo = MockupDB.channelDao.find(gameSession.getConnectedChannelKey());
        resBody.setChannelInfo(channelInfo);
        resBody.setSessionKey(gameSession.getSessionKey());

        return new MockupAPIResponse<>(resBody);
    }

    @Override
    public APIResponse<Void> disconnectFromSnsAccount(String sessionKey) {
        // Requires a stored user for the session; an unknown session key answers 30000.
        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");
        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        // Handshake and signIn then report None as the account's site.
        user.setSnsSite(SocialEnums.SocialNetworkSite.None);

        return new MockupAPIResponse<>(null);
    }

    /**
     * Moves the session to the channel with the given name. It still answers success when either
     * the session key or the channel name finds nothing, and then nothing changes.
     */
    @Override
    public APIResponse<Void> updateConnectedChannel(short gameServerId, int gameServerPort, 
                                                    String channelName, 
                                                    String channelOwnerPublicUserKey,
                                                    String sessionKey) {
        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        
        ChannelInfo channelInfo = MockupDB.channelDao.findByName(channelName);
        if(gameSession != null && channelInfo != null) {
            gameSession.setConnectedChannelKey(channelInfo.getChannelKey());
        }
        
        return new MockupAPIResponse<>(null);        
    }

    @Override
    public APIResponse<Void> unlockPersonalChannel(String sessionKey) {
        // An unknown session key answers 30000. A connected channel key that finds nothing is ignored.
        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");
        ChannelInfo channelInfo = MockupDB.channelDao.find(gameSession.getConnectedChannelKey());
        if(channelInfo != null) {
            // The flag is set on the stored channel object, so later lookups of that channel see
            // it unlocked.
            channelInfo.setIsUnlocked(true);
        }
        
        return new MockupAPIResponse<>(null);
    }

    /**
     * Answers success without storing the metadata it is given.
     */
    @Override
    public APIResponse<Void> updateMetaData(short characterDnaId, byte characterHairStyle, byte rank,
                                            String sessionKey) {
        return new MockupAPIResponse<>(null);
    }

    /**
     * Renames the session's user while the account's change counter is below 3, then adds one to
     * the counter. For example, a counter of 2 allows the change and becomes 3, so the next call
     * answers 20003.
     */
    @Override
    public APIResponse<UpdateUsernameResponseBody> updateUsername(String newUsername,
                                                                  String sessionKey) {
        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");
        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        
        if(user.getUsernameChanges() >= 3){
            return new APIError<>(20003L, "Cannot change username!");
        }
        
        user.setUsername(newUsername);
        user.setUsernameChanges(user.getUsernameChanges() + 1);
        
        UpdateUsernameResponseBody resBody = new UpdateUsernameResponseBody();
        // The value sent is the counter after this change, so the third change sends 3.
        resBody.setNumberOfChangesAllowed(user.getUsernameChanges());
        
        return new MockupAPIResponse<>(resBody);
    }

    @Override
    public APIResponse<GetUserInfoResponseBody> getUserInfoByUsername(String username) {
        // An unknown username answers 20000 and echoes the name in the message.
        MockupUserAccount user = MockupDB.userDao.findByUsername(username);
        if(user == null) {
            return new APIError<>(20000L, "User not found: " + username);
        }

        MockupClanMember clanMember = MockupDB.clanMemberDao.findByUserKey(user.getUserKey());
        ClanInfo clanInfo = null;
        if(clanMember != null) {
            clanInfo = MockupDB.clanDao.find(clanMember.getClanKey());
        }

        GetUserInfoResponseBody resBody = new GetUserInfoResponseBody();
        resBody.setUserKey(user.getUserKey());
        resBody.setPublicUserKey(user.getPublicUserKey());
        resBody.setUsername(user.getUsername());
        resBody.setRole(user.getRole());
        // This follows the same rule as signIn: clan ID 0 unless both the membership and its clan
        // are found, and role None only when there is no membership.
        resBody.setClanId(clanInfo == null ? 0 : clanInfo.getId());
        resBody.setClanMemberRole(clanMember == null ? SocialEnums.ClanMemberRole.None : clanMember.getRole());
        resBody.setSnsSite(user.getSnsSite());

        return new MockupAPIResponse<>(resBody);
    }

    /**
     * Answers from fixed key pairs without consulting any store or the session key. publicUserKey
     * must not be null, since equals is called on it. Any key other than the two known ones maps
     * to the friend user key but with relation None.
     */
    @Override
    public APIResponse<GetUserKeyAndRelationshipResponseBody> getUserKeyAndRelation(String publicUserKey, String sessionKey) {
        String userKey;
        SocialEnums.UserRelationship userRelation;

        if(publicUserKey.equals("DEBUG_PUBLIC_USER_KEY")) {
            userKey = "DEBUG_USER_KEY";
            userRelation = SocialEnums.UserRelationship.Self;
        }
        else if(publicUserKey.equals("DEBUG_FRIEND_PUBLIC_USER_KEY")) {
            userKey = "DEBUG_FRIEND_USER_KEY";
            userRelation = SocialEnums.UserRelationship.Friend;
        }
        else {
            userKey = "DEBUG_FRIEND_USER_KEY";
            userRelation = SocialEnums.UserRelationship.None;
        }

        GetUserKeyAndRelationshipResponseBody resBody = new GetUserKeyAndRelationshipResponseBody();
        resBody.setUserKey(userKey);
        resBody.setUserRelationship(userRelation);

        return new MockupAPIResponse<>(resBody);
    }
}
