/*
 * Byte codes for combat modes, with a parser that maps a mode name to its code.
 */
package fabrica.api.type;

public class CombatType
{
    public static final byte Default = 0;
    public static final byte PvP = 1;
    public static final byte PvE = 2;
    public static final byte Disabled = 3;

    /**
     * Matching ignores case, and any other string throws IllegalStateException; null also throws,
     * since equalsIgnoreCase called on a literal returns false for null.
     */
    public static byte parse(String combatType)
    {
        byte result;

        if ("Default".equalsIgnoreCase(combatType))
        {
            result = CombatType.Default;
        }
        else if ("PvP".equalsIgnoreCase(combatType))
        {
            result = CombatType.PvP;
        }
        else if ("PvE".equalsIgnoreCase(combatType))
        {
            result = CombatType.PvE;
        }
        else if ("Disabled".equalsIgnoreCase(combatType))
        {
            result = CombatType.Disabled;
        }
        else
        {
            throw new IllegalStateException("Invalid CombatType " + combatType);
        }

        return result;
    }
}
