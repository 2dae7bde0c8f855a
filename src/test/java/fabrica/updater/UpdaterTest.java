/*
 * Serves a temporary "site" folder over a local HttpServer and routes all HTTP traffic to it by
 * replacing the default ProxySelector. Updater then runs against a separate "local" folder.
 * publish writes the checksum list and the version file the updater fetches, and the handler
 * records each requested path, so tests can tell which files were downloaded. Tests check
 * MD5Checksum output and its failure on a missing file, and that only files whose local checksum
 * differs are fetched. They also check that a wrong published checksum ends in failure after three
 * sync errors. The selector is restored and the server stopped after each test.
 */
package fabrica.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.files.FileHandle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The updater only speaks plain HTTP to port 80 of its host. The test serves the update folder on
 * an ephemeral port of 127.0.0.1 and reaches it through a default ProxySelector that sends every
 * http URL there (the server reads the path of the absolute request URI), so the code runs as is.
 */
public class UpdaterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private ProxySelector defaultSelector;
	/**
	 * Synchronized because the server's handler threads add paths while the test thread reads
	 * them.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private File site, local;

	@Before
	public void serve() throws Exception {
		site = tmp.newFolder("site");
		local = tmp.newFolder("local");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				requests.add(path);
				// The request path is resolved inside site; a path that is not a file gets a 404.
				File file = new File(site, path);
				byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
				// A length of -1 tells HttpExchange there is no response body.
				exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		// Every URI maps to this proxy, so a request for port 80 of "localhost" reaches the
		// ephemeral server.
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, server.getAddress());
		defaultSelector = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(proxy);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		// LauncherDesktop sets the same object for the updater
		Gdx.files = new LwjglFiles();
	}

	@After
	public void stop() {
		// The default selector is JVM-wide, so it is put back for any code that runs later.
		ProxySelector.setDefault(defaultSelector);
		server.stop(0);
	}

	private void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private String md5(File file) throws Exception {
		return new MD5Checksum().getMD5Checksum(file);
	}

	/** Writes upd/files.md5 (md5sum format) for the given files, bad listing one wrong sum, and upd/version.updater. */
	private void publish(String bad, String... paths) throws Exception {
		StringBuilder list = new StringBuilder();
		for (String path : paths)
			list.append(path.equals(bad) ? "0123456789abcdef0123456789abcdef" : md5(new File(site, "upd/" + path))).append("  ./").append(path).append('\n');
		write(new File(site, "upd/files.md5"), list.toString());
		// The version file holds the sum of files.md5 itself, so it is written after the list.
		write(new File(site, "upd/version.updater"), md5(new File(site, "upd/files.md5")) + "  ./files.md5 7\n");
	}

	private static class Listener implements UpdaterListener {
		boolean complete;
		String failure;
		final List<String> syncErrors = new ArrayList<String>();

		/**
		 * Accepts every new version, so the update always proceeds.
		 */
		public boolean onVersionChange(String newVersion) { return true; }
		public void onProgress(int progress) { }
		public void onFileProgress(String file, int progress) { }
		public void onComplete() { complete = true; }
		public void onFailure(String message) { failure = message; }

		/**
		 * Records each failed attempt's message.
		 */
		public void onSyncError(String message, String type, Exception error) {
			syncErrors.add(message);
			// ends the 3 s pause before the next try at once
			Thread.currentThread().interrupt();
		}
	}

	private Listener update() {
		Listener listener = new Listener();
		// Host "localhost", remote folder "upd", local folder as the target. The override resolves
		// storage to the absolute temp path, and run executes on the test thread.
		new Updater("localhost", "upd", local.getPath(), listener) {
			@Override
			protected FileHandle getOrCreateStorageDirectory(String path) {
				return Gdx.files.absolute(path);
			}
		}.run();
		return listener;
	}

	@Test
	public void md5ChecksumIsLowerCaseHex() throws Exception {
		File file = tmp.newFile();
		write(file, "abc");
		// "abc" hashes to the well-known MD5 test vector, expected as 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5(file));
	}

	@Test(expected = MD5ChecksumException.class)
	public void md5ChecksumOfMissingFileFails() throws Exception {
		md5(new File(tmp.getRoot(), "missing"));
	}

	@Test
	public void syncsChangedFilesAndKeepsUnchangedOnes() throws Exception {
		write(new File(site, "upd/client/client.properties"), "title=Fabrica\n");
		write(new File(site, "upd/client/data.txt"), "new data");
		publish(null, "client/client.properties", "client/data.txt");
		// The local copy matches the published one, so its checksum agrees and it must not be
		// requested.
		write(new File(local, "client/client.properties"), "title=Fabrica\n"); // unchanged
		write(new File(local, "client/data.txt"), "old data"); // changed

		Listener listener = update();

		assertTrue(listener.failure, listener.complete);
		assertEquals("new data", new String(Files.readAllBytes(new File(local, "client/data.txt").toPath()), "UTF-8"));
		assertTrue(requests.toString(), requests.contains("/upd/client/data.txt"));
		assertFalse(requests.toString(), requests.contains("/upd/client/client.properties"));
		// After a successful sync, the checksum list is kept in the local folder.
		assertTrue(new File(local, "files.md5").isFile());
	}

	@Test
	public void wrongChecksumIsReported() throws Exception {
		write(new File(site, "upd/client/data.txt"), "data");
		publish("client/data.txt", "client/data.txt");

		Listener listener = update();

		assertFalse(listener.complete);
		assertEquals("Unable to sync files", listener.failure);
		// Three sync errors precede the final failure, and the first names the md5check.
		assertEquals(3, listener.syncErrors.size());
		assertTrue(listener.syncErrors.get(0), listener.syncErrors.get(0).contains("md5check"));
	}
}
