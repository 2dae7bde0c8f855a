/*
 * Client side of the clan social service. Each method packs its arguments as strings into a
 * parameter map, sends them to a fixed "api/clan/..." path through ClientAPIProxy.callSocialAPI,
 * and wraps the returned Reader in an anonymous ClientAPIResponse. That response's parseBody turns
 * the JSON into ClanInfo, ClanMemberInfo, ClanWithMemberInfo or lists of them, or returns null for
 * Void calls. Three private helpers (parseClanInfo, parseClanMemberInfo and
 * parseClanWithMemberInfo) hold the shared field mapping, while the three list endpoints and
 * getInfo map their fields inline. Many calls add a sessionKey parameter; clearPoints and
 * addPoints instead send a timestamp and a signature built from their other arguments.
 */
package fabrica.social.client.impl;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.social.api.ClanAPI;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.DateTimeUtils;
import fabrica.utils.SocialUtils;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no fields; every call builds its own parameter map and its own response object.
 */
public class ClientClanAPIImpl implements ClanAPI {
    /**
     * Fetches the top-20 clan list with a GET and no parameters, so an empty map is passed to
     * callSocialAPI.
     */
    @Override
    public APIResponse<List<ClanInfo>> top20() {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/top20", params, ClientAPIProxy.HttpMethod.GET);

        // callSocialAPI has already been called when this object is built; the anonymous subclass
        // only decides how the JSON in the Reader is mapped to the result type.
        return new ClientAPIResponse<List<ClanInfo>>(reader) {
            @Override
            public List<ClanInfo> parseBody(JsonValue json) {
                // The body is iterated as a JSON array, giving one ClanInfo per element in the
                // order received; an empty array yields an empty list.
                List<ClanInfo> clanInfoList = new ArrayList<ClanInfo>();
                JsonValue.JsonIterator clansIterator = json.iterator();

                for (JsonValue clanInfoJson : clansIterator) {
                    ClanInfo clanInfo = new ClanInfo();
                    // id arrives as a string and is parsed with Short.valueOf, so a non-numeric id
                    // or one outside -32768..32767 (for example "40000") throws
                    // NumberFormatException. getInfo and parseClanInfo parse the same field with
                    // Integer.valueOf.
                    clanInfo.setId(Short.valueOf(clanInfoJson.getString("id")));
                    clanInfo.setTag(clanInfoJson.getString("tag"));
                    clanInfo.setDescription(clanInfoJson.getString("description"));
                    clanInfo.setForegroundSymbol(clanInfoJson.getByte("foregroundSymbol"));
                    clanInfo.setBackgroundSymbol(clanInfoJson.getByte("backgroundSymbol"));
                    clanInfo.setForegroundColor(clanInfoJson.getInt("foregroundColor"));
                    clanInfo.setBackgroundColor(clanInfoJson.getInt("backgroundColor"));
                    clanInfo.setPoints(clanInfoJson.getLong("points"));
                    clanInfo.setClanMemberCount(clanInfoJson.getInt("clanMemberCount"));
                    clanInfo.setClanKey(clanInfoJson.getString("clanKey"));
                    // rank is also read as a string and parsed, unlike parseClanInfo, which reads
                    // it with getInt. This mapping sets neither active nor inviteOnly, so they
                    // keep whatever value a new ClanInfo starts with.
                    clanInfo.setRank(Integer.valueOf(clanInfoJson.getString("rank")));

                    clanInfoList.add(clanInfo);
                }
                return clanInfoList;
            }
        };
    }

    /**
     * Same GET and field mapping as top20, sent to "api/clan/list", with one extra field, active,
     * read at the end of each entry.
     */
    @Override
    public APIResponse<List<ClanInfo>> list() {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/list", params, ClientAPIProxy.HttpMethod.GET);

        return new ClientAPIResponse<List<ClanInfo>>(reader) {
            @Override
            public List<ClanInfo> parseBody(JsonValue json) {
                List<ClanInfo> clanInfoList = new ArrayList<ClanInfo>();
                JsonValue.JsonIterator clansIterator = json.iterator();

                for (JsonValue clanInfoJson : clansIterator) {
                    ClanInfo clanInfo = new ClanInfo();
                    clanInfo.setId(Short.valueOf(clanInfoJson.getString("id")));
                    clanInfo.setTag(clanInfoJson.getString("tag"));
                    clanInfo.setDescription(clanInfoJson.getString("description"));
                    clanInfo.setForegroundSymbol(clanInfoJson.getByte("foregroundSymbol"));
                    clanInfo.setBackgroundSymbol(clanInfoJson.getByte("backgroundSymbol"));
                    clanInfo.setForegroundColor(clanInfoJson.getInt("foregroundColor"));
                    clanInfo.setBackgroundColor(clanInfoJson.getInt("backgroundColor"));
                    clanInfo.setPoints(clanInfoJson.getLong("points"));
                    clanInfo.setClanMemberCount(clanInfoJson.getInt("clanMemberCount"));
                    clanInfo.setClanKey(clanInfoJson.getString("clanKey"));
                    clanInfo.setRank(Integer.valueOf(clanInfoJson.getString("rank")));
                    // Only this list mapping reads active; top20 and search leave it unset.
                    clanInfo.setActive(clanInfoJson.getBoolean("active"));

                    clanInfoList.add(clanInfo);
                }
                return clanInfoList;
            }
        };
    }

