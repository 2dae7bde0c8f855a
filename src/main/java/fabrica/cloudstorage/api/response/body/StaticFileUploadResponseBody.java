package fabrica.cloudstorage.api.response.body;

/**
 * Body of the upload response, filled from the "fileKey" and "extraData" JSON fields.
 */
public class StaticFileUploadResponseBody {

    // A unique fileKey which you can later use to download the file.
    public String fileKey;

    // Any extra info about the upload.
    public String extraData;
}
