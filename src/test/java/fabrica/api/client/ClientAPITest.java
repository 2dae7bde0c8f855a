/*
 * Runs the client API classes against one BackendStandIn for the whole class. startStandIn points
 * ClientAPIProxy's social and credit hosts at it, and stopStandIn shuts it down. Every test shares
 * that backend, so newPlayer, clan tags and currency keys use random strings to keep one test's
 * data from matching another's. Tests that change a static host setting put it back in a finally
 * block, since later tests read the same statics.
 */
package fabrica.api.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import fabrica.api.response.APIResponse;
import fabrica.api.response.APIResponse.Status;
import fabrica.api.type.DirectionType;
import fabrica.backend.BackendStandIn;
import fabrica.cloudstorage.api.StaticFileAPI;
import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.cloudstorage.client.ClientCloudStorageAPI;
import fabrica.credit.api.response.body.SynchronizeCreditBatchResponseBody;
import fabrica.credit.api.response.body.UserCreditBalance;
import fabrica.credit.api.response.body.UserCreditDelta;
import fabrica.credit.client.ClientCreditBalanceAPI;
import fabrica.social.api.ClanAPI;
import fabrica.social.api.MailAPI;
import fabrica.social.api.SocialAPI;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.ConnectToSnsAccountResponseBody;
import fabrica.social.api.response.body.HandshakeResponseBody;
import fabrica.social.api.response.body.ListMailsResponseBody;
import fabrica.social.api.response.body.MailInfo;
import fabrica.social.client.ClientSocialAPI;
import fabrica.social.constants.SocialEnums.ClanMemberRole;
import fabrica.social.constants.SocialEnums.ContentCategory;
import fabrica.social.constants.SocialEnums.MailCategory;
import fabrica.social.constants.SocialEnums.MediaType;
import fabrica.social.constants.SocialEnums.OSPlatform;
import fabrica.social.constants.SocialEnums.SocialNetworkSite;
import fabrica.utils.CreditUtils;
import fabrica.utils.DateTimeUtils;
import fabrica.utils.StringUtils;
import fabrica.utils.staticfile.StaticFileManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The HTTP API clients (ClientSocialAPI, ClientCreditBalanceAPI, ClientCloudStorageAPI, through
 * ClientAPIProxy and ClientAPIResponse) against the backend stand-in on 127.0.0.1.
 */
public class ClientAPITest {
	/**
	 * Caps each test at 60 seconds, so a backend that never answers fails the test and doesn't
	 * hang the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);
	/**
	 * A fresh folder for each test, deleted afterwards; it holds the upload and download files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static BackendStandIn standIn;
	private static String url;
	/**
	 * JUnit makes a new test object for each test, so each test gets its own ClientSocialAPI.
	 */
	private final SocialAPI social = new ClientSocialAPI();

	@BeforeClass
	public static void startStandIn() throws Exception {
		// Port 0 lets the server pick a free port, which getListeningPort then reports.
		standIn = new BackendStandIn(0);
		standIn.start(5000, true);
		url = "http://127.0.0.1:" + standIn.getListeningPort() + "/";
		ClientAPIProxy.setSocialHostUrl(url);
		ClientAPIProxy.setCreditHostUrl(url);
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
	}

	/** A new player: the handshake makes the session and its user. */
	private HandshakeResponseBody newPlayer() {
		// A random key that the backend hasn't seen, so the handshake makes a new user for it and
		// returns the same key.
		String sessionKey = "S" + StringUtils.RandomStringGenerator.generate();
		APIResponse<HandshakeResponseBody> response = social.userAPI().handshake(OSPlatform.Desktop, "device", "en", sessionKey);
		// The response message serves as the assertion text, so a failure shows the backend's
		// reason.
		assertEquals(response.getMessage(), Status.OK, response.getStatus());
		assertEquals(sessionKey, response.getBody().getSessionKey());
		return response.getBody();
	}

