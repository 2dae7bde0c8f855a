/*
 * Public-field record for one mail channel: recipient, sender, name, category, unread count and
 * the caller's management role.
 */
package fabrica.social.api.response.body;

import fabrica.social.constants.SocialEnums.MailCategory;
import fabrica.social.constants.SocialEnums.MailManagementRole;

public class MailChannelInfo {
	public String recipientKey;
	public String senderKey;
	public String channelName;
	public MailCategory mailCategory;
	public long numUnreadMails;
	public MailManagementRole mailManagementRole;
}
