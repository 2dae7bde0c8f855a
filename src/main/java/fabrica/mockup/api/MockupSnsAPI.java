/*
 * Answers an SNS association check with a fixed result: whatever site, SNS user key or session key
 * comes in, it reports that no session exists for that SNS account and gives a null session key
 * for it, wrapped in a MockupAPIResponse.
 */
package fabrica.mockup.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.SnsAPI;
import fabrica.social.api.response.body.SnsAccountAssociationCheckResponseBody;
import fabrica.social.constants.SocialEnums;

public class MockupSnsAPI implements SnsAPI {
    @Override
    public APIResponse<SnsAccountAssociationCheckResponseBody> checkSnsAccountAssociation(SocialEnums.SocialNetworkSite snsSite,
                                                                                           String snsUserKey,
                                                                                           String sessionKey) {
        SnsAccountAssociationCheckResponseBody responseBody = new SnsAccountAssociationCheckResponseBody();
        responseBody.setThereIsAlreadyASessionForTheSnsAccount(false);
        responseBody.setSessionKeyForTheSnsAccount(null);
        return new MockupAPIResponse<>(responseBody);
    }
}
