/*
 * Client-side CloudStorageAPI that returns a new ClientStaticFileAPIImpl on every staticFileAPI()
 * call and caches none.
 */
package fabrica.cloudstorage.client;

import fabrica.cloudstorage.api.CloudStorageAPI;
import fabrica.cloudstorage.api.StaticFileAPI;
import fabrica.cloudstorage.client.impl.ClientStaticFileAPIImpl;

public class ClientCloudStorageAPI implements CloudStorageAPI {

    @Override
    public StaticFileAPI staticFileAPI() {
        return new ClientStaticFileAPIImpl();
    }

}
