package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.constants.SocialEnums;

public interface MessagingAPI {

    APIResponse<Void> registerCloudMessagingId(
            final SocialEnums.OSPlatform osPlatform,
            final String deviceKey,
            final String cloudMessagingId,
            final String sessionKey);

    /**
     * userKeyListStr lists the recipients in one string; the request is signed like the other
     * server calls.
     */
    APIResponse<Void> sendCloudMessage(
            final SocialEnums.OSPlatform osPlatform,
            final String userKeyListStr,
            final SocialEnums.MessageType type,
            final String title,
            final String message,
            final String timestamp,
            final String signature);

}
