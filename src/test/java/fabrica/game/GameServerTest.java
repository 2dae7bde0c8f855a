/*
 * Starts one game server for the whole class from a temporary copy of the shipped data and a
 * rewritten properties file, then drives it over real connections. start() copies the data, runs a
 * BackendStandIn on a free port, points the social and credit URLs at it, picks free ports for the
 * game, monitoring and credit callback, writes the settings and polls until the game port accepts
 * connections. Each test opens Client objects that queue every decoded server message; await takes
 * messages from that queue by id. The tests share the server and its state, so each one signs in
 * under its own session keys.
 */
package fabrica.game;

import fabrica.Api;
import fabrica.api.Failure;
import fabrica.api.Identifiable;
import fabrica.api.IdentifiableList;
import fabrica.api.action.Act;
import fabrica.api.action.Attack;
import fabrica.api.action.Denial;
import fabrica.api.action.Move;
import fabrica.api.action.Reaction;
import fabrica.api.action.Transfer;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.message.Chat;
import fabrica.api.message.ClanChange;
import fabrica.api.message.ClanCreate;
import fabrica.api.message.ClanCreateResponse;
import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;
import fabrica.api.message.MapMarkList;
import fabrica.api.message.Notification;
import fabrica.api.message.Support;
import fabrica.api.quest.QuestInit;
import fabrica.api.quest.QuestState;
import fabrica.api.session.ClassState;
import fabrica.api.session.CreditState;
import fabrica.api.session.InitialState;
import fabrica.api.session.PlayerList;
import fabrica.api.session.SignInRequest;
import fabrica.api.session.TravelRequest;
import fabrica.api.world.WorldState;
import fabrica.api.world.WorldTime;
import fabrica.backend.BackendStandIn;
import fabrica.network.BaseSession;
import fabrica.network.Connection;
import fabrica.network.ConnectionListener;
import fabrica.network.Event;
import fabrica.network.EventHandler;
import fabrica.network.Message;
import fabrica.network.MessengerClient;
import fabrica.network.Packet;
import fabrica.network.io.ByteBufferInputStream;
import fabrica.network.io.ByteBufferOutputStream;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.constants.SocialEnums.ClanMemberRole;
import fabrica.utils.CreditUtils;
import fabrica.utils.DefaultLogHandler;
import fabrica.utils.Log;
import fabrica.utils.file.StandardFileWrapper;

import org.bespin.enet.Host;
import org.bespin.enet.Peer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Properties;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The game server as its start builds it from a properties file, on the shipped data (compiled by the
 * build), on free ports of 127.0.0.1. Clients are made of the project's MessengerClient and Packet.
 */
public class GameServerTest {
	/** Every message id the server sends, with its class. */
	static final Object[][] SERVER_EVENTS = {{0, Failure.class}, {3, Failure.class}, {5, EntityState.class},
			{7, EntityState.class}, {8, IdentifiableList.class}, {9, ContainerState.class}, {10, WorldState.class},
			{11, Chat.class}, {12, Move.class}, {19, Reaction.class}, {22, InitialState.class}, {24, QuestState.class},
			{25, TravelRequest.class}, {27, Notification.class}, {28, WorldTime.class}, {29, PlayerList.class},
			{30, Identifiable.class}, {34, ItemState.class}, {35, MapMarkList.class}, {39, Denial.class},
			{40, ContainerState.class}, {41, CreditState.class}, {42, AnalyticsEvent.class}, {44, ClanCreateResponse.class}};
	/**
	 * Temporary directory the server runs from: the copied data, the written server.properties and
	 * saved users such as Users/saver.usr; stop() deletes it.
	 */
	static File root;
	/**
	 * Chosen by freePort before launch: the TCP game port (the ENet test connects to port + 1),
	 * the monitoring HTTP port and the credit callback HTTP port.
	 */
	static int port, monitorPort, creditPort;
	/**
	 * Answers the social and credit URLs written into the settings; stopped in stop() after the
	 * server.
	 */
	static BackendStandIn backend;

