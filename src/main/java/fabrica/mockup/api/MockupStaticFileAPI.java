/*
 * Fakes file storage: upload never reads the given file and returns a generated key, and download
 * writes nothing yet reports success, for any media type, key or path.
 */
package fabrica.mockup.api;

import fabrica.api.response.APIResponse;
import fabrica.cloudstorage.api.StaticFileAPI;
import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.social.constants.SocialEnums;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class MockupStaticFileAPI implements StaticFileAPI {
    /**
     * Static and atomic, so the count runs across all instances and concurrent uploads still
     * receive distinct numbers; the first key ends in 0, the next in 1.
     */
    private static final AtomicInteger uploads = new AtomicInteger();

    @Override
    public APIResponse<StaticFileUploadResponseBody> upload(SocialEnums.MediaType mediaType,
                                                             File attachement,
                                                             String appPackage,
                                                             String sessionKey,
                                                             String timestamp,
                                                             String signature) {
        StaticFileUploadResponseBody responseBody = new StaticFileUploadResponseBody();
        // Each upload yields a file key of its own, numbered in this process, and empty extra data,
        // whatever file or media type is given.
        responseBody.fileKey = "DEBUG_FILE_KEY" + uploads.getAndIncrement();
        responseBody.extraData = "";

        return new MockupAPIResponse<>(responseBody);
    }

    @Override
    public boolean download(SocialEnums.MediaType mediaType,
                            String fileKey,
                            String pathToFile) {
        // No file is written to pathToFile, so a caller that opens it afterwards may find nothing
        // there.
        return true;
    }
}
