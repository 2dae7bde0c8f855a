/*
 * Hands out the mockup implementation of each social API. Every accessor builds a new instance on
 * each call, so no instance is shared between callers; MockupMailAPI still sees common data
 * because it reads and writes MockupDB's static DAOs rather than fields of its own.
 */
package fabrica.mockup.api;

import fabrica.social.api.AdminAPI;
import fabrica.social.api.ChannelAPI;
import fabrica.social.api.ClanAPI;
import fabrica.social.api.GameSessionAPI;
import fabrica.social.api.MailAPI;
import fabrica.social.api.MessagingAPI;
import fabrica.social.api.SnsAPI;
import fabrica.social.api.SocialAPI;
import fabrica.social.api.UserAPI;

public class MockupSocialAPI implements SocialAPI {

    /**
     * Two calls return two distinct objects, so identity comparison between results of the same
     * accessor is always false.
     */
    @Override
    public AdminAPI adminAPI() {
        return new MockupAdminAPI();
    }

    @Override
    public ChannelAPI channelAPI() {
        return new MockupChannelAPI();
    }

    @Override
    public ClanAPI clanAPI() {
        return new MockupClanAPI();
    }

    @Override
    public GameSessionAPI gameSessionAPI() {
        return new MockupGameSessionAPI();
    }

    @Override
    public MailAPI mailAPI() {
        return new MockupMailAPI();
    }

    @Override
    public MessagingAPI messagingAPI() {
        return new MockupMessagingAPI();
    }

    @Override
    public SnsAPI snsAPI() {
        return new MockupSnsAPI();
    }

    @Override
    public UserAPI userAPI() {
        return new MockupUserAPI();
    }
}
