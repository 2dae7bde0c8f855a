/*
 * Two independent fields answer one check: a flag for whether a session already exists and the key
 * of that session. Nothing ties the key to the flag, and a fresh body reads false and null.
 */
package fabrica.social.api.response.body;

/**
 * Whether a session already exists for a social network account, and its key.
 */
public class SnsAccountAssociationCheckResponseBody {
	private boolean thereIsAlreadyASessionForTheSnsAccount;
	private String sessionKeyForTheSnsAccount;

	public boolean getThereIsAlreadyASessionForTheSnsAccount() {
		return thereIsAlreadyASessionForTheSnsAccount;
	}

	public void setThereIsAlreadyASessionForTheSnsAccount(boolean thereIsAlreadyASessionForTheSnsAccount) {
		this.thereIsAlreadyASessionForTheSnsAccount = thereIsAlreadyASessionForTheSnsAccount;
	}

	public String getSessionKeyForTheSnsAccount() {
		return sessionKeyForTheSnsAccount;
	}

	public void setSessionKeyForTheSnsAccount(String sessionKeyForTheSnsAccount) {
		this.sessionKeyForTheSnsAccount = sessionKeyForTheSnsAccount;
	}
}
