/*
 * Immutable value pairing a channel with the requested location and the key of the world to join;
 * the location is null when the player goes to their own place.
 */
package fabrica.game.channel;

public class ChannelDestination {
    private final Channel channel;
    private final String location;
    private final String locationKey;

    public ChannelDestination(Channel channel, String location, String locationKey) {
        this.channel = channel;
        this.location = location;
        this.locationKey = locationKey;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationKey() {
        return locationKey;
    }
}
