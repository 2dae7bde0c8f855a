package fabrica.cloudstorage.api;

import fabrica.api.response.APIResponse;
import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.social.constants.SocialEnums;

import java.io.File;

/**
 * Upload and download of media files on the static server; upload returns the fileKey that
 * download takes, and download reports success as a boolean.
 */
public interface StaticFileAPI {
    /**
     * @return an APIResponse from the static server containing the fileKey of the newly uploaded file.
     */
    public APIResponse<StaticFileUploadResponseBody> upload(SocialEnums.MediaType mediaType,
                                                            File attachment,
                                                            String appPackage,
                                                            String sessionKey,
                                                            String timestamp,
                                                            String signature);

    /**
     * Downloads the file to local folder.
     *
     * @param mediaType  mediaType of file requested
     * @param fileKey    The fileKey of the file
     * @param pathToFile the full path including name of file after download
     */
    public boolean download(SocialEnums.MediaType mediaType,
                            String fileKey,
                            String pathToFile);

}
