/*
 * Sends HTTP requests through one shared Apache HttpClient, built on first use with 60-second
 * connect and read timeouts. connect, postBinaryData and uploadFile check their arguments and pass
 * them to connectInternal. It sends a GET with a query string, a form-encoded or raw-byte POST, or
 * a multipart POST carrying a file, and returns the body of a 200 response as a Reader.
 * downloadFile takes a separate path: it GETs url/mediaType/fileKey, streams the body into a local
 * file and reports the outcome as a boolean instead of throwing.
 */
package fabrica.utils;

import fabrica.api.client.ClientAPIProxy;
import fabrica.social.constants.SocialEnums;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {
	/**
	 * Null until the first request calls buildHttpClient; after that every call, upload or
	 * download, reuses the same client.
	 */
	private static HttpClient httpclient = null;
	
	/**
	 * A null map is rejected here. GET appends the params to the URL and POST form-encodes them in
	 * the body; any status other than 200 ends in an IOException carrying the reason phrase.
	 */
	public static Reader connect(String url, HashMap<String,String> params, ClientAPIProxy.HttpMethod httpMethod) throws Exception {
		if ( params == null ) {
			throw new IOException("Invalid params!");
		}

		return connectInternal(url, params, null, httpMethod, false, null);
	}
	
	public static Reader postBinaryData(String url, byte[] binaryData) throws Exception {
		if( binaryData == null ) {
			throw new IOException("Invalid binaryData!");
		}
		
		// Params are null, so getParamList yields an empty list and the bytes alone form the POST
		// body.
		return connectInternal(url, null, binaryData, ClientAPIProxy.HttpMethod.POST, true, null);			
	} 
	
	/**
	 * Sends a multipart POST whose file part is named "filedata", followed by one text part for
	 * each param.
	 */
	public static Reader uploadFile(String url, HashMap<String, String> params, File attachment) 
		throws Exception {
		
		if ( params == null || attachment == null ) {
			throw new IOException("Invalid params!");
		}

		return connectInternal(url, params, null, ClientAPIProxy.HttpMethod.POST, false, attachment);
	}	
	
	public static boolean downloadFile(String url, SocialEnums.MediaType mediaType, String fileKey, String pathToDownloadedFile) {		
		return downloadInternal(url, mediaType, fileKey, pathToDownloadedFile);		
	}
	
	/**
	 * Returns false when execute throws, when the response has no entity or when writing the file
	 * fails. The status code is not read, so any body that arrives is written.
	 */
	private static boolean downloadInternal(String url, SocialEnums.MediaType mediaType, String fileKey, String pathToDownloadedFile) {
		boolean bSuccess = false;
		if( httpclient == null ) {
			buildHttpClient();			
		}
		
		// mediaType contributes its toString(), so url "u" and key "k" give "u/<mediaType>/k".
		String fullUrl = url + "/" + mediaType + "/" + fileKey;		   	    	    
	    HttpGet httpGet = new HttpGet( fullUrl );
	    HttpResponse response;
		try {
			response = httpclient.execute(httpGet);
		} catch (Exception e) {
			return bSuccess;
		}
	    HttpEntity entity = response.getEntity();	    
	    if( entity != null ) {
	    	BufferedInputStream bis = null;
	    	BufferedOutputStream bos = null;
	    	try {
				bis = new BufferedInputStream(entity.getContent());				
				bos = new BufferedOutputStream( new FileOutputStream( new File(pathToDownloadedFile) ) ); 
				int inByte;
				// Copies one byte at a time; the buffered streams keep this from becoming one
				// system call per byte.
				while((inByte = bis.read()) != -1) {
					bos.write(inByte);
				}
				bis.close();
				bos.close();
				// Set only after both streams have closed, so a failed flush on close still
				// reports false.
				bSuccess = true;
			} catch (Exception e) {
				// fail silently
			} finally {
				// Runs on both paths. On success the streams are already closed and closing them
				// again does nothing; on failure this releases the file handle.
				if( bos != null ) {
					try { bos.close(); } catch (IOException e) { }
				}
				if( bis != null ) {
					try { bis.close(); } catch (IOException e) { }
				}
			}
	    }

		return bSuccess;
	}
	
	private static void buildHttpClient() {
		HttpParams params = new BasicHttpParams();
		// Both limits are 60000 ms, so a stalled connect or a silent socket fails after one
		// minute.
		HttpConnectionParams.setConnectionTimeout(params,60000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		httpclient = new DefaultHttpClient(params);
	}
	
	private static Reader connectInternal(String url, HashMap<String, String> params, byte[] binaryData, 
			ClientAPIProxy.HttpMethod httpMethod, boolean sendingBinaryData, File attachment) throws Exception{
		if( httpclient == null ) {
			buildHttpClient();			
		}
		// A null map becomes an empty list, so the GET and POST branches below can use paramList
		// without checks.
		java.util.List<NameValuePair> paramList = getParamList(params);
		
		String responseString;
		try {
		    HttpResponse response;
			if (httpMethod == ClientAPIProxy.HttpMethod.GET) {
				String fullUrl = appendQueryParamsToUrl(url, paramList);
				HttpGet httpGet = new HttpGet(fullUrl);
				Log.v("ClientSideAPIProxy.callAPI, GET, fullUrl = " + fullUrl);
				response = httpclient.execute(httpGet);
			} else if (httpMethod == ClientAPIProxy.HttpMethod.POST && attachment == null) {
				HttpPost httpPost = new HttpPost(url);
				// The log shows the params as a query string even though this branch sends them in
				// the body.
				Log.v("ClientSideAPIProxy.callAPI, POST, url = " + appendQueryParamsToUrl(url, paramList));
				if(!sendingBinaryData) {
					httpPost.setEntity(new UrlEncodedFormEntity(paramList));
				} else {
					httpPost.setEntity(new ByteArrayEntity(binaryData));
				}
				response = httpclient.execute(httpPost);
			} else if (httpMethod == ClientAPIProxy.HttpMethod.POST && attachment != null ) {
				HttpPost httpPost = new HttpPost(url);
				
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				// BROWSER_COMPATIBLE mode writes part headers the way a browser form upload does.
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				builder.addBinaryBody("filedata", attachment, ContentType.DEFAULT_BINARY, attachment.getName());
				for ( NameValuePair pair : paramList ) {
					String key = pair.getName();
					String val = pair.getValue();
					StringBody stringBody;					
					stringBody = new StringBody(val);
					builder.addPart(key, stringBody);					
				}				
				HttpEntity entity = builder.build();
				httpPost.setEntity(entity);						
				response = httpclient.execute(httpPost);
				Log.v("ClientSideAPIProxy.callAPI, POST, attachment = " + attachment.getName() + ", url = " + appendQueryParamsToUrl(url, paramList));
			} else {
				throw new IOException( "Invalid http method!" );
			}

			final StatusLine statusLine = response.getStatusLine();
			// Only exactly 200 is accepted, so other 2xx codes such as 201 throw as well.
			if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
			    final ByteArrayOutputStream out = new ByteArrayOutputStream();
			    response.getEntity().writeTo(out);
			    out.close();
			    // toString() decodes the bytes with the platform default charset.
			    responseString = out.toString();
			} else {
			    //Closes the connection.
			    response.getEntity().getContent().close();
			    throw new IOException(statusLine.getReasonPhrase());
			}

		} catch (Exception e) {
			throw e;
		}

		Reader reader=null;
		// Every path that reaches here has set responseString, so a Reader is returned.
		if(responseString!=null)
			reader = new StringReader( responseString );
		return reader;
	}
	
	private static java.util.List<NameValuePair> getParamList(HashMap <String, String> params ) {
		java.util.List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		// binary posts carry no params
		if ( params == null ) {
			return paramList;
		}
		for ( Map.Entry<String,String> entry : params.entrySet() ) {
			String key = entry.getKey();
			String val = entry.getValue();
			paramList.add( new BasicNameValuePair(key, val) );
		}
		return paramList;
	}
	
	private static String appendQueryParamsToUrl(String url, java.util.List<NameValuePair> params) {
        // An empty list returns the URL unchanged. Otherwise [a=1, b=2] gives url?a=1&b=2, with
        // names and values URL-encoded as UTF-8.
        if(!params.isEmpty()) {
            String fullUrl = url;
            String delimiter = "?";
            for (NameValuePair nvp : params) {
                // Each pair is formatted alone so that the delimiter can be placed between pairs.
                fullUrl += delimiter + URLEncodedUtils.format(java.util.Collections.singletonList(nvp), "UTF-8");
                delimiter = "&";
            }
            url = fullUrl;
        }
        return url;
    }
}
