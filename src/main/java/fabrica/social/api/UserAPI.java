package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.ConnectToSnsAccountResponseBody;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.social.api.response.body.GetUserKeyAndRelationshipResponseBody;
import fabrica.social.api.response.body.HandshakeResponseBody;
import fabrica.social.api.response.body.SignInResponseBody;
import fabrica.social.api.response.body.UpdateUsernameResponseBody;
import fabrica.social.constants.SocialEnums;

public interface UserAPI {

    /**
     * This authenticates with authToken and authSession instead of the auth string the other calls
     * use.
     */
    APIResponse<ConnectToSnsAccountResponseBody> connectToSnsAccount(
            final SocialEnums.OSPlatform platform,
            final String version,
            final SocialEnums.SocialNetworkSite provider,
            final String snsId,
            final String authToken,
            final String authSession);

    APIResponse<Void> disconnectFromSnsAccount(
            final String auth);

    APIResponse<GetUserInfoResponseBody> getUserInfoByUsername(
            final String username);

    APIResponse<GetUserKeyAndRelationshipResponseBody> getUserKeyAndRelation(
            final String auth,
            final String targetUser);

    /**
     * handshake and signIn take an auid instead of an auth token.
     */
    APIResponse<HandshakeResponseBody> handshake(
            final SocialEnums.OSPlatform platform,
            final String version,
            final String auid,
            final String ntoken);

    /**
     * gameId is a short, as in ChannelAPI.updateChannel and updateConnectedChannel.
     */
    APIResponse<SignInResponseBody> signIn(
            final short gameId,
            final int userInfo,
            final String auid,
            final String authToken,
            final String appId);

    /**
     * level, diplomacy and merits are sent as strings.
     */
    APIResponse<Void> signOut(
            final String auth,
            final String level,
            final String diplomacy,
            final String merits);

    APIResponse<Void> unlockPersonalChannel(
            final String auth);

    /**
     * The buffs are passed as one string, and auth sits in the middle of the arguments.
     */
    APIResponse<Void> updateConnectedChannel(
            final short gameId,
            final int level,
            final String auth,
            final String channel,
            final String buffs);

    /**
     * Both factors are bytes, limited to -128..127, and auth comes last.
     */
    APIResponse<Void> updateMetaData(
            final short farmId,
            final byte docileFactor,
            final byte warHostileFactor,
            final String auth);

    APIResponse<UpdateUsernameResponseBody> updateUsername(
            final String auth,
            final String username);

}
