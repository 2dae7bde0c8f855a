package fabrica;

/**
 * Values shared by client and server.
 */
public class Constants {
	/**
	 * The clan role id (SocialEnums.ClanMemberRole) from which a member counts as accepted:
	 * JuniorMember.
	 */
	public static final int CLAN_MINIMUM_RANK = 3;

	/**
	 * The clan colours to pick from, packed with red in the low byte (see ClanSymbol).
	 */
	public static final int[] CLAN_COLORS = new int[] {
		0x1d1d1d, // near black
		0xffffff, // white
		0x0000ff, // red
		0x00ff00, // green
		0xff0000, // blue
		0x00ffff, // yellow
		0xff00ff, // magenta
		0xffff00, // cyan
		0x0080ff, // orange
	};
}
