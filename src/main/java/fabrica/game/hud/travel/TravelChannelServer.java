package fabrica.game.hud.travel;

/**
 * A game server that hosts channels, as a channel's info names it (id and name).
 */
public class TravelChannelServer {
	private final short serverId;
	private final String serverName;

	public TravelChannelServer(short serverId, String serverName) {
		this.serverId = serverId;
		this.serverName = serverName;
	}

	public short getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}
}
