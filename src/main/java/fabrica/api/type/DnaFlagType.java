/*
 * Single-bit byte flags held in a Dna's flags field, with a name parser, a reverse lookup from
 * value to name and a bit test. Each flag takes its own bit, from 1 up to 64, so several can be
 * combined in one byte.
 */
package fabrica.api.type;

import fabrica.api.dna.Dna;

public class DnaFlagType
{
    public static final byte None = 0;
    public static final byte GameCredit = 1;
    public static final byte PremiumCredit = 1 << 1;
    public static final byte WaveSuccess = (1 << 2);
    public static final byte WaveFailure = (1 << 3);
    public static final byte ChasePlayer = (1 << 4);
    public static final byte Rare = (1 << 5);
    public static final byte Unique = (1 << 6);

    /**
     * Accepts a single flag name, not a space-separated list; matching ignores case, and unknown
     * names or null throw IllegalStateException.
     */
    public static byte parse(String flag)
    {
        byte result;

        if ("None".equalsIgnoreCase(flag))
        {
            result = None;
        }
        else if ("GameCredit".equalsIgnoreCase(flag))
        {
            result = GameCredit;
        }
        else if ("PremiumCredit".equalsIgnoreCase(flag))
        {
            result = PremiumCredit;
        }
        else if ("WaveSuccess".equalsIgnoreCase(flag))
        {
            result = WaveSuccess;
        }
        else if ("WaveFailure".equalsIgnoreCase(flag))
        {
            result = WaveFailure;
        }
        else if ("ChasePlayer".equalsIgnoreCase(flag))
        {
            result = ChasePlayer;
        }
        else if ("Rare".equalsIgnoreCase(flag))
        {
            result = Rare;
        }
        else if ("Unique".equalsIgnoreCase(flag))
        {
            result = Unique;
        }
        else
        {
            throw new IllegalStateException("Invalid flag type: " + flag);
        }

        return result;
    }

    /**
     * Recognises only single-flag values: a combined byte such as 3 (GameCredit plus
     * PremiumCredit) falls through to "None", as do 0 and any negative byte.
     */
    public static String asString(byte flag)
    {
        return 0 == flag ? "None"
              : 1 == flag ? "GameCredit"
              : 2 == flag ? "PremiumCredit"
              : 4 == flag ? "WaveSuccess"
              : 8 == flag ? "WaveFailure"
              : 16 == flag ? "ChasePlayer"
              : 32 == flag ? "Rare"
              : 64 == flag ? "Unique"
              : "None";
    }

    /**
     * True only when every bit of flag is set in dna.flags; with None as flag it is always true,
     * because any value ANDed with 0 is 0.
     */
    public static boolean hasFlag(Dna dna, byte flag) {
        return (dna.flags & flag) == flag;
    }

}
