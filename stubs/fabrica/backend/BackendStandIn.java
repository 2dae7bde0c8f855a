/*
 * Runs one local HTTP server that answers the social, credit and static-file endpoints from
 * memory. serve strips the leading slash, sends download/ paths to the file store and every other
 * path through call. call reads the form fields through Params and hands them to the mockup social
 * API or to the Credits and StaticFiles classes here. reply then writes the APIResponse as a JSON
 * envelope, with one writer method per body type. All data sits in maps and is lost when the
 * process stops.
 */
package fabrica.backend;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import fabrica.api.response.APIResponse;
import fabrica.api.type.DirectionType;
import fabrica.cloudstorage.api.StaticFileAPI;
import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.credit.api.CreditBalanceAPI;
import fabrica.credit.api.response.body.QueryCreditResponseBody;
import fabrica.credit.api.response.body.QueryCreditTotalResponseBody;
import fabrica.credit.api.response.body.SynchronizeCreditBatchResponseBody;
import fabrica.credit.api.response.body.UserCreditBalance;
import fabrica.mockup.api.MockupAPIError;
import fabrica.mockup.api.MockupAPIResponse;
import fabrica.mockup.api.MockupSocialAPI;
import fabrica.mockup.api.MockupUserAPI;
import fabrica.social.api.SocialAPI;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.api.response.body.ConnectToSnsAccountResponseBody;
import fabrica.social.api.response.body.GetUserInfoResponseBody;
import fabrica.social.api.response.body.GetUserKeyAndRelationshipResponseBody;
import fabrica.social.api.response.body.HandshakeResponseBody;
import fabrica.social.api.response.body.ListChannelResponseBody;
import fabrica.social.api.response.body.ListMailChannelsResponseBody;
import fabrica.social.api.response.body.ListMailsResponseBody;
import fabrica.social.api.response.body.MailChannelInfo;
import fabrica.social.api.response.body.MailInfo;
import fabrica.social.api.response.body.SignInResponseBody;
import fabrica.social.api.response.body.SnsAccountAssociationCheckResponseBody;
import fabrica.social.api.response.body.UpdateUsernameResponseBody;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in for the social, credit and static-file servers that the HTTP clients (ClientSocialAPI,
 * the credit clients and ClientCloudStorageAPI, through ClientAPIProxy) call; those servers are not
 * part of the project. The social paths hand their parameters to the in-tree mockup (MockupSocialAPI
 * over MockupDB); credits and files are kept here (Credits, StaticFiles). Each answer is an
 * APIResponse in the envelope that ClientAPIResponse reads, so every process pointed at one stand-in
 * shares one state, in memory until the stand-in stops. Billing always answers unpaid. One port
 * serves all three hosts.
 * Usage: BackendStandIn [port] (default 7083; 0 picks a free port), listening on 127.0.0.1.
 */
public class BackendStandIn extends NanoHTTPD {

	private final SocialAPI social = new MockupSocialAPI();
	private final CreditBalanceAPI credit = new Credits();
	private final StaticFileAPI staticFiles = new StaticFiles();

	public BackendStandIn(int port) {
		super("127.0.0.1", port);
	}

