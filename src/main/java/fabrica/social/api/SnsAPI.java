package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.SnsAccountAssociationCheckResponseBody;
import fabrica.social.constants.SocialEnums;

public interface SnsAPI {

    /**
     * The ids are passed in one string, and auth is the last argument here.
     */
    APIResponse<SnsAccountAssociationCheckResponseBody> checkSnsAccountAssociation(
            final SocialEnums.SocialNetworkSite provider,
            final String snsIds,
            final String auth);

}
