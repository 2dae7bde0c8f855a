package fabrica;

import fabrica.social.api.SocialAPI;

/**
 * The social API that every program calls through: ClientSocialAPI (HTTP) or MockupSocialAPI
 * (in-process), set by the program's start.
 */
public class Api {
	public static SocialAPI social;
}
