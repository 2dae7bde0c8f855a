/*
 * Single-bit int flags for kinds of surface on bits 0 through 13, with a strict parser for one
 * name, a lenient parser for a space-separated list and an overlap test.
 */
package fabrica.api.type;

public class Surface
{
    public static final int None = 0;
    public static final int Grass = 1;
    public static final int Water = 1 << 1;
    public static final int Dirt = 1 << 2;
    public static final int Sand = 1 << 3;
    public static final int SeaWater = 1 << 4;
    public static final int Paved = 1 << 5;
    public static final int Block = 1 << 6;
    public static final int Road = 1 << 7;
    public static final int Wood = 1 << 8;
    public static final int Air = 1 << 9;
    public static final int Floor = 1 << 10;
    public static final int Mark = 1 << 11;
    public static final int Roof = 1 << 12;
    public static final int ControlPoint = 1 << 13;

    /**
     * Reads exactly one name, ignoring case, and accepts "None"; unknown names or null throw
     * IllegalStateException.
     */
    public static int parseSurface(String surface)
    {
        int result = None;

        if ("None".equalsIgnoreCase(surface))
        {
            result = None;
        }
        else if ("Grass".equalsIgnoreCase(surface))
        {
            result = Grass;
        }
        else if ("Water".equalsIgnoreCase(surface))
        {
            result = Water;
        }
        else if ("Dirt".equalsIgnoreCase(surface))
        {
            result = Dirt;
        }
        else if ("Sand".equalsIgnoreCase(surface))
        {
            result = Sand;
        }
        else if ("SeaWater".equalsIgnoreCase(surface))
        {
            result = SeaWater;
        }
        else if ("Paved".equalsIgnoreCase(surface))
        {
            result = Paved;
        }
        else if ("Block".equalsIgnoreCase(surface))
        {
            result = Block;
        }
        else if ("Road".equalsIgnoreCase(surface))
        {
            result = Road;
        }
        else if ("Wood".equalsIgnoreCase(surface))
        {
            result = Wood;
        }
        else if ("Air".equalsIgnoreCase(surface))
        {
            result = Air;
        }
        else if ("Floor".equalsIgnoreCase(surface))
        {
            result = Floor;
        }
        else if ("Mark".equalsIgnoreCase(surface))
        {
            result = Mark;
        }
        else if ("Roof".equalsIgnoreCase(surface))
        {
            result = Roof;
        }
        else if ("ControlPoint".equalsIgnoreCase(surface))
        {
            result = ControlPoint;
        }
        else
        {
            throw new IllegalStateException("Invalid surface type: " + surface);
        }

        return result;
    }

    /**
     * ORs in the bit of each recognised token. Unlike parseSurface, unrecognised tokens, empty
     * tokens from repeated spaces and "None" are skipped without error, so "Grass  Mud sand" gives
     * 1 | 8 = 9 and "" gives 0. Null throws NullPointerException from split.
     */
    public static int parseSurfaces(String surfaces)
    {
        String[] split = surfaces.split(" ");
        int result = None;

        for (int i = 0; i < split.length; i++)
        {
            String test = split[i];

            if (test.equalsIgnoreCase("Grass"))
            {
                result |= Grass;
            }
            else if (test.equalsIgnoreCase("Water"))
            {
                result |= Water;
            }
            else if (test.equalsIgnoreCase("Dirt"))
            {
                result |= Dirt;
            }
            else if (test.equalsIgnoreCase("Sand"))
            {
                result |= Sand;
            }
            else if (test.equalsIgnoreCase("SeaWater"))
            {
                result |= SeaWater;
            }
            else if (test.equalsIgnoreCase("Paved"))
            {
                result |= Paved;
            }
            else if (test.equalsIgnoreCase("Block"))
            {
                result |= Block;
            }
            else if (test.equalsIgnoreCase("Road"))
            {
                result |= Road;
            }
            else if (test.equalsIgnoreCase("Wood"))
            {
                result |= Wood;
            }
            else if (test.equalsIgnoreCase("Air"))
            {
                result |= Air;
            }
            else if (test.equalsIgnoreCase("Floor"))
            {
                result |= Floor;
            }
            else if (test.equalsIgnoreCase("Mark"))
            {
                result |= Mark;
            }
            else if (test.equalsIgnoreCase("Roof"))
            {
                result |= Roof;
            }
            else if (test.equalsIgnoreCase("ControlPoint"))
            {
                result |= ControlPoint;
            }
        }

        return result;
    }

    /**
     * True if any bit overlaps: match(Grass | Sand, Sand | Water) is true. match(x, None) is
     * always false, the opposite of ActionType.match with None.
     */
    public static boolean match(int flags, int mask)
    {
        return (flags & mask) > 0;
    }
}