	/**
	 * Runs once for the class, so every test talks to the same server and sees what earlier tests
	 * left behind.
	 */
	@BeforeClass
	public static void start() throws Exception {
		root = Files.createTempDirectory("fabrica-server").toFile();
		// A relative path, resolved against the working directory, so the tests must run from the
		// directory that holds data/Server.
		File data = new File("data/Server");
		// Names may include a subdirectory, so each target's parent is created before the copy;
		// the temporary directory is new, so Files.copy never meets an existing target.
		for (String name : new String[] {"dnas.dat", "quests.dat", "Maps/Intro.dat", "Maps/X4Y3.dat", "Channels/X3Y3.xml", "Channels/X4Y3.xml"}) {
			new File(root, name).getParentFile().mkdirs();
			Files.copy(new File(data, name).toPath(), new File(root, name).toPath());
		}
		Properties properties = new Properties();
		// The shipped settings are read from the data directory, changed below, and written to a
		// new file in root.
		try (InputStream in = new FileInputStream(new File(data, "server.properties"))) {
			properties.load(in);
		}
		// The shipped settings use the backend stand-in for social and credits (mockSocialApi and
		// mockCreditApi false): one of its own on a free port.
		backend = new BackendStandIn(0);
		backend.start(5000, true);
		// Both URLs point at the same backend port and end with a slash.
		properties.setProperty("socialHost.url", "http://127.0.0.1:" + backend.getListeningPort() + "/");
		properties.setProperty("creditHost.url", "http://127.0.0.1:" + backend.getListeningPort() + "/");
		port = freePort();
		monitorPort = freePort();
		creditPort = freePort();
		properties.setProperty("address", "127.0.0.1");
		properties.setProperty("port", "" + port);
		properties.setProperty("config.monitorServerPort", "" + monitorPort);
		properties.setProperty("config.creditPurchaseCallbackServerPort", "" + creditPort);
		// ENet must be on for signInOverEnet.
		properties.setProperty("config.enableEnet", "true");
		// A tutorial server reports no channels to the social mockup, which the other tests of this JVM share.
		properties.setProperty("serverConfiguration", "TutorialServerConfiguration");
		// The server is launched with this written copy, so the shipped settings file is left
		// unchanged.
		File settings = new File(root, "server.properties");
		try (OutputStream out = new FileOutputStream(settings)) {
			properties.store(out, null);
		}
		ServerInstance.launch(settings);
		// Polls every 100 ms; if the port still refuses after 100 tries (about 10 s), the
		// assertion fails the whole class setup.
		for (int i = 0; !isListening(port); i++) {
			assertTrue("the server listens", i < 100);
			Thread.sleep(100);
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		// Shuts down in this order: monitoring, game server, executor, then the backend the server
		// calls.
		S.monitoring.stop();
		S.server.stop();
		S.executor.stop();
		backend.stop();
		// Sets the log back to a DefaultLogHandler, as the other tests of this JVM share the log.
		Log.init("Fabrica", new DefaultLogHandler(), true);
		new StandardFileWrapper(root.getPath()).deleteDirectory();
	}

	/**
	 * A new character's name starts with "Bot-" and it starts on the Intro map.
	 */
	@Test
	public void signInSendsInitialState() throws Exception {
		Client client = new Client();
		InitialState state = client.signIn("first");
		assertEquals("Intro", state.mapState.mapName);
		assertTrue(state.character.name.startsWith("Bot-"));
		client.close();
	}

	@Test
	public void chatCommandIsAnswered() throws Exception {
		Client client = new Client();
		InitialState state = client.signIn("chatter");
		// /xp with a name and no amount replies with that character's current xp, here the value
		// from the initial state.
		client.send(11, chat("/xp " + state.character.name));
		Chat reply = client.await(11);
		assertEquals(state.character.name + " xp is " + state.character.xp, reply.message);
		// The reply counts every DNA in DnaMap and two channels, as many as the Channels files
		// copied in start().
		assertEquals("Redeployed " + DnaMap.listAll().size() + " dnas in 2 channels", client.command("/redeploy"));
		client.close();
	}

	@Test
	public void adminCommandsActOnTheNamedPlayer() throws Exception {
		Client admin = new Client();
		admin.signIn("admin");
		Client player = new Client();
		String name = player.signIn("player").character.name;
		admin.command("/give 1 Sword " + name); // the Sword's recipe: 3 Wood
		// Reads container updates (id 9) until one holds 3 Wood; each await fails after 10 s with
		// no container update.
		while (player.<ContainerState>await(9).countAllByDnaId(DnaMap.get("Wood").id) != 3) {
		}
		assertTrue(admin.command("/clan " + name + " mdk 1").endsWith(" is now in clan mdk"));
		admin.command("/travel " + name + " X4Y3");
		// A travel sends the player a new InitialState (id 22) for the named map.
		assertEquals("X4Y3", player.<InitialState>await(22).mapState.mapName);
		// A ban keeps the player out, told the minutes left, until it is lifted.
		assertEquals("Banned " + name + " for 5 min", admin.command("/ban " + name + " 5 min"));
		// The banned player's own connection gets a Failure (id 0) whose message is "5", the
		// minutes of the ban.
		assertEquals("5", player.<Failure>await(0).message);
		Client again = new Client();
		again.send(1, signInRequest("player"));
		// A new sign-in under the banned key gets a Failure instead of an InitialState.
		assertEquals("4", again.<Failure>await(0).message);
		assertEquals("Unbanned " + name, admin.command("/ban " + name + " off"));
		// The next sign-in must not meet the banned session, so wait (up to about 10 s) until the
		// server no longer finds it.
		for (int i = 0; S.server.findSessionByUserKey("player") != null; i++) {
			assertTrue("the banned session ends", i < 100);
			Thread.sleep(100);
		}
		Client back = new Client();
		back.signIn("player");
		for (Client client : new Client[] {admin, player, again, back}) {
			client.close();
		}
	}

	@Test
	public void playerStateIsSavedAndLoadedOnNextSignIn() throws Exception {
		Client client = new Client();
		InitialState state = client.signIn("saver");
		// /xp with an amount sets the xp; the chat reply is awaited so the change is made before
		// the connection closes.
		client.send(11, chat("/xp " + state.character.name + " 4321"));
		client.await(11);
		client.close();
		File saved = new File(root, "Users/saver.usr");
		// Waits both for the saved file and for the session to end, so the next sign-in loads 4321
		// from the file rather than meeting the live session.
		for (int i = 0; !saved.exists() || S.server.findSessionByUserKey("saver") != null; i++) {
			assertTrue("the session is saved", i < 100);
			Thread.sleep(100);
		}
		client = new Client();
		assertEquals(4321, client.signIn("saver").character.xp);
		client.close();
	}

	@Test
	public void supportAndQuestMessagesReachTheirHandlers() throws Exception {
		Client client = new Client();
		client.signIn("helper");
		Support support = new Support();
		support.type = Support.Trapped;
		// A Trapped support request (id 31) is answered with a SupportTrapped notification (id
		// 27).
		client.send(31, support);
		assertEquals(Notification.SupportTrapped, client.<Notification>await(27).type);

		QuestInit init = new QuestInit();
		// Accepting the Intro quest (id 23) answers with its state (id 24) as Accepted.
		init.questId = S.quests.findQuest("Intro").id;
		client.send(23, init);
		QuestState quest = client.await(24);
		assertEquals(init.questId, quest.id);
		assertEquals(QuestState.State.Accepted, quest.status);
		client.close();
	}

	@Test
	public void signOutEndsTheSessionSoTheNextSignInPasses() throws Exception {
		Client client = new Client();
		client.signIn("quitter");
		// An empty Identifiable on id 45 signs out; the server must drop the connection within 10
		// s, or the poll comes back empty.
		client.send(45, new Identifiable());
		assertTrue(client.disconnected.poll(10, TimeUnit.SECONDS));
		client.close();
		client = new Client();
		assertEquals("Intro", client.signIn("quitter").mapState.mapName);
		client.close();
	}

	@Test
	public void eachPackedWoodSendsTheQuestCount() throws Exception {
		Client client = new Client();
		InitialState state = client.signIn("gatherer");
		client.makeAndPack(state, "Wood");
		QuestState quest = client.await(24);
		assertEquals(QuestState.State.Accepted, quest.status);
		// The first packed Wood counts 1 toward the current objective of the quest state.
		assertEquals(1, quest.items[quest.currentObjective].amountCompleted);
		// The second wood ends the objective; its 10 xp reach level 1.
		client.makeAndPack(state, "Wood");
		// Reads notifications until a LevelUp arrives; any other notification is skipped, and
		// await fails after 10 s without one.
		for (Notification notification; !(notification = client.await(27)).type.equals(Notification.LevelUp);) {
		}
		client.close();
	}

	@Test
	public void resetClassPointsSendTheLowerMaximum() throws Exception {
		Client client = new Client();
		InitialState state = client.signIn("trainer");
		String name = state.character.name;
		// Base maximum health of the character's DNA, before any class points.
		short health = DnaMap.get(state.character.dnaId).health;
		// The large xp gives class points to spend; one Offensive point is spent next, lifting the
		// maximum health by 1.
		client.command("/xp " + name + " 100000");
		client.send(15, new Act(ClassState.Type.Offensive.ordinal(), 0, Act.SpendClassPoints));
		// Skips entity updates of other entities and of this one until its maximum health reads
		// health + 1.
		for (EntityState update; (update = client.await(7)).id != state.character.id || update.maxHealth != health + 1;) {
		}
		// /xp resets the class points, so the next life update carries the maximum without the bonus.
		client.command("/xp " + name + " 90000");
		EntityState update;
		// Waits for this character's update carrying xp 90000; its maximum health must be back to
		// the DNA value.
		while ((update = client.await(7)).id != state.character.id || update.xp != 90000) {
		}
		assertEquals(health, update.maxHealth);
		client.close();
	}

	@Test
	public void axeCutsATreeIntoWoodThatStaysOnTheGround() throws Exception {
		Client client = new Client();
		InitialState state = client.signIn("woodcutter");
		String name = state.character.name;
		client.send(11, chat("/god " + name + " on"));
		// The first entity state (id 5) with the Tree DNA; other entity states read on the way are
		// dropped.
		EntityState tree = client.awaitEntity(DnaMap.get("Tree").id);
		// Moves the player one unit along x from the tree before attacking it with the Axe from
		// the initial container.
		client.send(11, chat("/move " + name + " " + (tree.x + 1) + " " + tree.y));
		Attack attack = new Attack();
		attack.targetId = tree.id;
		attack.modifierId = state.containerState.findByDnaId(DnaMap.get("Axe").id).firstEntityId;
		attack.slot = 5;
		client.send(13, attack);
		// The Wood entity that appears once the attack lands.
		long wood = client.awaitEntity(DnaMap.get("Wood").id).id;
		// An entity at 0 health dies at the next update and is removed from the players' view.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end;) {
			Object[] message = client.received.poll(100, TimeUnit.MILLISECONDS);
			if (message != null && (Byte) message[0] == 8) {
				IdentifiableList removed = (IdentifiableList) message[1];
				for (int i = 0; i < removed.size; i++) {
					assertTrue("the wood stays", removed.items[i] != wood);
				}
			}
		}
		client.close();
	}

