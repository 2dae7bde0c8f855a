/*
 * Implements the client side of the user social API. Each method packs its arguments into a string
 * map and calls callSocialAPI with a server path and HTTP method. It then wraps the returned
 * Reader in an anonymous ClientAPIResponse whose parseBody turns the JSON body into a typed
 * result. Methods with nothing to read back parse to null as Void. handshake and
 * connectToSnsAccount read a sessionKey from their responses, and most other methods take one as a
 * parameter. Only getUserKeyAndRelation adds a timestamp and signature, and only the two lookup
 * methods use GET.
 */
package fabrica.social.client.impl;

import static fabrica.api.client.ClientAPIProxy.callSocialAPI;
import static fabrica.social.constants.SocialEnums.convertFromSnsSiteTag;

import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter.OutputType;

import fabrica.api.client.ClientAPIProxy.HttpMethod;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.social.api.UserAPI;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ConnectToSnsAccountResponseBody;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.social.api.response.body.GetUserKeyAndRelationshipResponseBody;
import fabrica.social.api.response.body.HandshakeResponseBody;
import fabrica.social.api.response.body.SignInResponseBody;
import fabrica.social.api.response.body.UpdateUsernameResponseBody;
import fabrica.social.constants.SocialEnums;
import fabrica.social.constants.SocialEnums.ClanMemberRole;
import fabrica.social.constants.SocialEnums.OSPlatform;
import fabrica.social.constants.SocialEnums.SocialNetworkSite;
import fabrica.social.constants.SocialEnums.UserRelationship;
import fabrica.social.constants.SocialEnums.UserRole;
import fabrica.utils.DateTimeUtils;
import fabrica.utils.SocialUtils;

import java.io.Reader;
import java.util.HashMap;

/**
 * Has no fields, so one instance holds no state between calls and every request is built only from
 * its arguments.
 */
public class ClientUserAPIImpl implements UserAPI {

	/**
	 * Sends platform, device, language and the current session key, then reads back identity,
	 * session and static-file-server values plus an optional connected channel.
	 */
	@Override
	public APIResponse<HandshakeResponseBody> handshake(OSPlatform osPlatform, String deviceKey, String languageCode, String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		// osPlatform is dereferenced here, so a null platform throws NullPointerException before
		// any request is sent.
		params.put("osPlatform", osPlatform.toString());
		params.put("deviceKey", deviceKey);
		params.put("languageCode", languageCode);
		params.put("sessionKey", sessionKey);
		// The network call happens here, before the response object exists; the anonymous subclass
		// only receives the Reader it produced.
		Reader reader = callSocialAPI("api/user/handshake", params, HttpMethod.POST);
		
		return new ClientAPIResponse<HandshakeResponseBody>(reader) {
			@Override
			public HandshakeResponseBody parseBody(JsonValue json) {
				HandshakeResponseBody responseBody = new HandshakeResponseBody();  
				responseBody.setSessionKey( json.getString("sessionKey") );
				responseBody.setUsername( json.getString("username") );
				responseBody.setUserKey( json.getString("userKey") );
				responseBody.setPublicUserKey( json.getString("publicUserKey") );
				// The response holds a site tag string, which convertFromSnsSiteTag maps to a
				// SocialNetworkSite.
				responseBody.setSnsSite(convertFromSnsSiteTag( json.getString("snsSite") ));
				responseBody.setSnsUserKey( json.getString("snsUserKey") );
				// sessionId is read as a number with getLong, unlike the string keys around it.
				responseBody.setSessionId( json.getLong("sessionId") );
				responseBody.setStaticFileServerKey( json.getString("staticFileServerKey") );
				// Defaults to false, so a response without the flag is treated as having no
				// connected channel and channelInfo is never read.
				boolean hasConnectedChannel = json.getBoolean("hasConnectedChannel", false);
				responseBody.setHasConnectedChannel(hasConnectedChannel);
				
				// Starts as null and is set explicitly either way, so callers see a null
				// ChannelInfo whenever hasConnectedChannel is false.
				ChannelInfo channelInfo = null; 
				if (hasConnectedChannel) {
					JsonValue channelInfoJson = json.get("channelInfo");
					// The nested object is written back to JSON text because ChannelInfo is filled
					// from a string through loadFromString rather than from a JsonValue.
					String channelInfoJsonStr = channelInfoJson.prettyPrint(OutputType.json, 0);
	
					channelInfo = new ChannelInfo();
					channelInfo.loadFromString(channelInfoJsonStr);
				}
				responseBody.setChannelInfo(channelInfo);
				
				return responseBody;
			}
		};
	}


