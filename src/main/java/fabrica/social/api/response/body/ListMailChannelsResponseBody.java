package fabrica.social.api.response.body;

import java.util.ArrayList;
import java.util.List;

/**
 * The list is created with the body, so it is never null and starts empty.
 */
public class ListMailChannelsResponseBody {
	private String recipientKey;
	private List<MailChannelInfo> channelInfoList = new ArrayList<MailChannelInfo>();

	public String getRecipientKey() {
		return recipientKey;
	}

	public void setRecipientKey(String recipientKey) {
		this.recipientKey = recipientKey;
	}

	public void addChannelInfo(MailChannelInfo channelInfo) {
		channelInfoList.add(channelInfo);
	}

	/**
	 * Returns the live list, so a caller's changes alter this response body.
	 */
	public List<MailChannelInfo> getChannelInfoList() {
		return channelInfoList;
	}
}
