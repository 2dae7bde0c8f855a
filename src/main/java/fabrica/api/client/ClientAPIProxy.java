/*
 * Holds three static base URLs and sends HTTP calls to them through HttpUtils. Each setter adds a
 * trailing slash if one is missing, and each call joins the base with a relative path. A call made
 * while its base is still null returns null, as does a request that throws. Those errors are
 * logged only when Log.verbose is set. Every call method is synchronized static, so they share the
 * class lock and run one at a time.
 */
package fabrica.api.client;

import fabrica.social.constants.SocialEnums;
import fabrica.utils.HttpUtils;
import fabrica.utils.Log;

import java.io.File;
import java.io.Reader;
import java.util.HashMap;

public class ClientAPIProxy {		
	
	/**
	 * Each base stays null until its setter is called, and the call methods that use it refuse to
	 * build a URL while it is null.
	 */
	private static String socialHostUrl = null;
	private static String creditHostUrl = null;
	private static String staticFileHostUrl = null;
	
	public static void setSocialHostUrl(String scHostUrl) {
		socialHostUrl = scHostUrl;
		
		if(socialHostUrl != null) {
			if(!socialHostUrl.endsWith("/")) {
				socialHostUrl += "/";
			}
		}
	}
	
	public static void setCreditHostUrl(String crHostUrl) {
		creditHostUrl = crHostUrl;
		
		if(creditHostUrl != null) {
			if(!creditHostUrl.endsWith("/")) {
				creditHostUrl += "/";
			}
		}
	}
	
	public static void setStaticFileHostUrl(String sfHostUrl) {
		staticFileHostUrl = sfHostUrl;
		
		if(staticFileHostUrl != null) {
			if(!staticFileHostUrl.endsWith("/")) {
				staticFileHostUrl += "/";
			}
		}
	}
		
	/**
	 * Returns null instead of throwing, both when the base is unset and when HttpUtils fails, so
	 * callers must check for null.
	 */
	public synchronized static Reader callSocialAPI(String relativeUrl, HashMap<String, String> params, HttpMethod httpMethod) {
		Reader reader = null;
		
		try {					
			if(socialHostUrl == null) {
				throw new IllegalStateException("socialHostUrl not intialized yet!");
			}
			String url = socialHostUrl + relativeUrl;
			
			reader = HttpUtils.connect(url, params, httpMethod);
		}
		catch(Exception e) {
			if(Log.verbose)Log.e("ClientAPIProxy: " + relativeUrl, e);
		}
				
		return reader;
	}

	public synchronized static Reader postBinaryDataToSocialAPI(String relativeUrl, byte[] binaryData) {
		Reader reader = null;
		
		try {					
			if(socialHostUrl == null) {
				throw new IllegalStateException("socialHostUrl not intialized yet!");
			}
			String url = socialHostUrl + relativeUrl;
			
			reader = HttpUtils.postBinaryData(url, binaryData);
		}
		catch(Exception e) {
			if(Log.verbose)Log.e("ClientAPIProxy: " + relativeUrl, e);
		}
				
		return reader;
	}
	
	public synchronized static Reader callCreditAPI(String relativeUrl, HashMap<String, String> params, HttpMethod httpMethod) {
		Reader reader = null;
		
		try {					
			if(creditHostUrl == null) {
				throw new IllegalStateException("creditHostUrl not intialized yet!");
			}
			String url = creditHostUrl + relativeUrl;
			
			reader = HttpUtils.connect(url, params, httpMethod);
		}
		catch(Exception e) {
			if(Log.verbose)Log.e("ClientAPIProxy: " + relativeUrl, e);
		}
				
		return reader;
	}
		
	/**
	 * Only a POST with a non-null attachment uploads the file. A GET, or a POST with no file, goes
	 * through plain connect, and no file is sent.
	 */
	public synchronized static Reader callStaticFileAPI(String relativeUrl, HashMap<String, String> params, HttpMethod httpMethod, File attachment) {
		Reader reader = null;
		
		try {					
			if(staticFileHostUrl == null) {
				throw new IllegalStateException("staticFileHostUrl not intialized yet!");
			}
			String url = staticFileHostUrl + relativeUrl;
			
			if(httpMethod == HttpMethod.POST && attachment != null) {
				reader = HttpUtils.uploadFile(url, params, attachment);
			}
			else {
				reader = HttpUtils.connect(url, params, httpMethod);
			}			
		}
		catch(Exception e) {
			if(Log.verbose)Log.e("ClientAPIProxy: " + relativeUrl, e);
		}
				
		return reader;
	}
	
	/**
	 * Unlike the other calls, a missing base is logged whatever Log.verbose says, and the method
	 * returns false. Otherwise it returns the result of HttpUtils.downloadFile.
	 */
	public synchronized static boolean downloadFromStaticServer(String relativeUrl, SocialEnums.MediaType mediaType, String fileKey, String pathToDownloadedFile) {
		boolean downloaded = false;
		
		if(staticFileHostUrl == null) {
			Log.e("ClientAPIProxy: " + relativeUrl, new IllegalStateException("staticFileHostUrl not intialized yet!"));
		}
		else {					
			String url = staticFileHostUrl + relativeUrl;
			
			downloaded = HttpUtils.downloadFile(url, mediaType, fileKey, pathToDownloadedFile);		
		}
		
		return downloaded;
	}
	
	public enum HttpMethod {
		GET,
		POST
	}
}