	/**
	 * Asks the server to sign the session into a channel, identified by game server id, port,
	 * channel name and the owner's public key, and reads the user's profile back.
	 */
	@Override
	public APIResponse<SignInResponseBody> signIn(short gameServerId, int gameServerPort, String channelName, String channelOwnerPublicUserKey, String sessionKey) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameServerId", Short.toString(gameServerId));
		params.put("gameServerPort", Integer.toString(gameServerPort));
		params.put("channelName", channelName);
		// The owner's key travels under the field name publicUserKey; updateConnectedChannel uses
		// the same name, while signOut uses channelOwnerPublicUserKey.
		params.put("publicUserKey", channelOwnerPublicUserKey);
		params.put("sessionKey", sessionKey);
		Reader reader = callSocialAPI("api/user/signIn", params, HttpMethod.POST);
		
		
		return new ClientAPIResponse<SignInResponseBody>(reader) {
			@Override
			public SignInResponseBody parseBody(JsonValue json) {
				SignInResponseBody responseBody = new SignInResponseBody();  
				String username = json.getString("username");
				String userKey = json.getString("userKey");
				String publicUserKey = json.getString("publicUserKey");
				UserRole userRole = SocialEnums.convertFromUserRoleTag( json.getString("role") );
				// clanId is read as a string and parsed, e.g. "42" becomes 42; text that is not an
				// integer makes Integer.valueOf throw NumberFormatException during parsing.
				int clanId = Integer.valueOf( json.getString("clanId") );
				ClanMemberRole clanMemberRole = SocialEnums.convertFromClanMemberRoleTag( json.getString("clanMemberRole") );
				SocialNetworkSite snsSite = SocialEnums.convertFromSnsSiteTag( json.getString("snsSite") );
				// The user data stays Base64 text here; it is stored on the body without decoding.
				String userDataBase64 = json.getString("userDataBase64");

				responseBody.setUsername(username);
				responseBody.setUserKey(userKey);
				responseBody.setPublicUserKey(publicUserKey);
				responseBody.setRole(userRole);
				responseBody.setClanId(clanId);
				responseBody.setClanMemberRole(clanMemberRole);
				responseBody.setSnsSite(snsSite);
				responseBody.setUserDataBase64(userDataBase64);
				
				return responseBody;
			}
		};		
	}


	/**
	 * Sends the session, the destination channel key, the channel owner key and the user data;
	 * there is no body to parse, so the result carries only what the ClientAPIResponse wrapper
	 * reads.
	 */
	@Override
	public APIResponse<Void> signOut(String sessionKey, String destinationChannelKey, String channelOwnerUserKey, String userDataBase64) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", sessionKey);
		params.put("destinationChannelKey", destinationChannelKey);
		// The parameter is named channelOwnerUserKey but is sent under channelOwnerPublicUserKey.
		params.put("channelOwnerPublicUserKey", channelOwnerUserKey);
		params.put("userDataBase64", userDataBase64);
		Reader reader = callSocialAPI("api/user/signOut", params, HttpMethod.POST);
		
		
		return new ClientAPIResponse<Void>(reader) {
			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}
		};		
	}
	

	
	/**
	 * Links the session to a social network account using the site's user key and access token,
	 * and returns a session key together with channel information.
	 */
	@Override
	public APIResponse<ConnectToSnsAccountResponseBody> connectToSnsAccount(OSPlatform osPlatform, String deviceKey, SocialNetworkSite snsSite, String snsUserKey, String snsAccessToken, String sessionKey) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("osPlatform", osPlatform.toString());
		params.put("deviceKey", deviceKey);
		// The site is sent as the enum's toString value, while responses are mapped back from tags
		// through convertFromSnsSiteTag.
		params.put("snsSite", snsSite.toString());
		params.put("snsUserKey", snsUserKey);
		params.put("snsAccessToken", snsAccessToken);
		params.put("sessionKey", sessionKey);
		Reader reader = callSocialAPI("api/user/connectToSnsAccount", params, HttpMethod.POST);
		
		
		return new ClientAPIResponse<ConnectToSnsAccountResponseBody>(reader) {
			@Override
			public ConnectToSnsAccountResponseBody parseBody(JsonValue json) {
				// channelInfo is serialised and loaded before sessionKey is read, so a missing
				// channelInfo fails before any field is set.
				ConnectToSnsAccountResponseBody responseBody = new ConnectToSnsAccountResponseBody();  
				// Unlike handshake, this assumes "channelInfo" is always present. If it is absent,
				// json.get returns null and prettyPrint throws.
				String channelInfoJsonStr = json.get("channelInfo").prettyPrint(OutputType.json, 0);

				ChannelInfo channelInfo = new ChannelInfo();
				channelInfo.loadFromString(channelInfoJsonStr);

				// The session key from this response is the one to use afterwards.
				responseBody.setSessionKey( json.getString("sessionKey") );
				responseBody.setChannelInfo(channelInfo);
				
				return responseBody;
			}
		};		
	}

	/**
	 * Sends only the session key; the empty Void body leaves success to the wrapper.
	 */
	@Override
	public APIResponse<Void> disconnectFromSnsAccount(String sessionKey) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", sessionKey);
		Reader reader = callSocialAPI("api/user/disconnectFromSnsAccount", params, HttpMethod.POST);
		
		
		return new ClientAPIResponse<Void>(reader) {
			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}
		};
	}

	
	/**
	 * Takes the same five inputs as signIn and sends them under the same field names, but expects
	 * no body back.
	 */
	@Override
	public APIResponse<Void> updateConnectedChannel(short gameServerId, int gameServerPort, String channelName,
			String channelOwnerPublicUserKey, String sessionKey) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gameServerId", Short.toString(gameServerId));
		params.put("gameServerPort", Integer.toString(gameServerPort));
		params.put("channelName", channelName);
		params.put("publicUserKey", channelOwnerPublicUserKey);
		params.put("sessionKey", sessionKey);
		Reader reader = callSocialAPI("api/user/updateConnectedChannel", params, HttpMethod.POST);
		
		
		return new ClientAPIResponse<Void>(reader) {
			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}
		};		
	}

	
	/**
	 * Sends only the session key and parses no body.
	 */
	@Override
	public APIResponse<Void> unlockPersonalChannel(String sessionKey) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", sessionKey);
		Reader reader = callSocialAPI("api/user/unlockPersonalChannel", params, HttpMethod.POST);
		
		
		return new ClientAPIResponse<Void>(reader) {
			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}
		};		
	}


	/**
	 * Each value is sent as decimal text; bytes are signed, so a rank of (byte) 200 is sent as
	 * "-56".
	 */
	@Override
	public APIResponse<Void> updateMetaData(short characterDnaId, byte characterHairStyle, byte rank, String sessionKey) {
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("characterDnaId", Short.toString(characterDnaId));
		params.put("characterHairStyle", Byte.toString(characterHairStyle));
		params.put("rank", Byte.toString(rank));
		params.put("sessionKey", sessionKey);
		Reader reader = callSocialAPI("api/user/updateMetaData", params, HttpMethod.POST);
		
		
		return new ClientAPIResponse<Void>(reader) {
			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}
		};		
	}


	@Override
	public APIResponse<UpdateUsernameResponseBody> updateUsername(String newUsername, String sessionKey) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("newUsername", newUsername);
		params.put("sessionKey", sessionKey);
		// The path is spelled updateUserName, which differs in case from the method name; the
		// string sent is what matters.
		Reader reader = callSocialAPI("api/user/updateUserName", params, HttpMethod.POST);
		
		
		return new ClientAPIResponse<UpdateUsernameResponseBody>(reader) {
			@Override
			public UpdateUsernameResponseBody parseBody(JsonValue json) {
				UpdateUsernameResponseBody responseBody = new UpdateUsernameResponseBody();  
				// Reads with getInt, so the field must be present and numeric.
				int numberOfChangesAllowed = json.getInt("numberOfChangesAllowed");

				responseBody.setNumberOfChangesAllowed(numberOfChangesAllowed);
				
				return responseBody;
			}
		};	
	}
	
	/**
	 * A GET lookup keyed only by username; no session key is sent.
	 */
	@Override
	public APIResponse<GetUserInfoResponseBody> getUserInfoByUsername(String username) {

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		Reader reader = callSocialAPI("api/user/getUserInfoByUsername", params, HttpMethod.GET);
		
		
		return new ClientAPIResponse<GetUserInfoResponseBody>(reader) {
			@Override
			public GetUserInfoResponseBody parseBody(JsonValue json) {
				GetUserInfoResponseBody responseBody = new GetUserInfoResponseBody();
				
				String userKey = json.getString("userKey");
				String publicUserKey = json.getString("publicUserKey");
				UserRole userRole = SocialEnums.convertFromUserRoleTag( json.getString("role") );
				// Parsed the same way as in signIn, so non-numeric clanId text throws
				// NumberFormatException.
				int clanId = Integer.valueOf( json.getString("clanId") );
				ClanMemberRole clanMemberRole = SocialEnums.convertFromClanMemberRoleTag( json.getString("clanMemberRole") );
				SocialNetworkSite snsSite = SocialEnums.convertFromSnsSiteTag( json.getString("snsSite") );

				responseBody.setUserKey(userKey);
				responseBody.setPublicUserKey(publicUserKey);
				responseBody.setRole(userRole);
				responseBody.setClanId(clanId);
				responseBody.setClanMemberRole(clanMemberRole);
				responseBody.setSnsSite(snsSite);
				
				return responseBody;
			}
		};	
	}
	

	/**
	 * The only method that signs its request: a timestamp and a signature are added to the public
	 * user key and the session key.
	 */
	@Override
	public APIResponse<GetUserKeyAndRelationshipResponseBody> getUserKeyAndRelation(String publicUserKey, String sessionKey) {
		
		// Seconds since the epoch as a string, computed once so the same value is both signed and
		// sent.
		String timestamp = DateTimeUtils.getNumSecondsSinceEpochString();
		// The signed input is publicUserKey and sessionKey joined with no separator, plus the
		// timestamp sent below.
		String signature = SocialUtils.generateSignature(publicUserKey+sessionKey, timestamp);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("publicUserKey", publicUserKey);
		params.put("sessionKey", sessionKey);
		params.put("timestamp", timestamp);
		params.put("signature", signature);
		Reader reader = callSocialAPI("api/user/getUserKeyAndRelation", params, HttpMethod.GET);


		return new ClientAPIResponse<GetUserKeyAndRelationshipResponseBody>(reader) {
			@Override
			public GetUserKeyAndRelationshipResponseBody parseBody(JsonValue json) {
				GetUserKeyAndRelationshipResponseBody responseBody = new GetUserKeyAndRelationshipResponseBody();

				String userKey = json.getString("userKey");
				String userRelationshipTag = json.getString("userRelationship");
				// The relationship arrives as a tag string and is mapped to a UserRelationship
				// before it is stored.
				UserRelationship userRelationship = SocialEnums.convertFromUserRelationshipTag(userRelationshipTag);
				
				responseBody.setUserKey(userKey);
				responseBody.setUserRelationship(userRelationship);
				return responseBody;
			}
		};
	}
	
}
