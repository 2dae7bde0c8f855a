/*
 * Desktop crash reporter whose reportCrash does nothing with the report; get() creates one shared
 * instance on first call and returns it afterwards.
 */
package fabrica.analytics.client;

public class CrashReporterDesktop implements CrashReporterInterface {
	private static CrashReporterDesktop crashReporter = null;
	
	public static CrashReporterDesktop get() {
		if (crashReporter == null)
			crashReporter = new CrashReporterDesktop();
		return crashReporter;
	}
	
	private CrashReporterDesktop() {
		
	}
	
	@Override
	public void reportCrash(String exceptionTag, Exception appException) {
	}
	
}
