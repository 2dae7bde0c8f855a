/*
 * Empty type used as the item type of invite-friend tiles.
 */
package fabrica.game.hud.travel;

public class TravelInviteFriend {
}
