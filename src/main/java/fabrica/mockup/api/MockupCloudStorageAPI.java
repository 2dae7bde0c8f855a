/*
 * Supplies a new MockupStaticFileAPI each time the static file API is requested.
 */
package fabrica.mockup.api;

import fabrica.cloudstorage.api.CloudStorageAPI;
import fabrica.cloudstorage.api.StaticFileAPI;

public class MockupCloudStorageAPI implements CloudStorageAPI {

    @Override
    public StaticFileAPI staticFileAPI() {
        return new MockupStaticFileAPI();
    }

    
}