	public static void main(String[] args) throws IOException {
		// Without an argument the port is 7083; a non-numeric argument throws
		// NumberFormatException before anything listens. Passing false as NanoHTTPD's daemon flag
		// keeps the listener thread alive after main returns.
		BackendStandIn standIn = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 7083);
		standIn.start(SOCKET_READ_TIMEOUT, false);
		// getListeningPort gives the port actually bound, which differs from the argument when 0
		// was passed.
		System.out.println("Backend stand-in on http://localhost:" + standIn.getListeningPort() + "/");
	}

	/**
	 * One request at a time: the mockup (static), the credits and the files keep their data in plain maps.
	 */
	@Override
	public synchronized Response serve(String uri, Method method, Map<String, String> headers, Map<String, String> parms, Map<String, String> files) {
		String path = uri.substring(1);
		try {
			if (path.startsWith("download/")) {
				String[] parts = path.split("/");
				// For "download/IMAGE/k1" the split gives ["download", "IMAGE", "k1"]. A path with
				// no key part throws ArrayIndexOutOfBoundsException, and an unknown media type
				// throws IllegalArgumentException; serve answers both with 500.
				return download(SocialEnums.MediaType.valueOf(parts[1]), parts[2]);
			}
			String body = call(path, new Params(parms), files);
			return body == null ? newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Unknown path: " + path)
					: newFixedLengthResponse(Response.Status.OK, "application/json", body);
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
		}
	}

	private String call(String path, Params p, Map<String, String> files) throws IOException {
		// Any path under this prefix is matched, whatever SKU follows it, and every one gets an
		// error envelope with a null body.
		if (path.startsWith("api/billing/consume/")) {
			return reply(new MockupAPIError<Void>(0, "Unpaid: no billing service is connected"), null);
		}
		switch (path) {
		// user
		case "api/user/handshake":
			return reply(social.userAPI().handshake(p.osPlatform("osPlatform"), p.get("deviceKey"), p.get("languageCode"), p.get("sessionKey")), BackendStandIn::handshake);
		case "api/user/signIn":
			return reply(social.userAPI().signIn(p.getShort("gameServerId"), p.getInt("gameServerPort"), p.get("channelName"), p.get("publicUserKey"), p.get("sessionKey")), BackendStandIn::signIn);
		case "api/user/signOut":
			return reply(social.userAPI().signOut(p.get("sessionKey"), p.get("destinationChannelKey"), p.get("channelOwnerPublicUserKey"), p.get("userDataBase64")), null);
		case "api/user/connectToSnsAccount":
			return reply(social.userAPI().connectToSnsAccount(p.osPlatform("osPlatform"), p.get("deviceKey"), SocialEnums.SocialNetworkSite.valueOf(p.get("snsSite")), p.get("snsUserKey"), p.get("snsAccessToken"), p.get("sessionKey")), BackendStandIn::connectToSnsAccount);
		case "api/user/disconnectFromSnsAccount":
			return reply(social.userAPI().disconnectFromSnsAccount(p.get("sessionKey")), null);
		case "api/user/updateConnectedChannel":
			return reply(social.userAPI().updateConnectedChannel(p.getShort("gameServerId"), p.getInt("gameServerPort"), p.get("channelName"), p.get("publicUserKey"), p.get("sessionKey")), null);
		case "api/user/unlockPersonalChannel":
			return reply(social.userAPI().unlockPersonalChannel(p.get("sessionKey")), null);
		case "api/user/updateMetaData":
			return reply(social.userAPI().updateMetaData(p.getShort("characterDnaId"), Byte.parseByte(p.get("characterHairStyle")), Byte.parseByte(p.get("rank")), p.get("sessionKey")), null);
		case "api/user/updateUserName":
			return reply(social.userAPI().updateUsername(p.get("newUsername"), p.get("sessionKey")), BackendStandIn::updateUsername);
		case "api/user/getUserInfoByUsername":
			return reply(social.userAPI().getUserInfoByUsername(p.get("username")), BackendStandIn::userInfo);
		case "api/user/getUserKeyAndRelation":
			return reply(social.userAPI().getUserKeyAndRelation(p.get("publicUserKey"), p.get("sessionKey")), BackendStandIn::userKeyAndRelation);
		case "api/user/ban":
			return reply(social.adminAPI().banUser(p.get("userKey"), p.get("adminSessionKey"), p.get("banDue")), null);
		case "api/user/unban":
			return reply(social.adminAPI().unbanUser(p.get("userKey"), p.get("adminSessionKey")), null);
		case "api/admin/forceUpdateUserName":
			return reply(social.adminAPI().forceUpdateUsername(p.get("username"), p.get("newUsername"), p.get("adminSessionKey")), null);
		case "api/session/getUserInfo":
			return reply(social.gameSessionAPI().getUserInfo(p.get("sessionKey")), BackendStandIn::userInfo);
		case "api/sns/checkSnsAccountAssociation":
			return reply(social.snsAPI().checkSnsAccountAssociation(SocialEnums.SocialNetworkSite.valueOf(p.get("snsSite")), p.get("snsUserKey"), p.get("sessionKey")), BackendStandIn::snsAssociation);
		case "api/messaging/registerCloudMessagingId":
			return reply(social.messagingAPI().registerCloudMessagingId(p.osPlatform("osPlatform"), p.get("deviceKey"), p.get("cloudMessagingId"), p.get("sessionKey")), null);
		case "api/messaging/sendCloudMessage":
			return reply(social.messagingAPI().sendCloudMessage(p.osPlatform("osPlatform"), p.get("userKeyList"), SocialEnums.MessageType.valueOf(p.get("type")), p.get("title"), p.get("message"), p.get("timestamp"), p.get("signature")), null);
		// channel
		case "api/channel/list/all":
			return reply(social.channelAPI().listChannels(p.get("sessionKey")), BackendStandIn::channels);
		case "api/channel/update":
			return reply(social.channelAPI().updateChannel(p.get("channelName"), p.get("channelAddress"), SocialEnums.GameMode.valueOf(p.get("gameMode")),
					SocialEnums.ChannelCategory.valueOf(p.get("channelCategory")), p.get("mapName"), p.getBoolean("isLandingChannel"), p.getInt("minRank"),
					p.getInt("coordinateX"), p.getInt("coordinateY"), p.get("neighboringChannelsStr"), p.getInt("channelOrder"), p.getInt("onlinePlayerCount"),
					p.getInt("maxPlayerCount"), p.getInt("gameServerPort"), p.get("gameServerName"), p.getShort("gameServerId"), p.get("version")), BackendStandIn::channels);
		// clan
		case "api/clan/list":
			return reply(social.clanAPI().list(), BackendStandIn::clans);
		case "api/clan/top20":
			return reply(social.clanAPI().top20(), BackendStandIn::clans);
		case "api/clan/search":
			return reply(social.clanAPI().search(p.get("keyword")), BackendStandIn::clans);
		case "api/clan/info":
			return reply(social.clanAPI().getInfo(p.getInt("clanId"), p.get("sessionKey")), BackendStandIn::clan);
		case "api/clan/create":
			return reply(social.clanAPI().create(p.get("tag"), p.get("description"), Byte.parseByte(p.get("foregroundSymbol")), Byte.parseByte(p.get("backgroundSymbol")),
					p.getInt("foregroundColor"), p.getInt("backgroundColor"), p.get("sessionKey")), BackendStandIn::clanWithMember);
		case "api/clan/update":
			return reply(social.clanAPI().update(p.get("clanKey"), p.get("description"), Byte.parseByte(p.get("foregroundSymbol")), Byte.parseByte(p.get("backgroundSymbol")),
					p.getInt("foregroundColor"), p.getInt("backgroundColor"), p.getBoolean("inviteOnly"), p.get("sessionKey")), BackendStandIn::clan);
		case "api/clan/newLeader":
			return reply(social.clanAPI().setNewLeader(p.get("clanKey"), p.get("userKey")), null);
		case "api/clan/member/list":
			return reply(social.clanAPI().listMembers(p.get("clanKey"), p.get("sessionKey")), BackendStandIn::members);
		case "api/clan/member/join":
			return reply(social.clanAPI().requestJoin(p.get("clanKey"), p.get("message"), p.get("sessionKey")), BackendStandIn::clanWithMember);
		case "api/clan/member/invite":
			return reply(social.clanAPI().inviteUser(p.get("clanKey"), p.get("sessionKey"), p.get("publicUserKey")), null);
		case "api/clan/member/update":
			return reply(social.clanAPI().updateMember(p.get("clanKey"), p.get("publicUserKey"), SocialEnums.ClanMemberRole.valueOf(p.get("role")), p.get("sessionKey")), null);
		case "api/clan/member/delete":
			return reply(social.clanAPI().deleteMember(p.get("clanKey"), p.get("publicUserKey"), p.get("sessionKey")), null);
		case "api/clan/member/info":
			return reply(social.clanAPI().getClanWithMemberInfo(p.get("sessionKey")), BackendStandIn::clanWithMember);
		case "api/clan/member/addPoints":
			return reply(social.clanAPI().addPoints(p.get("channelName"), p.getShort("gameServerId"), p.getInt("gameServerPort"), p.get("clanPointsListJsonStr")), null);
		case "api/clan/member/clearPoints":
			return reply(social.clanAPI().clearPoints(p.get("channelName"), p.getShort("gameServerId"), p.getInt("gameServerPort")), null);
		// mail
		case "api/mail/listChannels":
			return reply(social.mailAPI().listMailChannels(p.get("sessionKey")), BackendStandIn::mailChannels);
		case "api/mail/listSubjects":
			return reply(social.mailAPI().listMailSubjects(SocialEnums.MailCategory.valueOf(p.get("mailCategory")), p.get("senderKey"), p.getInt("pageIndex"), p.get("sessionKey")), BackendStandIn::mails);
		case "api/mail/expand":
			return reply(social.mailAPI().expandMail(p.get("mailKey"), p.getInt("pageIndex"), p.get("sessionKey")), BackendStandIn::mails);
		case "api/mail/compose":
			return reply(social.mailAPI().composeMail(SocialEnums.MailCategory.valueOf(p.get("mailCategory")), SocialEnums.ContentCategory.valueOf(p.get("contentCategory")),
					p.get("mailContent"), p.get("extraData"), p.get("recipientKey"), p.getBoolean("isPublic"), p.getBoolean("isStickOnTop"), p.get("sessionKey")), BackendStandIn::mail);
		case "api/mail/reply":
			return reply(social.mailAPI().replyMail(p.get("parentMailKey"), SocialEnums.ContentCategory.valueOf(p.get("contentCategory")), p.get("mailContent"), p.get("extraData"), p.get("sessionKey")), BackendStandIn::mail);
		case "api/mail/update":
			return reply(social.mailAPI().updateMail(p.get("mailKey"), p.getBoolean("isPublic"), p.getBoolean("isStickOnTop"), p.get("sessionKey")), BackendStandIn::mail);
		case "api/mail/revise":
			return reply(social.mailAPI().reviseMail(p.get("mailKey"), p.get("mailContent"), p.getBoolean("isDeleted"), p.get("sessionKey")), BackendStandIn::mail);
		case "api/mail/markAsRead":
			return reply(social.mailAPI().markMailsAsRead(p.get("maxMailId"), p.get("sessionKey")), null);
		// credit
		case "api/credit/query":
			return reply(credit.query(p.get("gameKey"), p.get("userKey"), p.get("currencyKey"), p.get("timestamp"), p.get("signature")), BackendStandIn::creditBalance);
		case "api/credit/queryTotal":
			return reply(credit.queryTotal(p.get("gameKey"), p.get("userKey"), p.get("currencyKey"), p.get("timestamp"), p.get("signature")), BackendStandIn::creditTotal);
		case "api/credit/synchronizeBatch":
			return reply(credit.synchronizeCreditBatch(p.get("gameKey"), p.get("currencyKey"), p.get("userCreditDeltaBatch"), p.get("timestamp"), p.get("signature")), BackendStandIn::creditBatch);
		// static files
		case "api/upload":
			return reply(staticFiles.upload(SocialEnums.MediaType.valueOf(p.get("mediaType")), new File(files.get("filedata")), p.get("appPackage"), p.get("sessionKey"),
					p.get("timestamp"), p.get("signature")), BackendStandIn::upload);
		default:
			return null;
		}
	}

	private Response download(SocialEnums.MediaType mediaType, String fileKey) throws IOException {
		File file = File.createTempFile("download", null);
		try {
			if (!staticFiles.download(mediaType, fileKey, file.getPath())) {
				return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "File not found: " + fileKey);
			}
			byte[] data = Files.readAllBytes(file.toPath());
			return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(data), data.length);
		} finally {
			file.delete();
		}
	}

	/**
	 * The credit server's work: per currency and user, the balance and the total earned (which
	 * PlayerCredits counts toward the privilege). A user not seen yet has 0 of both.
	 */
	private static class Credits implements CreditBalanceAPI {
		private final Map<String, long[]> accounts = new HashMap<String, long[]>();

		private long[] account(String currencyKey, String userKey) {
			// The key joins currency and user, e.g. "gold/u1"; slot 0 holds the balance and slot 1
			// the total ever earned, both starting at 0.
			return accounts.computeIfAbsent(currencyKey + "/" + userKey, key -> new long[2]);
		}

		@Override
		public APIResponse<QueryCreditResponseBody> query(String gameKey, String userKey, String currencyKey, String timestamp, String signature) {
			QueryCreditResponseBody body = new QueryCreditResponseBody();
			body.setCreditBalance(account(currencyKey, userKey)[0]);
			return new MockupAPIResponse<QueryCreditResponseBody>(body);
		}

		@Override
		public APIResponse<QueryCreditTotalResponseBody> queryTotal(String gameKey, String userKey, String currencyKey, String timestamp, String signature) {
			QueryCreditTotalResponseBody body = new QueryCreditTotalResponseBody();
			body.setTotalCreditBalance(account(currencyKey, userKey)[1]);
			return new MockupAPIResponse<QueryCreditTotalResponseBody>(body);
		}

		/**
		 * Applies each UserCreditDelta of the batch (as CreditManager writes them) and answers the
		 * user's new balance, valid.
		 */
		@Override
		public APIResponse<SynchronizeCreditBatchResponseBody> synchronizeCreditBatch(String gameKey, String currencyKey, String userCreditDeltaBatchJsonStr,
				String timestamp, String signature) {
			SynchronizeCreditBatchResponseBody body = new SynchronizeCreditBatchResponseBody();
			// Each element of the batch array is one user's delta. A user may appear more than
			// once, and then gets one balance entry per delta.
			for (JsonValue delta : new JsonReader().parse(userCreditDeltaBatchJsonStr)) {
				long[] account = account(currencyKey, delta.getString("userKey"));
				long earned = delta.getLong("earnedCreditDelta", 0);
				// Absent deltas count as 0. Example: balance 100 and total 300, with earned 50 and
				// spent 20, become balance 130 and total 350; spending never adds to the total.
				account[0] += earned - delta.getLong("spentCreditDelta", 0);
				account[1] += earned;
				UserCreditBalance balance = new UserCreditBalance();
				balance.setIsValid(true);
				balance.setUserKey(delta.getString("userKey"));
				balance.setCreditBalance(account[0]);
				body.addUserCreditBalance(balance);
			}
			return new MockupAPIResponse<SynchronizeCreditBatchResponseBody>(body);
		}
	}

	/**
	 * The file server's work: each upload is kept under a new key, whose first three characters are
	 * the static-file server key of the handshake (StaticFileManager reads the host from them).
	 */
	private static class StaticFiles implements StaticFileAPI {
		private final Map<String, byte[]> files = new HashMap<String, byte[]>();

		@Override
		public APIResponse<StaticFileUploadResponseBody> upload(SocialEnums.MediaType mediaType, File attachment, String appPackage, String sessionKey,
				String timestamp, String signature) {
			StaticFileUploadResponseBody body = new StaticFileUploadResponseBody();
			body.fileKey = MockupUserAPI.STATIC_FILE_SERVER_KEY + StringUtils.RandomStringGenerator.generate();
			body.extraData = "";
			try {
				// The media type is part of the map key, so a file key asked for under another
				// media type is not found.
				files.put(mediaType + "/" + body.fileKey, Files.readAllBytes(attachment.toPath()));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return new MockupAPIResponse<StaticFileUploadResponseBody>(body);
		}

		@Override
		public boolean download(SocialEnums.MediaType mediaType, String fileKey, String pathToFile) {
			byte[] data = files.get(mediaType + "/" + fileKey);
			if (data == null) {
				return false;
			}
			try {
				Files.write(new File(pathToFile).toPath(), data);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return true;
		}
	}

	/**
	 * The request parameters as the clients send them: a null value arrives as an empty form field,
	 * or as the text "null" in a query string.
	 */
	private static class Params {
		private final Map<String, String> parms;

		Params(Map<String, String> parms) {
			this.parms = parms;
		}

		String get(String name) {
			String value = parms.get(name);
			// Empty, absent and "null" all become null. getShort and getInt then throw
			// NumberFormatException, getBoolean gives false, and osPlatform throws; serve turns
			// both throws into a 500.
			return value == null || value.isEmpty() || value.equals("null") ? null : value;
		}

		short getShort(String name) {
			return Short.parseShort(get(name));
		}

		int getInt(String name) {
			return Integer.parseInt(get(name));
		}

		boolean getBoolean(String name) {
			return Boolean.parseBoolean(get(name));
		}

		SocialEnums.OSPlatform osPlatform(String name) {
			return SocialEnums.OSPlatform.valueOf(get(name));
		}
	}

	// The envelope and its bodies, field for field as the client parsers read them.

	private interface Body<T> {
		void write(JsonWriter json, T body) throws IOException;
	}

	private static <T> String reply(APIResponse<T> response, Body<T> writer) throws IOException {
		StringWriter out = new StringWriter();
		JsonWriter json = new JsonWriter(out);
		json.setOutputType(JsonWriter.OutputType.json);
		json.object().set("status", response.getStatus()).set("errorCode", response.getErrorCode()).set("message", response.getMessage());
		json.name("body");
		// A null body is written both for calls that have no body writer and for responses (such
		// as errors) whose body is null.
		if (writer == null || response.getBody() == null) {
			json.value(null);
		} else {
			writer.write(json, response.getBody());
		}
		json.pop().close();
		return out.toString();
	}

	private static <T> void list(JsonWriter json, List<T> items, Body<T> writer) throws IOException {
		json.array();
		for (T item : items) {
			writer.write(json, item);
		}
		json.pop();
	}

	private static void handshake(JsonWriter json, HandshakeResponseBody b) throws IOException {
		json.object().set("sessionKey", b.getSessionKey()).set("username", b.getUsername()).set("userKey", b.getUserKey())
				.set("publicUserKey", b.getPublicUserKey()).set("snsSite", b.getSnsSite()).set("snsUserKey", b.getSnsUserKey())
				.set("sessionId", b.getSessionId()).set("staticFileServerKey", b.getStaticFileServerKey())
				.set("hasConnectedChannel", b.getHasConnectedChannel()).name("channelInfo");
		channel(json, b.getChannelInfo());
		json.pop();
	}

	private static void signIn(JsonWriter json, SignInResponseBody b) throws IOException {
		json.object().set("username", b.getUsername()).set("userKey", b.getUserKey()).set("publicUserKey", b.getPublicUserKey())
				.set("role", b.getRole()).set("clanId", String.valueOf(b.getClanId())).set("clanMemberRole", b.getClanMemberRole())
				.set("snsSite", b.getSnsSite()).set("userDataBase64", b.getUserDataBase64()).pop();
	}

	private static void connectToSnsAccount(JsonWriter json, ConnectToSnsAccountResponseBody b) throws IOException {
		json.object().set("sessionKey", b.getSessionKey()).name("channelInfo");
		channel(json, b.getChannelInfo());
		json.pop();
	}

	private static void updateUsername(JsonWriter json, UpdateUsernameResponseBody b) throws IOException {
		json.object().set("numberOfChangesAllowed", b.getNumberOfChangesAllowed()).pop();
	}

	private static void userInfo(JsonWriter json, GetUserInfoResponseBody b) throws IOException {
		json.object().set("username", b.getUsername()).set("userKey", b.getUserKey()).set("publicUserKey", b.getPublicUserKey())
				.set("role", b.getRole()).set("clanId", String.valueOf(b.getClanId())).set("clanMemberRole", b.getClanMemberRole())
				.set("snsSite", b.getSnsSite()).set("characterDnaId", b.getCharacterDnaId())
				.set("characterHairStyle", b.getCharacterHairStyle()).set("rank", b.getRank()).pop();
	}

	private static void userKeyAndRelation(JsonWriter json, GetUserKeyAndRelationshipResponseBody b) throws IOException {
		json.object().set("userKey", b.getUserKey()).set("userRelationship", b.getUserRelationship()).pop();
	}

	private static void snsAssociation(JsonWriter json, SnsAccountAssociationCheckResponseBody b) throws IOException {
		json.object().set("thereIsAlreadyASessionForTheSnsAccount", String.valueOf(b.getThereIsAlreadyASessionForTheSnsAccount()))
				.set("sessionKeyForTheSnsAccount", b.getSessionKeyForTheSnsAccount()).pop();
	}

	private static void channels(JsonWriter json, ListChannelResponseBody b) throws IOException {
		json.object().name("channelInfoList");
		list(json, b.getChannelInfoList(), BackendStandIn::channel);
		json.pop();
	}

	/**
	 * The neighbours travel as JSON text: {"<direction>":{"value":"<channel name>"}}.
	 */
	private static void channel(JsonWriter json, ChannelInfo c) throws IOException {
		if (c == null) {
			json.value(null);
			return;
		}
		StringWriter neighbours = new StringWriter();
		JsonWriter n = new JsonWriter(neighbours);
		n.setOutputType(JsonWriter.OutputType.json);
		n.object();
		// The neighbours are written in the fixed order E, S, W, N, and only the directions that
		// have a channel are written.
		for (int direction : new int[] { DirectionType.E, DirectionType.S, DirectionType.W, DirectionType.N }) {
			if (c.getNeighboringChannel(direction) != null) {
				n.object(Integer.toString(direction)).set("value", c.getNeighboringChannel(direction)).pop();
			}
		}
		n.pop().close();
		json.object().set("channelKey", c.getChannelKey()).set("channelName", c.getChannelName()).set("gameMode", c.getGameMode())
				.set("channelCategory", c.getChannelCategory()).set("channelType", c.getChannelType()).set("mapName", c.getMapName())
				.set("minRank", c.getMinRank()).set("coordinateX", c.getCoordinateX()).set("coordinateY", c.getCoordinateY())
				.set("neighboringChannelsStr", neighbours.toString()).set("onlinePlayerCount", c.getOnlinePlayerCount())
				.set("maxPlayerCount", c.getMaxPlayerCount()).set("gameServerId", c.getGameServerId()).set("gameServerName", c.getGameServerName())
				.set("gameServerAddress", c.getGameServerAddress()).set("gameServerPort", c.getGameServerPort()).set("availability", c.getAvailability())
				.set("publicUserKey", c.getPublicUserKey()).set("username", c.getUsername()).set("snsSite", c.getSnsSite())
				.set("isUnlocked", c.getIsUnlocked()).set("location", c.getLocation()).set("version", c.getVersion()).pop();
	}

	private static void clans(JsonWriter json, List<ClanInfo> clans) throws IOException {
		list(json, clans, BackendStandIn::clan);
	}

	private static void clan(JsonWriter json, ClanInfo c) throws IOException {
		json.object().set("id", String.valueOf(c.getId())).set("clanKey", c.getClanKey()).set("tag", c.getTag()).set("description", c.getDescription())
				.set("foregroundSymbol", c.getForegroundSymbol()).set("backgroundSymbol", c.getBackgroundSymbol())
				.set("foregroundColor", c.getForegroundColor()).set("backgroundColor", c.getBackgroundColor()).set("points", c.getPoints())
				.set("clanMemberCount", c.getClanMemberCount()).set("rank", String.valueOf(c.getRank())).set("inviteOnly", c.isInviteOnly())
				.set("active", c.isActive()).pop();
	}

	private static void clanWithMember(JsonWriter json, ClanWithMemberInfo b) throws IOException {
		json.object().name("clanInfo");
		clan(json, b.getClanInfo());
		json.set("clanMemberRole", b.getClanMemberRole()).pop();
	}

	private static void members(JsonWriter json, List<ClanMemberInfo> members) throws IOException {
		list(json, members, BackendStandIn::member);
	}

	private static void member(JsonWriter json, ClanMemberInfo m) throws IOException {
		json.object().set("clanMemberRole", m.getClanMemberRole()).set("characterDnaId", String.valueOf(m.getCharacterDnaId()))
				.set("characterHairStyle", String.valueOf(m.getCharacterHairStyle())).set("rank", String.valueOf(m.getRank()))
				.set("username", m.getUsername()).set("clanKey", m.getClanKey()).set("publicUserKey", m.getPublicUserKey())
				.set("lastAccessTime", m.getLastAccessTime() == null ? 0L : m.getLastAccessTime()).pop();
	}

	private static void mailChannels(JsonWriter json, ListMailChannelsResponseBody b) throws IOException {
		json.object().set("recipientKey", b.getRecipientKey()).name("channelInfoList");
		list(json, b.getChannelInfoList(), BackendStandIn::mailChannel);
		json.pop();
	}

	private static void mailChannel(JsonWriter json, MailChannelInfo c) throws IOException {
		json.object().set("mailCategory", c.mailCategory).set("channelName", c.channelName).set("senderKey", c.senderKey)
				.set("recipientKey", c.recipientKey).set("mailManagementRole", c.mailManagementRole)
				.set("numUnreadMails", String.valueOf(c.numUnreadMails)).pop();
	}

	private static void mails(JsonWriter json, ListMailsResponseBody b) throws IOException {
		json.object().name("mailInfoList");
		list(json, b.getMailInfoList(), BackendStandIn::mail);
		json.pop();
	}

	private static void mail(JsonWriter json, MailInfo m) throws IOException {
		json.object().set("timestamp", m.timestamp).set("senderKey", m.senderKey).set("senderUsername", m.senderUsername)
				.set("mailKey", m.mailKey).set("isPublic", m.isPublic).set("isStickOnTop", m.isStickOnTop).set("mailContent", m.mailContent)
				.set("unread", m.unread).set("contentCategory", m.contentCategory).set("extraData", m.extraData).pop();
	}

	private static void creditBalance(JsonWriter json, QueryCreditResponseBody b) throws IOException {
		json.object().set("creditBalance", String.valueOf(b.getCreditBalance())).pop();
	}

	private static void creditTotal(JsonWriter json, QueryCreditTotalResponseBody b) throws IOException {
		json.object().set("totalCreditBalance", String.valueOf(b.getTotalCreditBalance())).pop();
	}

	private static void creditBatch(JsonWriter json, SynchronizeCreditBatchResponseBody b) throws IOException {
		json.object().name("userCreditBalanceBatch");
		list(json, b.getUserCreditBalanceBatch(), BackendStandIn::userCreditBalance);
		json.pop();
	}

	private static void userCreditBalance(JsonWriter json, UserCreditBalance u) throws IOException {
		json.object().set("isValid", u.getIsValid()).set("userKey", u.getUserKey()).set("creditBalance", u.getCreditBalance()).pop();
	}

	private static void upload(JsonWriter json, StaticFileUploadResponseBody b) throws IOException {
		json.object().set("fileKey", b.fileKey).set("extraData", b.extraData).pop();
	}
}