	@Test
	public void secondResurrectionWaitsForTheCooldown() throws Exception {
		Client client = new Client();
		InitialState state = client.signIn("zombie");
		// A player beside him sees him die too.
		Client watcher = new Client();
		watcher.signIn("watcher");
		// The watcher waits until it is sent the zombie character's state, so it sees him from
		// then on.
		while (watcher.<EntityState>await(5).id != state.character.id) {
		}
		client.makeAndPack(state, "Antidote");
		// Waits until a container update shows one Antidote packed.
		while (client.<ContainerState>await(9).countAllByDnaId(DnaMap.get("Antidote").id) != 1) {
		}
		// Dies, then resurrects with the antidote; dies again and asks again at once. (Health -1, as
		// the regeneration of a player at full energy would lift 0 back above it.)
		for (int i = 0; i < 2; i++) {
			client.send(11, chat("/health " + state.character.name + " -1"));
			// Waits for reaction 23 on this character, then for the watcher to get the same
			// reaction.
			for (Reaction died; (died = client.await(19)).id != state.character.id || died.reaction != 23;) {
			}
			for (Reaction seen; (seen = watcher.await(19)).id != state.character.id || seen.reaction != 23;) {
			}
			client.send(15, new Act(0, 0, Act.Resurrect));
		}
		// The second resurrection inside the interval is refused with a Denial (id 39).
		assertEquals(Denial.AntidoteInterval, client.<Denial>await(39).reason);
		watcher.close();
		client.close();
	}

