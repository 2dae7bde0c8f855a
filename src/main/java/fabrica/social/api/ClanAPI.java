package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.constants.SocialEnums;

import java.util.List;

/**
 * addPoints and clearPoints take a short gameServerId, not a clan id; the clan id is an int in
 * getInfo.
 */
public interface ClanAPI {

    APIResponse<Void> addPoints(
            final String channelName,
            final short gameServerId,
            final int gameServerPort,
            final String clanPointsListJsonStr);

    /**
     * This takes the same channelName, gameServerId and gameServerPort as addPoints, but no
     * clanPointsListJsonStr.
     */
    APIResponse<Void> clearPoints(
            final String channelName,
            final short gameServerId,
            final int gameServerPort);

    /**
     * foregroundSymbol and backgroundSymbol are bytes, limited to -128..127. create returns the
     * clan together with the caller's member role in it.
     */
    APIResponse<ClanWithMemberInfo> create(
            final String tag,
            final String description,
            final byte foregroundSymbol,
            final byte backgroundSymbol,
            final int foregroundColor,
            final int backgroundColor,
            final String sessionKey);

    APIResponse<Void> deleteMember(
            final String clanKey,
            final String publicUserKey,
            final String sessionKey);

    APIResponse<ClanWithMemberInfo> getClanWithMemberInfo(
            final String sessionKey);

    /**
     * sessionKey comes second here, after the id.
     */
    APIResponse<ClanInfo> getInfo(
            final int clanId,
            final String sessionKey);

    APIResponse<Void> inviteUser(
            final String clanKey,
            final String currentUserSessionKey,
            final String publicUserKeyToInvite);

    /**
     * list, search and top20 take no sessionKey.
     */
    APIResponse<List<ClanInfo>> list();

    APIResponse<List<ClanMemberInfo>> listMembers(
            final String clanKey,
            final String sessionKey);

    /**
     * Both a requestMessage and the sessionKey are sent.
     */
    APIResponse<ClanWithMemberInfo> requestJoin(
            final String clanKey,
            final String requestMessage,
            final String sessionKey);

    APIResponse<List<ClanInfo>> search(
            final String keyword);

    APIResponse<Void> setNewLeader(
            final String clanKey,
            final String userKey);

    APIResponse<List<ClanInfo>> top20();

    /**
     * This takes the same fields as create, with clanKey in place of tag, plus inviteOnly, but
     * returns only ClanInfo.
     */
    APIResponse<ClanInfo> update(
            final String clanKey,
            final String description,
            final byte foregroundSymbol,
            final byte backgroundSymbol,
            final int foregroundColor,
            final int backgroundColor,
            final boolean inviteOnly,
            final String sessionKey);

    APIResponse<Void> updateMember(
            final String clanKey,
            final String publicUserKey,
            final SocialEnums.ClanMemberRole role,
            final String sessionKey);

}