    /**
     * Searches clans by keyword, sent as a GET parameter; the response mapping matches top20 field
     * for field.
     */
    @Override
    public APIResponse<List<ClanInfo>> search(String keyword) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        // The keyword is stored as given; HashMap also accepts null as the value, and nothing is
        // trimmed or checked here.
        params.put("keyword", keyword);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/search", params, ClientAPIProxy.HttpMethod.GET);

        return new ClientAPIResponse<List<ClanInfo>>(reader) {
            @Override
            public List<ClanInfo> parseBody(JsonValue json) {
                List<ClanInfo> clanInfoList = new ArrayList<ClanInfo>();
                JsonValue.JsonIterator clansIterator = json.iterator();

                for (JsonValue clanInfoJson : clansIterator) {
                    ClanInfo clanInfo = new ClanInfo();
                    clanInfo.setId(Short.valueOf(clanInfoJson.getString("id")));
                    clanInfo.setTag(clanInfoJson.getString("tag"));
                    clanInfo.setDescription(clanInfoJson.getString("description"));
                    clanInfo.setForegroundSymbol(clanInfoJson.getByte("foregroundSymbol"));
                    clanInfo.setBackgroundSymbol(clanInfoJson.getByte("backgroundSymbol"));
                    clanInfo.setForegroundColor(clanInfoJson.getInt("foregroundColor"));
                    clanInfo.setBackgroundColor(clanInfoJson.getInt("backgroundColor"));
                    clanInfo.setPoints(clanInfoJson.getLong("points"));
                    clanInfo.setClanMemberCount(clanInfoJson.getInt("clanMemberCount"));
                    clanInfo.setClanKey(clanInfoJson.getString("clanKey"));
                    clanInfo.setRank(Integer.valueOf(clanInfoJson.getString("rank")));

                    clanInfoList.add(clanInfo);
                }
                return clanInfoList;
            }
        };
    }

    /**
     * Fetches one clan by numeric id with a POST that also carries the session key; the body is
     * read as a single JSON object, not an array.
     */
    @Override
    public APIResponse<ClanInfo> getInfo(int clanId, String sessionKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        // clanId is sent in decimal, so 42 becomes "42".
        params.put("clanId", Integer.toString(clanId));
        params.put("sessionKey", sessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/info", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<ClanInfo>(reader) {
            @Override
            public ClanInfo parseBody(JsonValue json) {
                ClanInfo clanInfo = new ClanInfo();
                // Parses id with Integer.valueOf, so ids above the Short range, which the list
                // mappings reject, are accepted here. This mapping sets no clanMemberCount, active
                // or inviteOnly.
                clanInfo.setId(Integer.valueOf(json.getString("id")));
                clanInfo.setTag(json.getString("tag"));
                clanInfo.setDescription(json.getString("description"));
                clanInfo.setForegroundSymbol(json.getByte("foregroundSymbol"));
                clanInfo.setBackgroundSymbol(json.getByte("backgroundSymbol"));
                clanInfo.setForegroundColor(json.getInt("foregroundColor"));
                clanInfo.setBackgroundColor(json.getInt("backgroundColor"));
                clanInfo.setPoints(json.getLong("points"));
                // clanKey is the parameter that update, listMembers, requestJoin and the member
                // calls send to name a clan, while this call looks the clan up by numeric id.
                clanInfo.setClanKey(json.getString("clanKey"));
                clanInfo.setRank(Integer.valueOf(json.getString("rank")));
                return clanInfo;
            }
        };
    }

    /**
     * Creates a clan from the given tag, description, symbols and colours; the body is a
     * clan-plus-role object read by parseClanWithMemberInfo.
     */
    @Override
    public APIResponse<ClanWithMemberInfo> create(String tag, String description, byte foregroundSymbol, byte backgroundSymbol, int foregroundColor, int backgroundColor, String sessionKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("tag", tag);
        params.put("description", description);
        // Symbols go out as signed decimal via Byte.toString, so a byte of -1 is sent as "-1", not
        // "255"; colours use Integer.toString in the same way.
        params.put("foregroundSymbol", Byte.toString(foregroundSymbol));
        params.put("backgroundSymbol", Byte.toString(backgroundSymbol));
        params.put("foregroundColor", Integer.toString(foregroundColor));
        params.put("backgroundColor", Integer.toString(backgroundColor));
        params.put("sessionKey", sessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/create", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<ClanWithMemberInfo>(reader) {
            @Override
            public ClanWithMemberInfo parseBody(JsonValue json) {
                ClanWithMemberInfo clanWithMemberInfo = parseClanWithMemberInfo(json);

                return clanWithMemberInfo;
            }
        };
    }

    /**
     * Updates the clan named by clanKey. Unlike create, it also sends inviteOnly and reads back a
     * bare clan object through parseClanInfo.
     */
    @Override
    public APIResponse<ClanInfo> update(String clanKey, String description, byte foregroundSymbol, byte backgroundSymbol, int foregroundColor, int backgroundColor, boolean inviteOnly, String sessionKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clanKey", clanKey);
        params.put("description", description);
        params.put("foregroundSymbol", Byte.toString(foregroundSymbol));
        params.put("backgroundSymbol", Byte.toString(backgroundSymbol));
        params.put("foregroundColor", Integer.toString(foregroundColor));
        params.put("backgroundColor", Integer.toString(backgroundColor));
        // Boolean.toString sends the literal text "true" or "false".
        params.put("inviteOnly", Boolean.toString(inviteOnly));
        params.put("sessionKey", sessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/update", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<ClanInfo>(reader) {
            @Override
            public ClanInfo parseBody(JsonValue json) {
                ClanInfo clanInfo = parseClanInfo(json);

                return clanInfo;
            }
        };
    }

    /**
     * Lists the members of one clan with a POST; the body is iterated as an array, and each
     * element goes through parseClanMemberInfo.
     */
    @Override
    public APIResponse<List<ClanMemberInfo>> listMembers(String clanKey, String sessionKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clanKey", clanKey);
        params.put("sessionKey", sessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/member/list", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<List<ClanMemberInfo>>(reader) {
            @Override
            public List<ClanMemberInfo> parseBody(JsonValue json) {
                List<ClanMemberInfo> clanMemberInfoList = new ArrayList<ClanMemberInfo>();
                // Exceptions from parseClanMemberInfo are not caught in this loop, so one
                // malformed element ends the whole parse rather than being skipped.
                JsonValue.JsonIterator clanMemberIterator = json.iterator();

                for (JsonValue clanMemberInfoJson : clanMemberIterator) {
                    ClanMemberInfo clanMemberInfo = parseClanMemberInfo(clanMemberInfoJson);
                    clanMemberInfoList.add(clanMemberInfo);
                }
                return clanMemberInfoList;
            }
        };
    }

    /**
     * Hands leadership to userKey; only clanKey and userKey are sent, with no session key.
     */
    @Override
    public APIResponse<Void> setNewLeader(String clanKey, String userKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clanKey", clanKey);
        params.put("userKey", userKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/newLeader", params, ClientAPIProxy.HttpMethod.POST);

        // parseBody returns null because Void has no value; the body's content is not read.
        return new ClientAPIResponse<Void>(reader) {
            @Override
            public Void parseBody(JsonValue json) {
                return null;
            }
        };
    }

    /**
     * Asks to join clanKey with a message, and reads back the clan and the caller's role in it
     * through parseClanWithMemberInfo.
     */
    @Override
    public APIResponse<ClanWithMemberInfo> requestJoin(String clanKey, String requestMessage, String sessionKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clanKey", clanKey);
        // The request text is sent under the parameter name "message".
        params.put("message", requestMessage);
        params.put("sessionKey", sessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/member/join", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<ClanWithMemberInfo>(reader) {
            @Override
            public ClanWithMemberInfo parseBody(JsonValue json) {
                ClanWithMemberInfo clanWithMemberInfo = parseClanWithMemberInfo(json);

                return clanWithMemberInfo;
            }
        };
    }

    /**
     * Invites another user: the inviter is identified by currentUserSessionKey and the invitee by
     * publicUserKeyToInvite.
     */
    @Override
    public APIResponse<Void> inviteUser(String clanKey, String currentUserSessionKey, String publicUserKeyToInvite) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clanKey", clanKey);
        // The invitee's key goes out as "publicUserKey" and the inviter's session as "sessionKey",
        // in a different argument order from the method signature.
        params.put("publicUserKey", publicUserKeyToInvite);
        params.put("sessionKey", currentUserSessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/member/invite", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<Void>(reader) {
            @Override
            public Void parseBody(JsonValue json) {
                return null;
            }
        };
    }

    /**
     * Changes the role of member publicUserKey in clanKey, on behalf of the session given.
     */
    @Override
    public APIResponse<Void> updateMember(String clanKey, String publicUserKey, SocialEnums.ClanMemberRole role, String sessionKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clanKey", clanKey);
        params.put("publicUserKey", publicUserKey);
        // role.toString() gives the enum constant's name unless ClanMemberRole overrides toString;
        // a null role throws NullPointerException here, before any request is made.
        params.put("role", role.toString());
        params.put("sessionKey", sessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/member/update", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<Void>(reader) {
            @Override
            public Void parseBody(JsonValue json) {
                return null;
            }
        };
    }

    /**
     * Removes member publicUserKey from the clan, with the caller identified by sessionKey.
     */
    @Override
    public APIResponse<Void> deleteMember(String clanKey, String publicUserKey, String sessionKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("clanKey", clanKey);
        params.put("publicUserKey", publicUserKey);
        params.put("sessionKey", sessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/member/delete", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<Void>(reader) {
            @Override
            public Void parseBody(JsonValue json) {
                return null;
            }
        };
    }

    /**
     * Sends a points reset for one game server, named by channel, id and port; instead of a
     * session key it carries a timestamp and a signature.
     */
    @Override
    public APIResponse<Void> clearPoints(String channelName, short gameServerId, int gameServerPort) {
        // The timestamp is taken once and reused for both the signature and the "timestamp"
        // parameter, so both refer to the same second.
        String timestamp = DateTimeUtils.getNumSecondsSinceEpochString();
        // The signed text is the three values joined with no separator: channel "eu", server 3 and
        // port 7777 give "eu37777". The parameters below send those same three values.
        String signature = SocialUtils.generateSignature(channelName + Short.toString(gameServerId) + Integer.toString(gameServerPort), timestamp);
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelName", channelName);
        params.put("gameServerId", Short.toString(gameServerId));
        params.put("gameServerPort", Integer.toString(gameServerPort));
        params.put("timestamp", timestamp);
        params.put("signature", signature);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/member/clearPoints", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<Void>(reader) {
            @Override
            public Void parseBody(JsonValue json) {
                return null;
            }
        };
    }

    /**
     * Like clearPoints, but it also sends clanPointsListJsonStr, a JSON text passed through
     * without being parsed here.
     */
    @Override
    public APIResponse<Void> addPoints(String channelName, short gameServerId, int gameServerPort, String clanPointsListJsonStr) {
        String timestamp = DateTimeUtils.getNumSecondsSinceEpochString();
        // The JSON string is appended last to the signed text, so any change to it, even in
        // whitespace, gives generateSignature a different input.
        String signature = SocialUtils.generateSignature(channelName + Short.toString(gameServerId) + Integer.toString(gameServerPort) + clanPointsListJsonStr, timestamp);
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelName", channelName);
        params.put("gameServerId", Short.toString(gameServerId));
        params.put("gameServerPort", Integer.toString(gameServerPort));
        params.put("clanPointsListJsonStr", clanPointsListJsonStr);
        params.put("timestamp", timestamp);
        params.put("signature", signature);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/member/addPoints", params, ClientAPIProxy.HttpMethod.POST);

        return new ClientAPIResponse<Void>(reader) {
            @Override
            public Void parseBody(JsonValue json) {
                return null;
            }
        };
    }

    /**
     * Returns the caller's own clan and role, found from the session key alone with a GET.
     */
    @Override
    public APIResponse<ClanWithMemberInfo> getClanWithMemberInfo(String sessionKey) {
        // api parameter in hashmap
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sessionKey", sessionKey);

        // call api using proxy
        Reader reader = ClientAPIProxy.callSocialAPI("api/clan/member/info", params, ClientAPIProxy.HttpMethod.GET);

        return new ClientAPIResponse<ClanWithMemberInfo>(reader) {
            @Override
            public ClanWithMemberInfo parseBody(JsonValue json) {
                ClanWithMemberInfo clanWithMemberInfo = parseClanWithMemberInfo(json);

                return clanWithMemberInfo;
            }
        };
    }

    /**
     * Maps one member object. Role, character DNA id, hair style and rank arrive as strings and
     * are converted here, while lastAccessTime is read as a number.
     */
    private ClanMemberInfo parseClanMemberInfo(JsonValue clanMemberInfoJson) {
        String clanMemberRoleTag = clanMemberInfoJson.getString("clanMemberRole");
        // The role tag is translated by SocialEnums.convertFromClanMemberRoleTag, not by the
        // enum's valueOf as in ClientGameSessionAPIImpl.
        SocialEnums.ClanMemberRole clanMemberRole = SocialEnums.convertFromClanMemberRoleTag(clanMemberRoleTag);
        // Short.valueOf and Byte.valueOf throw NumberFormatException on text that is not a number
        // in range; rank here must fit a byte (-128..127), so "200" fails.
        short dnaId = Short.valueOf(clanMemberInfoJson.getString("characterDnaId"));
        byte hairStyle = Byte.valueOf(clanMemberInfoJson.getString("characterHairStyle"));
        byte rank = Byte.valueOf(clanMemberInfoJson.getString("rank"));
        String username = clanMemberInfoJson.getString("username");
        String clanKey = clanMemberInfoJson.getString("clanKey");
        String publicUserKey = clanMemberInfoJson.getString("publicUserKey");

        ClanMemberInfo clanMemberInfo = new ClanMemberInfo();
        clanMemberInfo.setClanMemberRole(clanMemberRole);
        clanMemberInfo.setCharacterDnaId(dnaId);
        clanMemberInfo.setCharacterHairStyle(hairStyle);
        clanMemberInfo.setRank(rank);
        clanMemberInfo.setUsername(username);
        clanMemberInfo.setClanKey(clanKey);
        clanMemberInfo.setPublicUserKey(publicUserKey);
        // lastAccessTime is read with getLong and stored without any unit conversion.
        clanMemberInfo.setLastAccessTime(clanMemberInfoJson.getLong("lastAccessTime"));

        return clanMemberInfo;
    }

    /**
     * Reads a wrapper with a nested "clanInfo" object and a top-level "clanMemberRole" tag, such
     * as {"clanInfo":{...},"clanMemberRole":"..."}; create, requestJoin and getClanWithMemberInfo
     * all use it.
     */
    private ClanWithMemberInfo parseClanWithMemberInfo(JsonValue json) {
        // json.get returns null when "clanInfo" is absent, and parseClanInfo would then throw
        // NullPointerException on its first getString call.
        JsonValue clanInfoJson = json.get("clanInfo");
        ClanInfo clanInfo = parseClanInfo(clanInfoJson);

        String clanMemberRoleTag = json.getString("clanMemberRole");
        SocialEnums.ClanMemberRole clanMemberRole = SocialEnums.convertFromClanMemberRoleTag(clanMemberRoleTag);

        ClanWithMemberInfo clanWithMemberInfo = new ClanWithMemberInfo();
        clanWithMemberInfo.setClanInfo(clanInfo);
        clanWithMemberInfo.setClanMemberRole(clanMemberRole);
        return clanWithMemberInfo;
    }

    /**
     * Shared mapping for a full clan object, used by update and parseClanWithMemberInfo; it reads
     * inviteOnly but not clanMemberCount or active.
     */
    private ClanInfo parseClanInfo(JsonValue clanInfoJson) {
        ClanInfo clanInfo = new ClanInfo();
        clanInfo.setClanKey(clanInfoJson.getString("clanKey"));
        clanInfo.setId(Integer.valueOf(clanInfoJson.getString("id")));
        clanInfo.setTag(clanInfoJson.getString("tag"));
        clanInfo.setDescription(clanInfoJson.getString("description"));
        clanInfo.setForegroundSymbol(clanInfoJson.getByte("foregroundSymbol"));
        clanInfo.setBackgroundSymbol(clanInfoJson.getByte("backgroundSymbol"));
        clanInfo.setForegroundColor(clanInfoJson.getInt("foregroundColor"));
        clanInfo.setBackgroundColor(clanInfoJson.getInt("backgroundColor"));
        clanInfo.setPoints(clanInfoJson.getLong("points"));
        // rank is read with getInt here, whereas the list mappings and getInfo parse it from a
        // string.
        clanInfo.setRank(clanInfoJson.getInt("rank"));
        clanInfo.setInviteOnly(clanInfoJson.getBoolean("inviteOnly"));
        return clanInfo;
    }

}
