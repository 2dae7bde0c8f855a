package fabrica.utils;

/**
 * Static facade: every call goes to the current handler, with the shared tag where the handler
 * takes one.
 */
public class Log {
	private static String tag = "Fabrica";
	/**
	 * Only stored here; v() forwards every message whatever this flag holds.
	 */
	public static boolean verbose = true;
	
	private static LogHandler handler = new DefaultLogHandler();

	private Log() { }
	
	/**
	 * Initializes log.
	 * @param tag Default tag which can be filtered upon.
	 * @param handler Implementation of log (full text messages, notify developer, etc).
	 * @param verbose True to enable trivial messages, false to disable trivial messages.
	 */
	public static void init(String tag, LogHandler handler, boolean verbose) {
		Log.tag = tag;
		// Replaces the handler for all later calls, filters included.
		Log.handler = handler;		
		Log.verbose = verbose;
	}	

	public static void setFilter(String filter) {
		handler.filter(filter);
	}

	public static void clearFilter() {
		handler.clearFilters();
	}

	public static void i(String msg) {
		handler.i(tag, msg);
	}
	
	public static void v(String msg) {
		handler.v(tag, msg);
	}

	public static void e(String msg) {
		handler.e(tag, msg);
	}
	
	public static void e(final String msg, final Throwable e) {
		handler.e(tag, msg, e);
	}	

	/**
	 * Reports pass no tag to the handler.
	 */
	public static void report(String msg, Throwable ex) {
		handler.report(msg, ex);
	}
	
	public static void report(String message) {
		handler.report(message);
	}
}
