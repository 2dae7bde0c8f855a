/*
 * Keeps a local media cache with one directory per media type under a storage root, each cached
 * file named after its server fileKey. initialize() must run first, because it sets the root that
 * every cache path is built from. upload() sends a file on a background thread and renames it to
 * the returned fileKey, get() returns a cached path or downloads into it, and
 * getNextTemporaryFilePath() hands out fresh numbered names. Server URLs come from the first three
 * characters of a fileKey unless a host override is set.
 */
package fabrica.utils.staticfile;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.response.APIResponse;
import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.CloudStorageUtils;
import fabrica.utils.DateTimeUtils;
import fabrica.utils.ErrorCode;
import fabrica.utils.Log;
import fabrica.utils.file.FileUtils;

import java.io.File;
import java.io.IOException;

public class StaticFileManager {
    private static final String NEXT_FILE_INDEX = "nextFileIndex";
    private static final String SETTINGS = "settings";
    private static final String extensionSeparator = ".";

    /**
     * The static-file host of a setting (client.properties' staticFileAPIUrl, GameSettings on
     * Android); null keeps the host given by the handshake's server key.
     */
    private static String staticFileHostUrl = null;

    private FileHandle localStaticFileRoot = null;
    private String pathToLocalStaticFileRoot;

    public StaticFileManager(String pathToLocalStaticFileRoot) {
        this.pathToLocalStaticFileRoot = pathToLocalStaticFileRoot;
    }

    /**
     * Creates the root and an Image, Audio and Video subdirectory when absent; an IOException is
     * only logged, which leaves the root unset if getStorageFile failed.
     */
    public void initialize() {
        try {
            localStaticFileRoot = FileUtils.getStorageFile(pathToLocalStaticFileRoot);
            if (!localStaticFileRoot.exists()) {
                localStaticFileRoot.mkdirs();
            }

            SocialEnums.MediaType[] mediaTypes = {SocialEnums.MediaType.Image, SocialEnums.MediaType.Audio, SocialEnums.MediaType.Video};
            for (SocialEnums.MediaType mediaType : mediaTypes) {
                FileHandle staticFileRoot = FileUtils.getStorageFile(localStaticFileRoot + "/" + mediaType.toString());
                if (!staticFileRoot.exists()) {
                    staticFileRoot.mkdirs();
                }
            }
        }
        catch (IOException e) {
            Log.e("Error: " + e.getMessage());
        }
    }

    public void upload(final SocialEnums.MediaType mediaType, final String pathToFile, final FileUploadCallback callback) {
        // The upload runs on its own thread, so the callback is invoked on that thread, not the
        // caller's.
        new Thread() {
            @Override
            public void run() {
                File attachment = new File(pathToFile);
                if (attachment.exists() && (!attachment.isDirectory())) {
                    String sessionKey = C.sessionManager.getCachedSessionKey();
                    String timestamp = DateTimeUtils.getNumSecondsSinceEpochString();
                    String appPackage = C.appEvents.getAppPackage();

                    // If signing fails, the failure is recorded and the upload is still sent with
                    // an empty signature; the signed text is mediaType:appPackage:timestamp, keyed
                    // by the session key.
                    String signature = "";
                    try {
                        signature = CloudStorageUtils.Signature.generateSignature(mediaType.toString() + ":" + appPackage + ":" + timestamp, sessionKey);
                    } catch (Exception e) {
                        AnalyticsManager.event("D.FailedToGenSig", 300, "error", e.getMessage());
                    }

                    Log.v("StaticFileManager.upload(): attachment = " + attachment.getName());
                    APIResponse<StaticFileUploadResponseBody> response = C.cloudStorageAPI.staticFileAPI().upload(mediaType, attachment, appPackage, sessionKey, timestamp, signature);
                    if (response.getStatus() == APIResponse.Status.OK) {
                        String fileKey = response.getBody().fileKey;

                        // Rename the file to its fileKey so that get() finds it in the cache: cached files are
                        // named after their fileKey inside a directory per media type.
                        renameFile(pathToFile, fileKey);

                        // The rename lands where get() looks only if pathToFile lies in this media
                        // type's cache directory, as paths from getNextTemporaryFilePath do; a
                        // failed rename is only logged and onSuccess still runs.
                        callback.onSuccess(response.getBody());
                    } else {
                        AnalyticsManager.event("D.FailedToUpload", 300, "errorCode", response.getErrorCode(), "errorMessage", response.getMessage());
                        callback.onError(ErrorCode.ApiError);
                    }
                } else {
                    AnalyticsManager.event("D.FailedToPrepareUpload", 300, "pathToFile", pathToFile);
                    callback.onError(ErrorCode.FileNotFound);
                }
            }
        }.start();
    }

