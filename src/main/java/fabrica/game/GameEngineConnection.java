package fabrica.game;

import fabrica.C;
import fabrica.social.api.response.body.ChannelInfo;

public class GameEngineConnection {

    public enum ServerType {
        TutorialServer,
        GameServer
    }

    /**
     * Calls the listener immediately with the session manager's connected channel.
     */
    public static void start(ServerType serverType, final GameEngineConnectionListener gecListener) {
        ChannelInfo channel = C.sessionManager.getConnectedChannel();
        gecListener.onGameEngineReady(channel);
    }
}
