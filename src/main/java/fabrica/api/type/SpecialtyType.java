package fabrica.api.type;

public class SpecialtyType
{
    public static final byte None = 0;
    public static final byte Warrior = 1;
    public static final byte Shooter = 2;
    public static final byte Scientist = 3;

    /**
     * Calls equalsIgnoreCase on the argument itself, so null throws NullPointerException before
     * reaching the IllegalStateException branch used for unknown names. Matching is
     * case-insensitive.
     */
    public static byte parse(String type)
    {
        int result;

        if (type.equalsIgnoreCase("Warrior"))
        {
            result = SpecialtyType.Warrior;
        }
        else if (type.equalsIgnoreCase("Shooter"))
        {
            result = SpecialtyType.Shooter;
        }
        else if (type.equalsIgnoreCase("Scientist"))
        {
            result = SpecialtyType.Scientist;
        }
        else if (type.equalsIgnoreCase("None"))
        {
            result = SpecialtyType.None;
        }
        else
        {
            throw new IllegalStateException("Invalid specialty type: " + type);
        }

        return (byte) result;
    }

    /**
     * Convenience method to match specialty types and ensure the specialty is not just none.
     *
     * @param type  specialty type 1.
     * @param match specialty type 2.
     *
     * @return true if the specialty types both are not none and the types are equivalent.
     */
    public static boolean match(byte type, byte match)
    {
        return type == match && type != SpecialtyType.None;
    }
}