	private ClanInfo createClan(String tag, String sessionKey) {
		// Only the role matters here: the creator becomes Leader. The other arguments are fixed
		// values that no test checks.
		APIResponse<fabrica.social.api.response.body.ClanWithMemberInfo> created = social.clanAPI().create(tag, "desc", (byte) 1, (byte) 2, 3, 4, sessionKey);
		assertEquals(created.getMessage(), Status.OK, created.getStatus());
		assertEquals(ClanMemberRole.Leader, created.getBody().getClanMemberRole());
		return created.getBody().getClanInfo();
	}

	@Test
	public void handshakeLandsOnTheLandingChannel() {
		HandshakeResponseBody player = newPlayer();
		assertTrue(player.getUsername().startsWith("Bot-"));
		ChannelInfo channel = player.getChannelInfo();
		assertEquals("X3Y3", channel.getChannelName());
		assertEquals("Intro", channel.getMapName());
		assertEquals(7081, channel.getGameServerPort());
		assertEquals("X4Y3", channel.getNeighboringChannel(DirectionType.E));
	}

	@Test
	public void aCreatedClanIsFoundAndListsItsLeader() {
		HandshakeResponseBody player = newPlayer();
		// A random tag, so the search finds exactly this clan even though the backend keeps clans
		// from other tests.
		String tag = "t" + StringUtils.RandomStringGenerator.generate();
		ClanInfo clan = createClan(tag, player.getSessionKey());
		ClanAPI clans = social.clanAPI();

		List<ClanInfo> found = clans.search(tag).getBody();
		assertEquals(1, found.size());
		assertEquals(clan.getClanKey(), found.get(0).getClanKey());

		List<ClanMemberInfo> members = clans.listMembers(clan.getClanKey(), player.getSessionKey()).getBody();
		assertEquals(1, members.size());
		assertEquals(player.getPublicUserKey(), members.get(0).getPublicUserKey());
		assertEquals(ClanMemberRole.Leader, members.get(0).getClanMemberRole());

		// Only a session key is passed, so this finds the caller's own clan.
		assertEquals(tag, clans.getClanWithMemberInfo(player.getSessionKey()).getBody().getClanInfo().getTag());
	}

	@Test
	public void aSecondPlayerJoiningKeepsTheLeader() {
		HandshakeResponseBody leader = newPlayer();
		HandshakeResponseBody joiner = newPlayer();
		ClanInfo clan = createClan("t" + StringUtils.RandomStringGenerator.generate(), leader.getSessionKey());
		// The member list grows to two right after the request, with no approval step by the
		// leader.
		assertEquals(Status.OK, social.clanAPI().requestJoin(clan.getClanKey(), "hi", joiner.getSessionKey()).getStatus());

		assertEquals(2, social.clanAPI().listMembers(clan.getClanKey(), leader.getSessionKey()).getBody().size());
		assertEquals(ClanMemberRole.Leader, social.clanAPI().getClanWithMemberInfo(leader.getSessionKey()).getBody().getClanMemberRole());
	}

	@Test
	public void aComposedMailIsListedInItsChannel() {
		HandshakeResponseBody player = newPlayer();
		ClanInfo clan = createClan("t" + StringUtils.RandomStringGenerator.generate(), player.getSessionKey());
		MailAPI mail = social.mailAPI();

		// The clan key is where this Group mail goes; its channel is then listed under the clan's
		// tag.
		APIResponse<MailInfo> composed = mail.composeMail(MailCategory.Group, ContentCategory.Text, "hello", null, clan.getClanKey(), false, false, player.getSessionKey());
		assertEquals(composed.getMessage(), Status.OK, composed.getStatus());

		assertEquals(clan.getTag(), mail.listMailChannels(player.getSessionKey()).getBody().getChannelInfoList().get(0).channelName);
		List<MailInfo> subjects = mail.listMailSubjects(MailCategory.Group, null, 0, player.getSessionKey()).getBody().getMailInfoList();
		assertEquals(1, subjects.size());
		assertEquals("hello", subjects.get(0).mailContent);
		assertEquals(player.getUsername(), subjects.get(0).senderUsername);
	}

