/*
 * One-method contract for receiving a tagged exception as a report.
 */
package fabrica.analytics.client;

public interface CrashReporterInterface {
	void reportCrash(String exceptionTag, Exception appException);
}
