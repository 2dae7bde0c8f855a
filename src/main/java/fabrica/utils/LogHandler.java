package fabrica.utils;

/**
 * Implementation behind Log: DefaultLogHandler (java.util.logging) or GdxLogHandler (Gdx.app).
 */
public interface LogHandler {
	void filter(String pattern);

	void clearFilters();

	void i(String tag, String msg);

	void v(String tag, String msg);

	void e(String tag, String msg);

	void e(String tag, String msg, Throwable e);

	void report(String msg, Throwable ex);

	void report(String msg);
}