	@Test
	public void mailSubjectsAreMarkedReadExpandedAndRevised() {
		// Without a session key the handshake gives the seeded guest, leader of the clan "mdk".
		String sessionKey = social.userAPI().handshake(OSPlatform.Desktop, "device", "en", null).getBody().getSessionKey();
		// The clan the seeded guest leads, found through the guest's session.
		ClanInfo clan = social.clanAPI().getClanWithMemberInfo(sessionKey).getBody().getClanInfo();
		MailAPI mail = social.mailAPI();
		MailInfo first = mail.composeMail(MailCategory.Group, ContentCategory.Text, "one", null, clan.getClanKey(), false, false, sessionKey).getBody();
		MailInfo second = mail.composeMail(MailCategory.Group, ContentCategory.Text, "two", null, clan.getClanKey(), false, false, sessionKey).getBody();

		List<MailInfo> subjects = mail.listMailSubjects(MailCategory.Group, null, 0, sessionKey).getBody().getMailInfoList();
		assertEquals(2, subjects.size());
		assertTrue(subjects.get(0).unread && subjects.get(1).unread);

		// Only the second mail's key is passed, yet afterwards no subject in the channel is
		// unread.
		assertEquals(Status.OK, mail.markMailsAsRead(second.mailKey, sessionKey).getStatus());
		for (MailInfo subject : mail.listMailSubjects(MailCategory.Group, null, 0, sessionKey).getBody().getMailInfoList()) {
			assertFalse(subject.unread);
		}

		assertEquals(Status.OK, mail.replyMail(first.mailKey, ContentCategory.Text, "re", null, sessionKey).getStatus());
		// The reply to the first mail is the first entry of that mail's thread.
		APIResponse<ListMailsResponseBody> thread = mail.expandMail(first.mailKey, 0, sessionKey);
		assertEquals(Status.OK, thread.getStatus());
		assertEquals("re", thread.getBody().getMailInfoList().get(0).mailContent);

		// reviseMail returns the mail with its new content.
		assertEquals("edited", mail.reviseMail(first.mailKey, "edited", false, sessionKey).getBody().mailContent);
	}

	@Test
	public void connectingToASocialNetworkKeepsTheChannelAndSession() {
		HandshakeResponseBody player = newPlayer();
		// The social network link keeps the handshake's session key and channel; no new session is
		// issued.
		APIResponse<ConnectToSnsAccountResponseBody> response = social.userAPI().connectToSnsAccount(OSPlatform.Desktop, "device",
				SocialNetworkSite.Deonn, "snsUser", "token", player.getSessionKey());
		assertEquals(Status.OK, response.getStatus());
		assertEquals(player.getSessionKey(), response.getBody().getSessionKey());
		assertEquals("X3Y3", response.getBody().getChannelInfo().getChannelName());
	}

