package fabrica.social.api.response.body;

import fabrica.social.constants.SocialEnums.UserRelationship;

/**
 * The private user key behind a public one, and how the asking user relates to that user.
 */
public class GetUserKeyAndRelationshipResponseBody {
	private String userKey;
	private UserRelationship userRelationship;

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public UserRelationship getUserRelationship() {
		return userRelationship;
	}

	public void setUserRelationship(UserRelationship userRelationship) {
		this.userRelationship = userRelationship;
	}
}
