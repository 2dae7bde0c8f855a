/*
 * Carries a single count, numberOfChangesAllowed, returned after a username update; an unset body
 * reads 0.
 */
package fabrica.social.api.response.body;

public class UpdateUsernameResponseBody {
	private int numberOfChangesAllowed;

	public int getNumberOfChangesAllowed() {
		return numberOfChangesAllowed;
	}

	public void setNumberOfChangesAllowed(int numberOfChangesAllowed) {
		this.numberOfChangesAllowed = numberOfChangesAllowed;
	}
}
