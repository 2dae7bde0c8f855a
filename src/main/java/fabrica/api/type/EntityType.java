/*
 * Byte codes for entity kinds; isPlayer treats every positive code as a player, so Normal,
 * Moderator and Admin count but NonPlayer and Wave do not.
 */
package fabrica.api.type;

public class EntityType
{
    public static final byte Normal = 127;
    public static final byte Moderator = 2;
    public static final byte Admin = 1;
    public static final byte NonPlayer = 0;
    public static final byte Wave = -1;

    public static boolean isPlayer(byte playerType)
    {
        return playerType > NonPlayer;
    }

    /**
     * Any unlisted code, such as 5, is reported as "Normal".
     */
    public static String getName(byte type)
    {
        return type == Wave ? "Wave"
              : type == NonPlayer ? "NonPlayer"
              : type == Admin ? "Admin"
              : type == Moderator ? "Moderator"
              : "Normal";
    }
}
