/*
 * Builds a typed API response from a JSON reader. A null reader or unparseable input gives ERROR
 * with a message and no body. Otherwise status, errorCode and message come from the top-level
 * fields. The body goes to the subclass's parseBody only when it is present and not JSON null. The
 * no-argument constructor yields OK and calls parseBody with null.
 */
package fabrica.api.client;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.response.APIResponse;

import java.io.Reader;

public abstract class ClientAPIResponse<T> extends APIResponse<T> {
	public ClientAPIResponse() {
		status = Status.OK;			
		errorCode = 0;
		message = null;				
		// This runs during construction, before subclass field initializers, and passes null, so
		// parseBody must not rely on subclass fields and must accept null.
		body = parseBody(null);
	}
	
	public ClientAPIResponse(Reader reader) {				
		if(reader == null) {				
			status = Status.ERROR;							
			message = "Unable to access API server";
		}
 		else {
			JsonReader jsonReader = new JsonReader();

			JsonValue data;
			try {
				data = jsonReader.parse(reader);
			} catch (Exception e) {
				status = Status.ERROR;							
				message = "Unable to parse API response";
				
				return;
			}
			
			// A missing status becomes ERROR. An unknown string makes Status.valueOf throw
			// IllegalArgumentException outside the try, so the exception leaves the constructor.
			status = Status.valueOf(data.getString("status", "ERROR"));			
			errorCode = data.getLong("errorCode", 0L);
			message = data.getString("message", null);				
			
			if(data.has("body")) {
				JsonValue bodyData = data.get("body");
				
				if(!bodyData.isNull()) {
					body = parseBody(bodyData);
				}
			}
		}
	}
	
	public abstract T parseBody(JsonValue bodyData);	
	
	@Override
	public String toString() {
		String strRep = "{status: " + status + ", errorCode = " + errorCode;
		
		if(message != null) {
			strRep += ", message = " + message;
		} else {
			strRep += ", message = null";
		}
		
		if(body != null) {
			strRep += ", body = " + body;
		} else {
			strRep += ", body = null";
		}				
		
		return strRep;
	}
}
