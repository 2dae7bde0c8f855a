/*
 * Callback that receives the connected channel's info once the game engine is ready.
 */
package fabrica.game;

import fabrica.social.api.response.body.ChannelInfo;

public interface GameEngineConnectionListener {
    void onGameEngineReady(ChannelInfo channelInfo);
}
