/*
 * Implements the mail calls of the social API by putting each method's arguments into a string map
 * of request parameters and sending it to a mail endpoint through ClientAPIProxy. Reads use GET
 * and changes use POST. Each call wraps the returned Reader in an anonymous ClientAPIResponse
 * whose parseBody maps the JSON body to the result type. Calls that return one mail share
 * parseMailInfo, and the two list calls share parseListMailResponseBody, which calls parseMailInfo
 * once per element. The class holds no fields, so calls do not depend on each other.
 */
package fabrica.social.client.impl;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.social.api.MailAPI;
import fabrica.social.api.response.body.ListMailChannelsResponseBody;
import fabrica.social.api.response.body.ListMailsResponseBody;
import fabrica.social.api.response.body.MailChannelInfo;
import fabrica.social.api.response.body.MailInfo;
import fabrica.social.constants.SocialEnums;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A concrete implementation of {@link MailAPI} that evokes a Social REST API
 */
public class ClientMailAPIImpl implements MailAPI {
	@Override
	public APIResponse<ListMailChannelsResponseBody> listMailChannels(String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sessionKey", sessionKey);
		// The request is issued before the response object is built; the Reader it returns is
		// handed to ClientAPIResponse, and parseBody below turns the JSON body into the typed
		// result.
		Reader reader = ClientAPIProxy.callSocialAPI("api/mail/listChannels", params, ClientAPIProxy.HttpMethod.GET);
		return new ClientAPIResponse<ListMailChannelsResponseBody>(reader) {
			@Override
			public ListMailChannelsResponseBody parseBody(JsonValue json) {
				ListMailChannelsResponseBody responseBody = new ListMailChannelsResponseBody();
				// In libGDX, getString without a default throws when the key is absent, so a body
				// without recipientKey fails to parse instead of giving null.
				responseBody.setRecipientKey(json.getString("recipientKey"));

				// get returns null for a missing key, so the iterator call below needs
				// channelInfoList to be present; an empty array gives a body with no channels.
				JsonValue mailChannelInfoListJson = json.get("channelInfoList");
				Iterator<JsonValue> iterator = mailChannelInfoListJson.iterator();
				while (iterator.hasNext()) {
					JsonValue mailChannelInfoJson = iterator.next();
					MailChannelInfo mailChannelInfo = new MailChannelInfo();
					// mailCategory and mailManagementRole are mapped from their wire tags by
					// SocialEnums converters, whereas parseMailInfo maps contentCategory with
					// valueOf.
					mailChannelInfo.mailCategory = SocialEnums.convertFromMailCategoryTag(mailChannelInfoJson.getString("mailCategory"));
					mailChannelInfo.channelName = mailChannelInfoJson.getString("channelName");
					mailChannelInfo.senderKey = mailChannelInfoJson.getString("senderKey");
					mailChannelInfo.recipientKey = mailChannelInfoJson.getString("recipientKey");
					mailChannelInfo.mailManagementRole = SocialEnums.convertFromMailManagementRoleTag(mailChannelInfoJson.getString("mailManagementRole"));
					// The count is optional: with no numUnreadMails child it is 0, and with
					// "numUnreadMails":"3" it parses to 3L; text that is not a number makes
					// Long.parseLong throw NumberFormatException.
					mailChannelInfo.numUnreadMails = mailChannelInfoJson.hasChild("numUnreadMails") ? Long.parseLong(mailChannelInfoJson.getString("numUnreadMails")) : 0;
					responseBody.addChannelInfo(mailChannelInfo);
				}

				return responseBody;
			}
		};
	}

	@Override
	public APIResponse<ListMailsResponseBody> listMailSubjects(SocialEnums.MailCategory mailCategory, String senderKey, int pageIndex, String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mailCategory", mailCategory.toString());
		params.put("senderKey", senderKey);
		// The page number travels as decimal text, so pageIndex 2 is sent as "2".
		params.put("pageIndex", Integer.toString(pageIndex));
		params.put("sessionKey", sessionKey);
		Reader reader = ClientAPIProxy.callSocialAPI("api/mail/listSubjects", params, ClientAPIProxy.HttpMethod.GET);
		return new ClientAPIResponse<ListMailsResponseBody>(reader) {
			@Override
			public ListMailsResponseBody parseBody(JsonValue json) {
				// The subject list and expandMail share one body shape, so both delegate to
				// parseListMailResponseBody.
				ListMailsResponseBody responseBody = parseListMailResponseBody(json);
				return responseBody;
			}
		};

	}

	@Override
	public APIResponse<MailInfo> composeMail(SocialEnums.MailCategory mailCategory,
											 SocialEnums.ContentCategory contentCategory, String mailContent,
											 String extraData, String recipientKey,
											 boolean isPublic, boolean isStickOnTop,
											 String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mailCategory", mailCategory.toString());
		params.put("contentCategory", contentCategory.toString());
		params.put("mailContent", mailContent);
		params.put("extraData", extraData);
		params.put("recipientKey", recipientKey);
		params.put("isPublic", Boolean.toString(isPublic));
		params.put("isStickOnTop", Boolean.toString(isStickOnTop));
		params.put("sessionKey", sessionKey);
		Reader reader = ClientAPIProxy.callSocialAPI("api/mail/compose", params, ClientAPIProxy.HttpMethod.POST);
		return new ClientAPIResponse<MailInfo>(reader) {
			@Override
			public MailInfo parseBody(JsonValue json) {
				MailInfo mailInfo = parseMailInfo(json);
				return mailInfo;
			}
		};
	}

