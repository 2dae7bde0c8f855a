package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.constants.SocialEnums;

import java.util.List;

/**
 * Clan ids are short in addPoints and clearPoints but int in getInfo, so ids beyond the short
 * range only fit getInfo.
 */
public interface ClanAPI {

    APIResponse<Void> addPoints(
            final String auth,
            final short clanId,
            final int points,
            final String category);

    /**
     * categories is an int here, unlike the string category that addPoints takes.
     */
    APIResponse<Void> clearPoints(
            final String auth,
            final short clanId,
            final int categories);

    /**
     * city and logoId are bytes, limited to -128..127. create returns the clan together with its
     * members.
     */
    APIResponse<ClanWithMemberInfo> create(
            final String auth,
            final String name,
            final byte city,
            final byte logoId,
            final int primaryColor,
            final int secondaryColor,
            final String description);

    APIResponse<Void> deleteMember(
            final String auth,
            final String username,
            final String clanKey);

    APIResponse<ClanWithMemberInfo> getClanWithMemberInfo(
            final String auth);

    /**
     * auth comes second here, after the id, unlike the other calls.
     */
    APIResponse<ClanInfo> getInfo(
            final int clanId,
            final String auth);

    APIResponse<Void> inviteUser(
            final String auth,
            final String username,
            final String clanKey);

    /**
     * list, search and top20 take no auth.
     */
    APIResponse<List<ClanInfo>> list();

    APIResponse<List<ClanMemberInfo>> listMembers(
            final String auth,
            final String clanKey);

    /**
     * Both auth and a username are sent.
     */
    APIResponse<ClanWithMemberInfo> requestJoin(
            final String auth,
            final String clanKey,
            final String username);

    APIResponse<List<ClanInfo>> search(
            final String clanName);

    APIResponse<Void> setNewLeader(
            final String auth,
            final String clanKey);

    APIResponse<List<ClanInfo>> top20();

    /**
     * This takes the same fields as create plus recruiting, but returns only ClanInfo.
     */
    APIResponse<ClanInfo> update(
            final String auth,
            final String name,
            final byte city,
            final byte logoId,
            final int primaryColor,
            final int secondaryColor,
            final boolean recruiting,
            final String description);

    APIResponse<Void> updateMember(
            final String auth,
            final String username,
            final SocialEnums.ClanMemberRole clanRole,
            final String clanKey);

}
