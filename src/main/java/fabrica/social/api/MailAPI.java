package fabrica.social.api;

import fabrica.api.response.APIResponse;
import fabrica.social.api.response.body.ListMailChannelsResponseBody;
import fabrica.social.api.response.body.ListMailsResponseBody;
import fabrica.social.api.response.body.MailInfo;
import fabrica.social.constants.SocialEnums;

public interface MailAPI {

    /**
     * auth is the third argument here rather than the first.
     */
    APIResponse<MailInfo> composeMail(
            final SocialEnums.MailCategory type,
            final SocialEnums.ContentCategory category,
            final String auth,
            final String target,
            final String subject,
            final boolean friendsOnly,
            final boolean noReplies,
            final String content);

    /**
     * The mail id is an int here but a String in reviseMail.
     */
    APIResponse<ListMailsResponseBody> expandMail(
            final String auth,
            final int mid,
            final String thread);

    APIResponse<ListMailChannelsResponseBody> listMailChannels(
            final String auth);

    APIResponse<ListMailsResponseBody> listMailSubjects(
            final SocialEnums.MailCategory type,
            final String auth,
            final int offset,
            final String channel);

    /**
     * The ids are passed as one string.
     */
    APIResponse<Void> markMailsAsRead(
            final String auth,
            final String mailIds);

    /**
     * Unlike composeMail, this takes no MailCategory and no friendsOnly or noReplies flags.
     */
    APIResponse<MailInfo> replyMail(
            final String auth,
            final SocialEnums.ContentCategory category,
            final String target,
            final String subject,
            final String content);

    /**
     * mailId comes last, after content and friendsOnly.
     */
    APIResponse<MailInfo> reviseMail(
            final String auth,
            final String content,
            final boolean friendsOnly,
            final String mailId);

    APIResponse<MailInfo> updateMail(
            final String auth,
            final boolean deleted,
            final boolean read,
            final String action);

}
