/*
 * Plain mutable record of one mail item: a numeric id and a string key, an optional parent key, a
 * timestamp, sender and recipient, content with extra data, two enum categories and three flags.
 * Every field starts at its Java default (null, 0 or false) until set. The class checks no value
 * and ties no field to another.
 */
package fabrica.mockup.db.model;

import fabrica.social.constants.SocialEnums;

public class MockupMail {
	private long id;
	/**
	 * category and contentCategory have package access rather than private, so classes in
	 * fabrica.mockup.db.model can use them without the accessors.
	 */
	SocialEnums.MailCategory category;
	SocialEnums.ContentCategory contentCategory;
	private String mailKey;
	/**
	 * Holds another mail's key; nothing here checks that such a mail exists, and it stays null
	 * when unset.
	 */
	private String parentMailKey;
	private long timestamp;
	private String senderKey;
	private String senderUsername;
	private String recipientKey;
	private String content;
	private String extraData;

	/**
	 * The flag fields carry an is prefix that their accessors drop: isPublic/setPublic,
	 * isStickOnTop/setStickOnTop, isDeleted/setDeleted.
	 */
	private boolean isPublic;
	private boolean isStickOnTop;
	private boolean isDeleted;

	public MockupMail() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {

		this.id = id;
	}

	public SocialEnums.MailCategory getCategory() {
		return category;
	}

	public void setCategory(SocialEnums.MailCategory category) {
		this.category = category;
	}

	public SocialEnums.ContentCategory getContentCategory() {
		return contentCategory;
	}

	public void setContentCategory(SocialEnums.ContentCategory contentCategory) {
		this.contentCategory = contentCategory;
	}

	public String getMailKey() {
		return mailKey;
	}

	public void setMailKey(String mailKey) {
		this.mailKey = mailKey;
	}

	public String getParentMailKey() {
		return parentMailKey;
	}

	public void setParentMailKey(String parentMailKey) {
		this.parentMailKey = parentMailKey;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getSenderKey() {
		return senderKey;
	}

	public void setSenderKey(String senderKey) {
		this.senderKey = senderKey;
	}

	public String getSenderUsername() {
		return senderUsername;
	}

	public void setSenderUsername(String senderUsername) {

		this.senderUsername = senderUsername;
	}

	public String getRecipientKey() {
		return recipientKey;
	}

	public void setRecipientKey(String recipientKey) {
		this.recipientKey = recipientKey;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	public boolean isPublic() {
		return isPublic;
	}

	public void setPublic(boolean aPublic) {
		isPublic = aPublic;
	}

	public boolean isStickOnTop() {
		return isStickOnTop;
	}

	public void setStickOnTop(boolean stickOnTop) {
		isStickOnTop = stickOnTop;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean deleted) {
		isDeleted = deleted;
	}
}