	@Test
	public void clanCreatedInGameTakesItsCreatorsChatAndVote() throws Exception {
		Client client = new Client();
		String name = client.signIn("founder").character.name;
		// Adds 5000 credits to the founder before the clan create request (id 44).
		client.command("/credit " + name + " add 5000");
		ClanCreate create = new ClanCreate();
		create.tag = "new";
		create.description = "";
		client.send(44, create);
		assertTrue(client.<ClanCreateResponse>await(44).success);
		// Clan chat reaches the founder at once, as after a sign-in.
		Chat clanChat = chat("hello clan");
		clanChat.channel = 3;
		client.send(11, clanChat);
		assertEquals("hello clan", client.<Chat>await(11).message);
		// A member who signed in today asks to join from the clan's profile and is accepted as on the
		// clan screen; without signing in again, each one's clan line reaches both.
		Client member = new Client();
		String memberName = member.signIn("member").character.name;
		ClanInfo clan = S.clanManager.findByTag("new");
		// The member's public user key, read from the social API, names the member in the role
		// update and the ClanChange below.
		String memberKey = Api.social.userAPI().getUserInfoByUsername(memberName).getBody().getPublicUserKey();
		Api.social.clanAPI().requestJoin(clan.getClanKey(), "", "member");
		// The join request goes through the social API, then the member tells the server with a
		// ClanChange; the founder is notified (id 27).
		member.send(33, new ClanChange((byte) 5, clan.getId(), "member", ""));
		client.await(27);
		Api.social.clanAPI().updateMember(clan.getClanKey(), memberKey, ClanMemberRole.Member, "founder");
		// After the API makes the member a Member, the founder's ClanChange carries "name;Member"
		// and the member is notified.
		client.send(33, new ClanChange((byte) 3, clan.getId(), memberKey, memberName + ";Member"));
		member.await(27);
		member.send(11, clanChat);
		assertEquals("hello clan", client.<Chat>await(11).message);
		// One clan chat from the member reaches both clients.
		assertEquals("hello clan", member.<Chat>await(11).message);
		// /clan-role moves the member out of the clan's lines and back.
		client.command("/clan-role " + memberName + " Probation");
		Chat probation = chat("on probation");
		probation.channel = 3;
		client.send(11, probation);
		// Only the founder's copy is awaited; the member's next chat, read below, must be "hello
		// clan", which fails if "on probation" reached the member.
		client.await(11);
		client.command("/clan-role " + memberName + " Member");
		client.send(11, clanChat);
		client.await(11);
		assertEquals("hello clan", member.<Chat>await(11).message);
		// The founder votes for the member and, as the active leader, accepts the election.
		assertEquals("Player " + name + " has started a new clan leader poll!", client.command("/voteleader nobody"));
		String reply = client.<Chat>await(11).message;
		// An unknown name is refused, and the reply lists the clan's members, the new member on
		// its own line.
		assertTrue(reply, reply.startsWith("Member nobody was not found") && reply.contains("\n" + memberName + "\n"));
		// One vote meets the minimum of 1, so the member is elected, and the founder's accept
		// makes the member Leader.
		assertEquals("voteleader: Vote computed. Total votes: 1 minimum required: 1", client.command("/voteleader " + memberName));
		assertTrue(client.<Chat>await(11).message.startsWith("Player " + memberName + " was elected as the new leader.\n But"));
		assertTrue(client.command("/voteleader accept").startsWith("Player " + memberName + " was elected"));
		assertEquals(ClanMemberRole.Leader, Api.social.userAPI().getUserInfoByUsername(memberName).getBody().getClanMemberRole());
		member.close();
		client.close();
	}

