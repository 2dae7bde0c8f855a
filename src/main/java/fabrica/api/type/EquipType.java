/*
 * Byte codes for equipment slots, with conversions between slot names and codes in both
 * directions.
 */
package fabrica.api.type;

public class EquipType
{
    public static final byte None = 0;
    public static final byte Backpack = 1;
    public static final byte Legs = 2;
    public static final byte Body = 3;
    public static final byte Head = 4;
    public static final byte Hand = 5;

    /**
     * Matching ignores case, and unknown names and null give None instead of throwing, because
     * equalsIgnoreCase called on a literal treats null as a mismatch.
     */
    public static byte parse(String equipType)
    {
        return "Hand".equalsIgnoreCase(equipType) ? Hand
              : "Head".equalsIgnoreCase(equipType) ? Head
              : "Body".equalsIgnoreCase(equipType) ? Body
              : "Legs".equalsIgnoreCase(equipType) ? Legs
              : "Backpack".equalsIgnoreCase(equipType) ? Backpack
              : None;
    }

    /**
     * Takes an int, so a byte code widens into it; the byte constants work as case labels because
     * they are compile-time constants, and any unknown code returns "None".
     */
    public static String toString(int equipType)
    {
        switch (equipType)
        {
            case None:
                return "None";
            case Backpack:
                return "Backpack";
            case Legs:
                return "Legs";
            case Body:
                return "Body";
            case Head:
                return "Head";
            case Hand:
                return "Hand";
        }
        return "None";
    }
}
