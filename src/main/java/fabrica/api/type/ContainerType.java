/*
 * Byte codes for container kinds, with a case-insensitive parser from names.
 */
package fabrica.api.type;

public class ContainerType
{
    public static final byte None = 0;
    public static final byte Public = 1;
    public static final byte Private = 2;
    public static final byte Dispenser = 3;

    /**
     * Unlike most parsers beside it, this one never throws: result starts at None and stays there
     * for an unknown name or null, so "box" yields 0.
     */
    public static byte parse(String container)
    {
        byte result = None;

        if ("None".equalsIgnoreCase(container))
        {
            result = None;
        }
        else if ("Public".equalsIgnoreCase(container))
        {
            result = Public;
        }
        else if ("Private".equalsIgnoreCase(container))
        {
            result = Private;
        }
        else if ("Dispenser".equalsIgnoreCase(container))
        {
            result = Dispenser;
        }

        return result;
    }
}
