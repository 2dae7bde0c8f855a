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
     * This sends the snsAccessToken along with the sessionKey that most other calls use.
     */
    APIResponse<ConnectToSnsAccountResponseBody> connectToSnsAccount(
            final SocialEnums.OSPlatform osPlatform,
            final String deviceKey,
            final SocialEnums.SocialNetworkSite snsSite,
            final String snsUserKey,
            final String snsAccessToken,
            final String sessionKey);

    APIResponse<Void> disconnectFromSnsAccount(
            final String sessionKey);

    APIResponse<GetUserInfoResponseBody> getUserInfoByUsername(
            final String username);

    APIResponse<GetUserKeyAndRelationshipResponseBody> getUserKeyAndRelation(
            final String publicUserKey,
            final String sessionKey);

    /**
     * handshake and signIn take the sessionKey as their last argument.
     */
    APIResponse<HandshakeResponseBody> handshake(
            final SocialEnums.OSPlatform osPlatform,
            final String deviceKey,
            final String languageCode,
            final String sessionKey);

    /**
     * gameServerId is a short, as in ChannelAPI.updateChannel and updateConnectedChannel.
     */
    APIResponse<SignInResponseBody> signIn(
            final short gameServerId,
            final int gameServerPort,
            final String channelName,
            final String channelOwnerPublicUserKey,
            final String sessionKey);

    /**
     * destinationChannelKey, channelOwnerUserKey and userDataBase64 are sent as strings.
     */
    APIResponse<Void> signOut(
            final String sessionKey,
            final String destinationChannelKey,
            final String channelOwnerUserKey,
            final String userDataBase64);

    APIResponse<Void> unlockPersonalChannel(
            final String sessionKey);

    /**
     * The channel owner is passed as one public user key string, and sessionKey is the last of the
     * arguments.
     */
    APIResponse<Void> updateConnectedChannel(
            final short gameServerId,
            final int gameServerPort,
            final String channelName,
            final String channelOwnerPublicUserKey,
            final String sessionKey);

    /**
     * characterHairStyle and rank are bytes, limited to -128..127, and sessionKey comes last.
     */
    APIResponse<Void> updateMetaData(
            final short characterDnaId,
            final byte characterHairStyle,
            final byte rank,
            final String sessionKey);

    APIResponse<UpdateUsernameResponseBody> updateUsername(
            final String newUsername,
            final String sessionKey);

}
