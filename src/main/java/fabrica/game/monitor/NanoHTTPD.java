package fabrica.game.monitor;

import java.io.IOException;
import java.util.Map;

/**
 * The small HTTP server base of Monitoring and CreditPurchaseListener. The HTTP work is done by the
 * served NanoHTTPD library (fi.iki.elonen); this class keeps the form that its subclasses call: one
 * serve method with the parsed parameters, and a Response built from a status, a mime type and a
 * text.
 */
public abstract class NanoHTTPD {
	public static final String MIME_HTML = "text/html";

	public enum Method {
		GET, PUT, POST, DELETE, HEAD, OPTIONS, TRACE, CONNECT, PATCH, PROPFIND, PROPPATCH, MKCOL, MOVE, COPY, LOCK, UNLOCK
	}

	public static class Response {
		public enum Status {
			OK, FORBIDDEN
		}

		final Status status;
		final String mimeType;
		final String text;

		public Response(String text) {
			this(Status.OK, MIME_HTML, text);
		}

		public Response(Status status, String mimeType, String text) {
			this.status = status;
			this.mimeType = mimeType;
			this.text = text;
		}
	}

	private final fi.iki.elonen.NanoHTTPD server;

	public NanoHTTPD(int port) {
		// Bound to the server's address, or to every interface when none is set.
		this.server = new fi.iki.elonen.NanoHTTPD(fabrica.game.S.config.address, port) {
			@Override
			public fi.iki.elonen.NanoHTTPD.Response serve(String uri, fi.iki.elonen.NanoHTTPD.Method method, Map<String, String> header, Map<String, String> parms, Map<String, String> files) {
				return respond(uri, method.name(), header, parms, files);
			}
		};
	}

	private fi.iki.elonen.NanoHTTPD.Response respond(String uri, String method, Map<String, String> header, Map<String, String> parms, Map<String, String> files) {
		Response response = serve(uri, Method.valueOf(method), header, parms, files);
		return fi.iki.elonen.NanoHTTPD.newFixedLengthResponse(fi.iki.elonen.NanoHTTPD.Response.Status.valueOf(response.status.name()), response.mimeType, response.text);
	}

	/**
	 * Opens the port and serves each request on a daemon thread of the library.
	 */
	public void start() throws IOException {
		server.start();
	}

	public void stop() {
		server.stop();
	}

	public abstract Response serve(String uri, Method method, Map<String, String> header, Map<String, String> parms, Map<String, String> files);
}
