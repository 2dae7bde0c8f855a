/*
 * Client-side static file API that forwards its calls to ClientAPIProxy. upload sends the media
 * type, app package, session key, timestamp and signature as parameters, with the file attached,
 * in a POST to api/upload. It wraps the returned reader in a ClientAPIResponse whose parseBody
 * maps the JSON reply onto a StaticFileUploadResponseBody. download passes its arguments on to the
 * proxy's static-server download.
 */
package fabrica.cloudstorage.client.impl;

import com.badlogic.gdx.utils.JsonValue;

import fabrica.api.client.ClientAPIProxy;
import fabrica.api.client.ClientAPIResponse;
import fabrica.api.response.APIResponse;
import fabrica.cloudstorage.api.StaticFileAPI;
import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

import java.io.File;
import java.io.Reader;
import java.util.HashMap;

public class ClientStaticFileAPIImpl implements StaticFileAPI {

    @Override
    public APIResponse<StaticFileUploadResponseBody> upload(SocialEnums.MediaType mediaType,
                                                            File attachment,
                                                            String appPackage,
                                                            String sessionKey,
                                                            String timestamp,
                                                            String signature) {
        // mediaType must be non-null because toString is called on it; the other values are put in
        // as given.
        HashMap<String, String> params = new HashMap<String, String>();
         params.put("mediaType", mediaType.toString());
         params.put("appPackage", appPackage);
         params.put("sessionKey", sessionKey);
         params.put("timestamp", timestamp);
         params.put("signature", signature);
         Reader reader = ClientAPIProxy.callStaticFileAPI("api/upload", params, ClientAPIProxy.HttpMethod.POST, attachment);

         return new ClientAPIResponse<StaticFileUploadResponseBody>(reader) {
             @Override
             public StaticFileUploadResponseBody parseBody(JsonValue json) {
                 Log.v("ClientStaticFileAPIImpl.upload Response.body = " + json);

                 StaticFileUploadResponseBody responseBody = new StaticFileUploadResponseBody();
                 // Both fields are read as strings from the reply; the fileKey is what download
                 // later takes to fetch the file.
                 responseBody.fileKey = json.getString("fileKey");
                 responseBody.extraData = json.getString("extraData");
                 return responseBody;
             }
         };
    }

    @Override
    public boolean download(SocialEnums.MediaType mediaType, String fileKey, String pathToFile) {
        // Returns the proxy's boolean result unchanged, using the endpoint name "download".
        return ClientAPIProxy.downloadFromStaticServer("download", mediaType, fileKey, pathToFile);
    }
}
