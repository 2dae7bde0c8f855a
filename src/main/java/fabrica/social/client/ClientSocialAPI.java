/*
 * Supplies the client-side implementation for each social API area through the SocialAPI
 * interface. Each accessor builds a new implementation object on every call and the class keeps no
 * state, so callers share nothing through it and may call the accessors in any order.
 */
package fabrica.social.client;

import fabrica.social.api.AdminAPI;
import fabrica.social.api.ChannelAPI;
import fabrica.social.api.ClanAPI;
import fabrica.social.api.GameSessionAPI;
import fabrica.social.api.MailAPI;
import fabrica.social.api.MessagingAPI;
import fabrica.social.api.SnsAPI;
import fabrica.social.api.SocialAPI;
import fabrica.social.api.UserAPI;
import fabrica.social.client.impl.ClientAdminAPIImpl;
import fabrica.social.client.impl.ClientChannelAPIImpl;
import fabrica.social.client.impl.ClientClanAPIImpl;
import fabrica.social.client.impl.ClientGameSessionAPIImpl;
import fabrica.social.client.impl.ClientMailAPIImpl;
import fabrica.social.client.impl.ClientMessagingAPIImpl;
import fabrica.social.client.impl.ClientSnsAPIImpl;
import fabrica.social.client.impl.ClientUserAPIImpl;

/**
 * Two calls to the same accessor, such as userAPI() twice, return two distinct objects, so a
 * caller that needs one instance must keep it itself.
 */
public class ClientSocialAPI implements SocialAPI {

    @Override
    public AdminAPI adminAPI() {
        return new ClientAdminAPIImpl();
    }

    @Override
    public ChannelAPI channelAPI() {
        return new ClientChannelAPIImpl();
    }

    @Override
    public ClanAPI clanAPI() {
        return new ClientClanAPIImpl();
    }

    @Override
    public GameSessionAPI gameSessionAPI() {
        return new ClientGameSessionAPIImpl();
    }

    @Override
    public MailAPI mailAPI() {
        return new ClientMailAPIImpl();
    }

    @Override
    public MessagingAPI messagingAPI() {
        return new ClientMessagingAPIImpl();
    }

    @Override
    public SnsAPI snsAPI() {
        return new ClientSnsAPIImpl();
    }

    @Override
    public UserAPI userAPI() {
        return new ClientUserAPIImpl();
    }
}
