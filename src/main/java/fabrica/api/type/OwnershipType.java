/*
 * Byte codes for ownership, with a strict parser from names.
 */
package fabrica.api.type;

public class OwnershipType
{
    public static final byte None = 0;
    public static final byte Player = 1;

    /**
     * Builds the code in an int and narrows it to a byte at the end. Only "None" and "Player" are
     * accepted, in any case; anything else, including null, throws IllegalStateException.
     */
    public static byte parse(String type)
    {
        int result;

        if ("None".equalsIgnoreCase(type))
        {
            result = OwnershipType.None;
        }
        else if ("Player".equalsIgnoreCase(type))
        {
            result = OwnershipType.Player;
        }
        else
        {
            throw new IllegalStateException("Invalid ownership type: " + type);
        }

        return (byte) result;
    }
}