	@Test
	public void failingHandlerClosesTheConnection() throws Exception {
		Client client = new Client();
		// A chat before sign-in has no player to act on.
		client.send(11, chat("hello"));
		// With no signed-in player the handler fails and the server closes the connection within
		// 10 s.
		assertTrue(client.disconnected.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void signInOverEnet() throws Exception {
		// A local ENet host on a free port; it connects to port + 1, where the test expects the
		// server's ENet side.
		Host host = new Host(new InetSocketAddress("0.0.0.0", 0), 1, 2, 0, 0);
		Peer peer = host.connect(new InetSocketAddress("127.0.0.1", port + 1), 2, 0);
		// The first service call must report the connection within 5 s.
		assertEquals(org.bespin.enet.Event.Type.Connect, host.service(5000).type());
		ByteBuffer buffer = ByteBuffer.allocate(8192);
		// The sign-in packet (id 1) is written into the buffer, then flipped so it is sent from
		// its start to the written length.
		new Packet((byte) 1, signInRequest("enet")).write(new ByteBufferOutputStream(buffer));
		buffer.flip();
		peer.send(0, new org.bespin.enet.Packet(buffer, EnumSet.of(org.bespin.enet.Packet.Flag.RELIABLE)));

		// A handler with no queue: it only supplies the message classes for decoding, and the
		// message is taken from the packet below.
		EventHandler handler = new EventHandler(null, null);
		Client.register(handler, null);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			org.bespin.enet.Event event = host.service(100);
			if (event != null && event.type() == org.bespin.enet.Event.Type.Receive) {
				Packet packet = new Packet();
				// The version 41 given to read matches the versionCode of signInRequest.
				packet.read(handler, new ByteBufferInputStream(event.packet().getBytes()), (short) 41);
				// Skips every packet but the InitialState (id 22) for up to 10 s.
				if (packet.eventId == 22) {
					assertEquals("Intro", ((InitialState) packet.getMessage()).mapState.mapName);
					peer.disconnect(0);
					return;
				}
			}
		}
		throw new AssertionError("no initial state over ENet");
	}

	@Test
	public void monitoringAnswersItsKeyOnly() throws Exception {
		String base = "http://127.0.0.1:" + monitorPort + "/query?k=";
		// The right key answers with a body naming sessions and the X3Y3 channel; a wrong key
		// answers with a body holding "Unauthorized".
		String answer = get(base + S.config.monitorKey);
		assertTrue(answer, answer.contains("sessions") && answer.contains("X3Y3"));
		assertTrue(get(base + "wrong").contains("Unauthorized"));
	}

	@Test
	public void creditCallbackChecksTheSignature() throws Exception {
		// The query leaves the signature last, so each check appends its own.
		String query = "http://127.0.0.1:" + creditPort + "/credit/purchase/callback?gameKey=" + S.creditServerGameKey
				+ "&userKey=nobody&currencyKey=" + S.gameCurrencyKey + "&amountEarned=5&timestamp=1&signature=";
		// Signed over the same game key, user, currency, secret and timestamp "1" as the query, so
		// it is the only one here expected to pass (200); any other gets 403.
		String signature = CreditUtils.generateSignature(S.creditServerGameKey, "nobody", S.gameCurrencyKey, S.creditServerGameSecret, "1");
		assertEquals(403, status(query + "0123456789ABCDEF0123456789ABCDEF"));
		assertEquals(200, status(query + signature));
	}

	/**
	 * A chat with its text and empty sender and receiver; text starting with "/" is sent as a
	 * command.
	 */
	static Chat chat(String text) {
		Chat chat = new Chat();
		chat.message = text;
		chat.sender = "";
		chat.receiver = "";
		return chat;
	}

	/**
	 * Signs in on the X3Y3 channel with version 41, the version the ENet test also decodes with.
	 */
	static SignInRequest signInRequest(String sessionKey) {
		SignInRequest request = new SignInRequest();
		request.sessionKey = sessionKey;
		request.versionCode = 41;
		request.channel = "X3Y3";
		request.location = "";
		return request;
	}

	/**
	 * Binding to port 0 lets the system pick a free port; the socket closes before returning so
	 * the server can bind it.
	 */
	static int freePort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Any failure to connect, refused or otherwise, counts as not listening.
	 */
	static boolean isListening(int port) {
		try (Socket socket = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The "\\A" delimiter makes next() return the whole response body.
	 */
	static String get(String url) throws Exception {
		try (Scanner scanner = new Scanner(new URL(url).openStream(), "UTF-8")) {
			return scanner.useDelimiter("\\A").next();
		}
	}

	/**
	 * Unlike get, getResponseCode returns error statuses such as 403 instead of throwing, and the
	 * connection is released either way.
	 */
	static int status(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}

	/** A game client made of MessengerClient: it keeps every message the server sends, in order. */
	static class Client implements ConnectionListener {
		/**
		 * Each Client has its own connection, with its own event handler and session.
		 */
		final MessengerClient connection = new MessengerClient(this);
		/**
		 * Each entry is {event id, message}, added on the handler's thread in arrival order and
		 * read by await or by a test.
		 */
		final LinkedBlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();
		/**
		 * Gets one true per disconnection, so a test can wait for it with a timeout.
		 */
		final LinkedBlockingQueue<Boolean> disconnected = new LinkedBlockingQueue<Boolean>();

		/**
		 * Handlers are registered before connecting, so no early message goes unhandled; connect
		 * must return non-null.
		 */
		Client() {
			register(connection.getEventHandler(), received);
			connection.setSession(new BaseSession() {});
			assertTrue(connection.connect("127.0.0.1", port) != null);
		}

		/**
		 * Registers one Event per SERVER_EVENTS pair: create builds an empty message of that class
		 * with its no-argument constructor for decoding, and onTriggered queues the Event's byte
		 * type with the message.
		 */
		static void register(EventHandler handler, final LinkedBlockingQueue<Object[]> received) {
			for (final Object[] event : SERVER_EVENTS) {
				// The id is unboxed from Integer to int and narrowed to byte.
				handler.register(new Event<BaseSession, Message>((byte) (int) (Integer) event[0]) {
					@Override
					protected Message create() {
						try {
							return (Message) ((Class<?>) event[1]).newInstance();
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}

					@Override
					public void onTriggered(BaseSession session, Message message) {
						received.add(new Object[] {type, message});
					}
				});
			}
		}

		/**
		 * Sends the request (id 1), waits for InitialState (id 22), then sends the character's own
		 * id on id 2 before returning the state.
		 */
		InitialState signIn(String sessionKey) throws Exception {
			send(1, signInRequest(sessionKey));
			InitialState state = await(22);
			send(2, new Identifiable(state.character.id));
			return state;
		}

		/** Makes the DNA beside the player with /mk, moves the player onto it and packs it into the backpack. */
		void makeAndPack(InitialState state, String dnaName) throws InterruptedException {
			// The made entity is found as the next entity state with the DNA's id.
			send(11, chat("/mk " + dnaName));
			EntityState item = awaitEntity(DnaMap.get(dnaName).id);
			send(11, chat("/move " + state.character.name + " " + item.x + " " + item.y));
			Transfer pack = new Transfer();
			pack.action = Transfer.Pack;
			pack.amount = 1;
			// Packs from the item itself into the first Backpack of the character's container as
			// of sign-in.
			pack.itemId = pack.fromId = item.id;
			pack.toId = state.character.id;
			pack.toItemId = state.containerState.findByDnaId(DnaMap.get("Backpack").id).firstEntityId;
			send(14, pack);
		}

		/**
		 * Loops over await(5) with no deadline of its own; entity states of other DNAs are
		 * dropped, and await fails after 10 s without one.
		 */
		EntityState awaitEntity(short dnaId) throws InterruptedException {
			for (EntityState entity;;) {
				if ((entity = await(5)).dnaId == dnaId) {
					return entity;
				}
			}
		}

		/**
		 * The next Chat (id 11) the server sends is taken as the reply, whichever chat it is.
		 */
		String command(String line) throws InterruptedException {
			send(11, chat(line));
			return this.<Chat>await(11).message;
		}

		void send(int id, Message message) {
			connection.send((byte) id, message);
		}

		/**
		 * Waits at most 10 s from the call for a message of this id; messages of other ids taken
		 * meanwhile are dropped, so a later await cannot see them, and on timeout poll returns
		 * null and an AssertionError follows.
		 */
		@SuppressWarnings("unchecked")
		<T extends Message> T await(int id) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			for (Object[] message; (message = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if ((Byte) message[0] == id) {
					return (T) message[1];
				}
			}
			throw new AssertionError("no message " + id);
		}

		/**
		 * Stops the connection first, then its event handler.
		 */
		void close() {
			connection.stop();
			connection.getEventHandler().stop();
		}

		@Override
		public void onConnectionAccepted(Connection connection) {
		}

		@Override
		public void onDisconnection(Connection connection) {
			// Lets tests see that the server closed the connection.
			disconnected.add(true);
		}
	}
}