	@Override
	public APIResponse<MailInfo> replyMail(String parentMailKey,
										   SocialEnums.ContentCategory contentCategory, String mailContent,
										   String extraData,
										   String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("parentMailKey", parentMailKey);
		params.put("contentCategory", contentCategory.toString());
		params.put("mailContent", mailContent);
		params.put("extraData", extraData);
		params.put("sessionKey", sessionKey);
		Reader reader = ClientAPIProxy.callSocialAPI("api/mail/reply", params, ClientAPIProxy.HttpMethod.POST);
		return new ClientAPIResponse<MailInfo>(reader) {
			@Override
			public MailInfo parseBody(JsonValue json) {
				// A reply comes back in the same single-mail shape as a newly composed mail, so
				// the shared parser is reused.
				MailInfo mailInfo = parseMailInfo(json);
				return mailInfo;
			}
		};
	}

	@Override
	public APIResponse<MailInfo> updateMail(String mailKey, boolean isPublic, boolean isStickOnTop, String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mailKey", mailKey);
		params.put("isPublic", Boolean.toString(isPublic));
		params.put("isStickOnTop", Boolean.toString(isStickOnTop));
		params.put("sessionKey", sessionKey);
		Reader reader = ClientAPIProxy.callSocialAPI("api/mail/update", params, ClientAPIProxy.HttpMethod.POST);
		return new ClientAPIResponse<MailInfo>(reader) {
			@Override
			public MailInfo parseBody(JsonValue json) {
				MailInfo mailInfo = parseMailInfo(json);
				return mailInfo;
			}
		};
	}

	@Override
	public APIResponse<MailInfo> reviseMail(String mailKey, String mailContent, boolean isDeleted, String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mailKey", mailKey);
		params.put("mailContent", mailContent);
		// Deletion is requested through the revise endpoint together with the new content, as the
		// flag's text "true" or "false".
		params.put("isDeleted", Boolean.toString(isDeleted));
		params.put("sessionKey", sessionKey);
		Reader reader = ClientAPIProxy.callSocialAPI("api/mail/revise", params, ClientAPIProxy.HttpMethod.POST);
		return new ClientAPIResponse<MailInfo>(reader) {
			@Override
			public MailInfo parseBody(JsonValue json) {
				MailInfo mailInfo = parseMailInfo(json);
				return mailInfo;
			}
		};
	}

	@Override
	public APIResponse<ListMailsResponseBody> expandMail(String mailKey, int pageIndex, String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		// mailKey selects the mail to expand, and pageIndex picks which page of its mails the
		// server returns.
		params.put("mailKey", mailKey);
		params.put("pageIndex", Integer.toString(pageIndex));
		params.put("sessionKey", sessionKey);
		Reader reader = ClientAPIProxy.callSocialAPI("api/mail/expand", params, ClientAPIProxy.HttpMethod.GET);
		return new ClientAPIResponse<ListMailsResponseBody>(reader) {
			@Override
			public ListMailsResponseBody parseBody(JsonValue json) {
				ListMailsResponseBody responseBody = parseListMailResponseBody(json);
				return responseBody;
			}
		};
	}

	@Override
	public APIResponse<Void> markMailsAsRead(String maxMailKey, String sessionKey) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("maxMailId", maxMailKey);
		params.put("sessionKey", sessionKey);
		Reader reader = ClientAPIProxy.callSocialAPI("api/mail/markAsRead", params, ClientAPIProxy.HttpMethod.POST);
		// The result type is Void, so parseBody ignores the body and returns null; callers learn
		// the outcome only from the response wrapper.
		return new ClientAPIResponse<Void>(reader) {
			@Override
			public Void parseBody(JsonValue json) {
				return null;
			}
		};
	}

	/**
	 * Builds one MailInfo from a mail's JSON object. Every key is read without a default, so each
	 * of the ten must be present; timestamp is read as a long and the three flags as booleans.
	 */
	MailInfo parseMailInfo(JsonValue mailInfoJson) {
		MailInfo mailInfo = new MailInfo();
		mailInfo.timestamp = mailInfoJson.getLong("timestamp");
		mailInfo.senderKey = mailInfoJson.getString("senderKey");
		mailInfo.senderUsername = mailInfoJson.getString("senderUsername");
		mailInfo.mailKey = mailInfoJson.getString("mailKey");
		mailInfo.isPublic = mailInfoJson.getBoolean("isPublic");
		mailInfo.isStickOnTop = mailInfoJson.getBoolean("isStickOnTop");
		mailInfo.mailContent = mailInfoJson.getString("mailContent");
		mailInfo.unread = mailInfoJson.getBoolean("unread");
		// valueOf needs the exact constant name, and any other text throws
		// IllegalArgumentException.
		mailInfo.contentCategory = SocialEnums.ContentCategory.valueOf(mailInfoJson.getString("contentCategory"));
		mailInfo.extraData = mailInfoJson.getString("extraData");
		return mailInfo;
	}

	/**
	 * Collects the parsed mails into a new list in array order and hands it to the body in a
	 * single addMailInfoList call. An empty mailInfoList gives an empty list, while a missing one
	 * leaves iterator() to be called on null.
	 */
	ListMailsResponseBody parseListMailResponseBody(JsonValue json) {
		ListMailsResponseBody responseBody = new ListMailsResponseBody();
		JsonValue mailInfoListJson = json.get("mailInfoList");
		List<MailInfo> mailInfoList = new ArrayList<MailInfo>();
		Iterator<JsonValue> iterator = mailInfoListJson.iterator();
		while (iterator.hasNext()) {
			JsonValue mailInfoJson = iterator.next();
			MailInfo mailInfo = parseMailInfo(mailInfoJson);
			mailInfoList.add(mailInfo);
		}
		responseBody.addMailInfoList(mailInfoList);
		return responseBody;
	}
}
