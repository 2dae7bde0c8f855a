/*
 * Runs the mockup social API's handshake for a desktop device, then its clan listing, and checks
 * the fixed values they return. These are the session key, a guest username, a connected channel
 * on the Intro map with its game server port, and the clan tags.
 */
package fabrica.mockup.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fabrica.api.response.APIResponse;
import fabrica.social.api.SocialAPI;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.HandshakeResponseBody;
import fabrica.social.constants.SocialEnums;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class MockupSocialAPITest {
    /**
     * A single mockup instance supplies both the user API and the clan API.
     */
    private final SocialAPI social = new MockupSocialAPI();

    @Test
    public void handshakeLandsOnTheIntroChannelAndClansAreListed() {
        APIResponse<HandshakeResponseBody> handshake = social.userAPI().handshake(
                SocialEnums.OSPlatform.Desktop, "device", "en", null);
        assertEquals(APIResponse.Status.OK, handshake.getStatus());
        HandshakeResponseBody body = handshake.getBody();
        assertEquals("DEBUG_SESSION_KEY", body.getSessionKey());
        assertEquals("Guest", body.getUsername());
        assertTrue(body.getHasConnectedChannel());
        assertEquals("X3Y3", body.getChannelInfo().getChannelName());
        assertEquals("Intro", body.getChannelInfo().getMapName());
        assertEquals(7081, body.getChannelInfo().getGameServerPort());

        APIResponse<List<ClanInfo>> clans = social.clanAPI().list();
        assertEquals(APIResponse.Status.OK, clans.getStatus());
        // Collecting the tags in a set makes the check independent of the order in which clans are
        // listed.
        Set<String> tags = new HashSet<String>();
        for (ClanInfo clan : clans.getBody()) {
            tags.add(clan.getTag());
        }
        assertTrue(tags.contains("cool_tribe") && tags.contains("mdk"));
    }
}
