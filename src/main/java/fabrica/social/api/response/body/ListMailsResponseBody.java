package fabrica.social.api.response.body;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The list is created with the body, so it is never null and starts empty.
 */
public class ListMailsResponseBody {
	private List<MailInfo> mailInfoList = new ArrayList<MailInfo>();

	public void addMailInfoList(Collection<MailInfo> mailInfos) {
		mailInfoList.addAll(mailInfos);
	}

	/**
	 * Returns the live list, so a caller's changes alter this response body.
	 */
	public List<MailInfo> getMailInfoList() {
		return mailInfoList;
	}
}
