/*
 * Sets up a headless client application once, then drives SessionManager.handshake against two
 * back ends, with the test itself listening for status changes and errors. With the mockup social
 * API and a stored key, the handshake reports Connecting and then HandshakeSuccessfull. It also
 * leaves a connected channel and a username. With a local HTTP server that answers the handshake
 * with an error, only Connecting is reported. The error reaches the listener, the stored key is
 * removed and no channel is set, so a later startNewSession reports a failure.
 */
package fabrica.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import fabrica.Api;
import fabrica.C;
import fabrica.FabricaApplication;
import fabrica.FabricaDesktop;
import fabrica.HeadlessGdx;
import fabrica.api.client.ClientAPIProxy;
import fabrica.mockup.api.MockupSocialAPI;
import fabrica.social.client.ClientSocialAPI;
import fabrica.utils.staticfile.StaticFileManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * The client's sign-in handshake (SessionManager.handshake, as MainScreen runs it) and what its
 * listeners are told.
 */
public class SessionManagerTest implements SessionManager.Listener {
	/**
	 * A stuck network call fails the test after 30 s instead of blocking the run.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	/**
	 * Filled in the order the session manager calls its listeners.
	 */
	private final List<ConnectionStatus> statuses = new ArrayList<ConnectionStatus>();
	private final List<String> errors = new ArrayList<String>();

	@BeforeClass
	public static void startClient() throws Exception {
		// Installs a headless Gdx so the application can be built without a window.
		HeadlessGdx.install();
		// What FabricaDesktop.main hands the application before the window opens.
		new FabricaApplication("SessionManagerTest", ".", FabricaApplication.StorageType.Absolute,
			"http://127.0.0.1:1/", "http://127.0.0.1:1/", false, false, new FabricaDesktop());
		// The static file cache lives in the system temp directory.
		C.staticFileManager = new StaticFileManager(System.getProperty("java.io.tmpdir") + "/StaticFileCache/");
	}

	@Before
	public void listen() {
		// The session manager and preferences are shared through C, so the cache and settings are
		// cleared before each test to stop a key or channel from the other test carrying over.
		C.sessionManager.clearCache();
		C.getPreferences("settings").clear();
		C.sessionManager.addListener(this);
	}

	@After
	public void stopListening() {
		// Without removing the listener, later tests would keep appending to this instance's
		// lists.
		C.sessionManager.removeListener(this);
	}

	@Test
	public void handshakeWithTheMockupConnectsToTheLandingChannel() {
		Api.social = new MockupSocialAPI();
		// The key stored by an earlier start (or the launcher's argument) identifies the user.
		C.getPreferences("settings").putString("sessionKey", "USER1_SESSION");

		// The assertions follow directly, so the test relies on the handshake having told its
		// listeners before it returns.
		C.sessionManager.handshake();

		assertEquals(Arrays.asList(ConnectionStatus.Connecting, ConnectionStatus.HandshakeSuccessfull), statuses);
		assertTrue(errors.isEmpty());
		assertEquals("X3Y3", C.sessionManager.getConnectedChannel().getChannelName());
		assertEquals("localhost", C.sessionManager.getConnectedChannel().getGameServerAddress());
		assertEquals("USER1_SESSION", C.sessionManager.getCachedSessionKey());
		assertEquals("KoolGuy", C.getCurrentUsername());
	}

	@Test
	public void refusedStoredSessionKeyIsDroppedAndTheErrorReachesTheListener() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/user/handshake", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws java.io.IOException {
				// The HTTP status is 200, so the refusal is carried only by the status and message
				// in the JSON body.
				byte[] body = "{\"status\":\"ERROR\",\"errorCode\":30000,\"message\":\"Invalid session key\"}"
					.getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		});
		server.start();
		try {
			Api.social = new ClientSocialAPI();
			// Points the client's social host at the server's ephemeral port.
			ClientAPIProxy.setSocialHostUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			Preferences settings = C.getPreferences("settings");
			settings.putString("sessionKey", "STALE_KEY");
			settings.flush();

			C.sessionManager.handshake();

			assertEquals(Arrays.asList(ConnectionStatus.Connecting), statuses);
			assertEquals(Arrays.asList("Error: Invalid session key"), errors);
			// The refused key is deleted from the settings.
			assertFalse(settings.contains("sessionKey"));
			assertEquals(null, C.sessionManager.getConnectedChannel());
		} finally {
			server.stop(0);
		}

		// Without a connected channel no session starts.
		C.sessionManager.startNewSession();
		// The second recorded error comes from startNewSession, under status HandshakeFailed.
		assertEquals("HandshakeFailed: Handshake failed.", errors.get(1));
	}

	@Override
	public void onConnectionStatusChanged(ConnectionStatus status) {
		statuses.add(status);
	}

	@Override
	public void onConnectionError(ConnectionStatus status, String error) {
		errors.add(status + ": " + error);
	}
}
