/*
 * Groups the eight social service interfaces behind one access point, with one accessor for each
 * service.
 */
package fabrica.social.api;

public interface SocialAPI {

    public AdminAPI adminAPI();

    public ChannelAPI channelAPI();

    public ClanAPI clanAPI();

    public GameSessionAPI gameSessionAPI();

    public MailAPI mailAPI();

    public MessagingAPI messagingAPI();

    public SnsAPI snsAPI();

    public UserAPI userAPI();

}
