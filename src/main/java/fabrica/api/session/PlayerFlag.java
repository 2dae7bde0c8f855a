/*
 * Bit flags for a player: God is 1 and Mute is 2, combinable with OR.
 */
package fabrica.api.session;

public interface PlayerFlag {
    int God = 1;
    int Mute = 2;
}
