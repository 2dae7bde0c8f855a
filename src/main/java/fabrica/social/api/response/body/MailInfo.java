/*
 * Public-field record for one mail message: sender, visibility, time, content type and text, extra
 * data, and unread and pinned flags.
 */
package fabrica.social.api.response.body;

import fabrica.social.constants.SocialEnums.ContentCategory;

public class MailInfo {
	public String mailKey;
	public String senderUsername;
	public String senderKey;
	public boolean isPublic;
	
	public long timestamp;
	public ContentCategory contentCategory;
	public String mailContent;
	public String extraData;
	public boolean unread;
	public boolean isStickOnTop;
}