	@Test
	public void aSynchronizedCreditDeltaIsKeptForItsUserOnly() {
		ClientCreditBalanceAPI credit = new ClientCreditBalanceAPI(false);
		// A new currency key for each run, so every balance under it starts at zero.
		String currencyKey = "C" + StringUtils.RandomStringGenerator.generate();
		String timestamp = DateTimeUtils.getNumSecondsSinceEpochString();
		// The same signature, built from app, user, currency, secret and timestamp, goes with
		// every credit call below.
		String signature = CreditUtils.generateSignature("fabrica", "user", currencyKey, "secret", timestamp);
		UserCreditDelta delta = new UserCreditDelta("earner");
		// Earned 50 and spent 20 give a balance of 50 - 20 = 30, while queryTotal reports the 50
		// earned.
		delta.setEarnedCreditDelta(50);
		delta.setSpentCreditDelta(20);
		// The batch as CreditManager writes it.
		String batch = new Json(JsonWriter.OutputType.javascript).toJson(new ArrayList<UserCreditDelta>(Arrays.asList(delta)));

		APIResponse<SynchronizeCreditBatchResponseBody> synced = credit.synchronizeCreditBatch("fabrica", currencyKey, batch, timestamp, signature);
		assertEquals(Status.OK, synced.getStatus());
		UserCreditBalance balance = synced.getBody().getUserCreditBalanceBatch().get(0);
		assertTrue(balance.getIsValid());
		assertEquals("earner", balance.getUserKey());
		assertEquals(30, balance.getCreditBalance());

		assertEquals(30, credit.query("fabrica", "earner", currencyKey, timestamp, signature).getBody().getCreditBalance());
		assertEquals(50, credit.queryTotal("fabrica", "earner", currencyKey, timestamp, signature).getBody().getTotalCreditBalance());
		// A user with no delta in the batch has a balance of 0 under this currency.
		assertEquals(0, credit.query("fabrica", "other", currencyKey, timestamp, signature).getBody().getCreditBalance());
	}

	@Test
	public void anUploadedFileComesBackAtTheHandshakesHost() throws Exception {
		HandshakeResponseBody player = newPlayer();
		// As SessionManager's handshake sets the host, here with the host setting of the client.
		StaticFileManager.setStaticFileHostUrl(url);
		try {
			StaticFileManager files = new StaticFileManager("unused");
			// The server key from the handshake resolves, through the host set above, to the URL
			// that uploads go to.
			ClientAPIProxy.setStaticFileHostUrl(files.getStaticFileServerUrlByServerKey(player.getStaticFileServerKey()));
			// Bytes 0 to 255 cover every byte value, so the round trip shows that no byte is
			// changed on the way.
			byte[] data = new byte[256];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) i;
			}
			File upload = folder.newFile("voice.mp4");
			Files.write(upload.toPath(), data);
			StaticFileAPI api = new ClientCloudStorageAPI().staticFileAPI();

			APIResponse<StaticFileUploadResponseBody> uploaded = api.upload(MediaType.Audio, upload, "fabricaDesktop", player.getSessionKey(), "1", "signature");
			assertEquals(uploaded.getMessage(), Status.OK, uploaded.getStatus());
			String fileKey = uploaded.getBody().fileKey;
			// The file key begins with the server key, so getStaticFileServerUrlByFileKey can map
			// it back to the same host.
			assertTrue(fileKey, fileKey.startsWith(player.getStaticFileServerKey()));
			assertEquals(url, files.getStaticFileServerUrlByFileKey(fileKey));

			// Downloaded into the temporary folder under the file key's name, then compared byte
			// for byte with the upload.
			File download = new File(folder.getRoot(), fileKey);
			assertTrue(api.download(MediaType.Audio, fileKey, download.getPath()));
			assertArrayEquals(data, Files.readAllBytes(download.toPath()));
		} finally {
			// Cleared so that later tests don't resolve file hosts to this backend.
			StaticFileManager.setStaticFileHostUrl(null);
		}
	}

	@Test
	public void aStoppedBackendGivesAnError() throws Exception {
		// Started and stopped only to get a port with nothing listening on it; the class's own
		// backend keeps running.
		BackendStandIn stopped = new BackendStandIn(0);
		stopped.start(5000, true);
		int port = stopped.getListeningPort();
		stopped.stop();
		ClientAPIProxy.setSocialHostUrl("http://127.0.0.1:" + port + "/");
		try {
			APIResponse<List<ClanInfo>> response = social.clanAPI().list();
			// A refused connection comes back as an ERROR status with this fixed message, not as
			// an exception.
			assertEquals(Status.ERROR, response.getStatus());
			assertEquals("Unable to access API server", response.getMessage());
		} finally {
			// Points the social host back at the running backend for the tests that follow.
			ClientAPIProxy.setSocialHostUrl(url);
		}
	}
}
