/*
 * Reports the session manager's currently connected channel to the listener immediately, on the
 * calling thread.
 */
package fabrica.game;

import fabrica.C;

public class GameEngineConnection {

    public enum ServerType {
        TutorialServer,
        GameServer
    }

    public static void start(ServerType serverType, final GameEngineConnectionListener gecListener) {
        gecListener.onGameEngineReady(C.sessionManager.getConnectedChannel());
    }
}
