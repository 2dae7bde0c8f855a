package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.SnsAccountAssociationCheckResponseBody;
import fabrica.social.constants.SocialEnums;

public interface SnsAPI {

    /**
     * A single snsUserKey is passed, and sessionKey is the last argument here.
     */
    APIResponse<SnsAccountAssociationCheckResponseBody> checkSnsAccountAssociation(
            final SocialEnums.SocialNetworkSite snsSite,
            final String snsUserKey,
            final String sessionKey);

}
