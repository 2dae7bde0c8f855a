/*
 * Answers the messaging calls without doing anything: both methods ignore all of their arguments,
 * store no device registration and send no message, and report success with a MockupAPIResponse
 * that carries a null body, so callers that check only for success proceed as if the server had
 * accepted the request.
 */
package fabrica.mockup.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.MessagingAPI;
import fabrica.social.constants.SocialEnums;

public class MockupMessagingAPI implements MessagingAPI {
    @Override
    public APIResponse<Void> registerCloudMessagingId(SocialEnums.OSPlatform osPlatform,
                                                       String deviceKey,
                                                       String cloudMessagingId,
                                                       String sessionKey) {
        return new MockupAPIResponse<>(null);
    }

    /**
     * The signature and timestamp are not checked, so any values pass.
     */
    @Override
    public APIResponse<Void> sendCloudMessage(SocialEnums.OSPlatform osPlatform,
                                               String userKeyListStr,
                                               SocialEnums.MessageType type,
                                               String title,
                                               String message,
                                               String timestamp,
                                               String signature) {
        return new MockupAPIResponse<>(null);
    }
}
