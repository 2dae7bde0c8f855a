/*
 * Holds one static crash reporter and forwards reports to it; setCrashReporter must run before any
 * reportCrash call.
 */
package fabrica.analytics.client;

public class CrashReportManager {
	static CrashReporterInterface crashReporter = null;
	
	public static void setCrashReporter(CrashReporterInterface crashRpter) {
		crashReporter = crashRpter;
	}
	
	public static void reportCrash(String exTag, Exception ex) {
		crashReporter.reportCrash(exTag, ex);
	}

}