    /**
     * Returns null when the key resolves outside the cache directory or the download fails. The
     * download runs while holding this object's lock, so concurrent get and
     * getNextTemporaryFilePath calls wait for it.
     */
    public synchronized String get(SocialEnums.MediaType mediaType, String fileKey) {
        String cachedFilePath = getCachedStaticFilePath(mediaType, fileKey);
        if (cachedFilePath == null)
            return null;
        File cachedFile = new File(cachedFilePath);
        if (!cachedFile.exists()) {
            boolean success = C.cloudStorageAPI.staticFileAPI().download(mediaType, fileKey, cachedFilePath);
            if (!success)
                cachedFilePath = null;
        }

        return cachedFilePath;
    }

    public synchronized String getNextTemporaryFilePath(SocialEnums.MediaType mediaType, String fileExtension) throws IOException {
        Preferences preferences = C.getPreferences(SETTINGS);
        // The counter lives in the settings preferences, so numbering continues across runs; for
        // example index 0 with extension "m4a" for Audio gives "<root>/Audio/0.m4a" and stores 1.
        long nextFileIndex = preferences.getLong(NEXT_FILE_INDEX, 0);

        String localFilePath = getCacheDirectory(mediaType) + Long.toString(nextFileIndex) + extensionSeparator + fileExtension;

        nextFileIndex++;

        preferences.putLong(NEXT_FILE_INDEX, nextFileIndex);
        // Flushing persists the increment before the name is handed out, and synchronized keeps
        // two callers on this instance from reading the same index.
        preferences.flush();

        return localFilePath;
    }

    public String getStaticFileServerUrlByFileKey(String fileKey) {
        String staticFileServerKey = getStaticFileServerKey(fileKey);
        // A fileKey shorter than three characters has no server key and yields null, even when a
        // host override is set; "abc123" gives server key "abc".
        return staticFileServerKey == null ? null : getStaticFileServerUrlByServerKey(staticFileServerKey);
    }

    public static void setStaticFileHostUrl(String url) {
        staticFileHostUrl = url;
    }

    public String getStaticFileServerUrlByServerKey(String staticFileServerKey) {
        // A set override wins for every key; otherwise the server key fills one of two host
        // patterns chosen by C.debug.
        if (staticFileHostUrl != null) {
            return staticFileHostUrl;
        }
        return C.debug ? String.format("http://static-test-%s.cdn.example:8081/", staticFileServerKey)
                : String.format("http://static-%s.cdn.example:8081/", staticFileServerKey);
    }

    private String getStaticFileServerKey(String fileKey) {
        return fileKey.length() < 3 ? null : fileKey.substring(0, 3);
    }

    private void renameFile(String originalPathToFile, String fileKey) {
        File originalFile = new File(originalPathToFile);
        String parentDirectory = originalFile.getParentFile().getAbsolutePath();
        String newPathToFile = parentDirectory + "/" + fileKey;

        File newFile = new File(newPathToFile);
        // A fileKey with path segments such as "../x" would put the file outside its directory, so
        // the rename is skipped and only logged.
        if (!isWithinDirectory(originalFile.getParentFile(), newFile)) {
            Log.e("Cannot rename file: invalid fileKey = " + fileKey);
            return;
        }
        // An existing target is recorded as a duplicate, but the rename is still attempted.
        if (newFile.exists()) {
            AnalyticsManager.event("D.DupStaticFilename", 300, "fileKey", fileKey);
        }

        boolean success = originalFile.renameTo(newFile);
        if (!success) {
            AnalyticsManager.event("D.CantRenameFile", 300, "originalPath", originalPathToFile, "newPath", newPathToFile);
            Log.e("Cannot rename file: originalPath = " + originalPathToFile + ", newPath = " + newPathToFile);
        }
    }

    private String getCacheDirectory(SocialEnums.MediaType mediaType) {
        return localStaticFileRoot.file().getAbsolutePath() + "/" + mediaType.toString() + "/";
    }

    private String getCachedStaticFilePath(SocialEnums.MediaType mediaType, String fileKey) {
        String cacheDirectory = getCacheDirectory(mediaType);
        String filePath = cacheDirectory + fileKey;
        // Keys that resolve outside the media type's cache directory make get() return null.
        if (!isWithinDirectory(new File(cacheDirectory), new File(filePath))) {
            Log.e("Invalid fileKey for cache: " + fileKey);
            return null;
        }
        return filePath;
    }

    private static boolean isWithinDirectory(File directory, File candidate) {
        try {
            // Canonical paths resolve ".." and symbolic links, and the trailing separator stops a
            // sibling such as "Image2" from matching "Image". For example candidate
            // "/r/Image/../Audio/k" resolves to "/r/Audio/k", which fails base "/r/Image/". An
            // IOException counts as outside.
            String base = directory.getCanonicalPath() + File.separator;
            return candidate.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
