/*
 * Entry point that exposes the static file upload and download API.
 */
package fabrica.cloudstorage.api;

public interface CloudStorageAPI {
    public StaticFileAPI staticFileAPI();
}
