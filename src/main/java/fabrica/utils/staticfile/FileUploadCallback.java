/*
 * Receives an upload outcome: server response body on success, else an error code.
 */
package fabrica.utils.staticfile;

import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.utils.ErrorCode;

public interface FileUploadCallback {
    void onSuccess(StaticFileUploadResponseBody responseBody);
    void onError(ErrorCode errorCode);
}
