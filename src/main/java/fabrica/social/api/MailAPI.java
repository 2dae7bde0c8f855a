package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.ListMailChannelsResponseBody;
import fabrica.social.api.response.body.ListMailsResponseBody;
import fabrica.social.api.response.body.MailInfo;
import fabrica.social.constants.SocialEnums;

public interface MailAPI {

    /**
     * sessionKey is the last argument here, as in the other calls.
     */
    APIResponse<MailInfo> composeMail(
            final SocialEnums.MailCategory mailCategory,
            final SocialEnums.ContentCategory contentCategory,
            final String mailContent,
            final String extraData,
            final String recipientKey,
            final boolean isPublic,
            final boolean isStickOnTop,
            final String sessionKey);

    /**
     * The mail key is a String here, as in reviseMail; the int is the pageIndex.
     */
    APIResponse<ListMailsResponseBody> expandMail(
            final String mailKey,
            final int pageIndex,
            final String sessionKey);

    APIResponse<ListMailChannelsResponseBody> listMailChannels(
            final String sessionKey);

    APIResponse<ListMailsResponseBody> listMailSubjects(
            final SocialEnums.MailCategory mailCategory,
            final String senderKey,
            final int pageIndex,
            final String sessionKey);

    /**
     * A single mail key, maxMailKey, is passed, not a list of ids.
     */
    APIResponse<Void> markMailsAsRead(
            final String maxMailKey,
            final String sessionKey);

    /**
     * Unlike composeMail, this takes no MailCategory and no isPublic or isStickOnTop flags.
     */
    APIResponse<MailInfo> replyMail(
            final String parentMailKey,
            final SocialEnums.ContentCategory contentCategory,
            final String mailContent,
            final String extraData,
            final String sessionKey);

    /**
     * mailKey comes first, before mailContent and isDeleted.
     */
    APIResponse<MailInfo> reviseMail(
            final String mailKey,
            final String mailContent,
            final boolean isDeleted,
            final String sessionKey);

    APIResponse<MailInfo> updateMail(
            final String mailKey,
            final boolean isPublic,
            final boolean isStickOnTop,
            final String sessionKey);

}
