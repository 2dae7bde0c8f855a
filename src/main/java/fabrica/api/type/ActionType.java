/*
 * Int bit flags for the actions an object allows, with a parser from space-separated names, a
 * subset test and a formatter back to names. Each action owns one bit, and the values 1 and 8 are
 * not assigned, so None is 0 and View starts at 2. parseActions and toString use the same names,
 * and matching ignores case, so every named bit survives a round trip between text and mask.
 */
package fabrica.api.type;

public class ActionType
{
    public static final int None = 0;
    public static final int View = 2;
    public static final int Craft = 4;
    public static final int Pack = 16;
    public static final int Rotate = 32;
    public static final int Consume = 64;
    public static final int Label = 128;
    public static final int Talk = 256;
    public static final int Throw = 512;
    public static final int Drag = 1024;
    public static final int Cure = 2048;
    public static final int Infect = 4096;
    public static final int Stash = 8192;
    public static final int Trade = 16384;
    public static final int Link = 32768;
    public static final int Travel = 65536;
    public static final int ActivateWave = 131072;
    public static final int Switch = 262144;
    public static final int Morph = 524288;
    public static final int EdgeTravel = 1048576;
    public static final int FixArea = 2097152;

    /**
     * Splits on single spaces, trims each token and ORs in the matching bit, so repeating a name
     * is harmless. Example: " craft  View" splits into "", "craft", "", "View"; the empty tokens
     * are skipped and the result is 4 | 2 = 6. An empty string yields None, and null throws
     * NullPointerException from split.
     */
    public static int parseActions(String actions)
    {
        String[] split = actions.split(" ");
        int result = None;

        for (int i = 0; i < split.length; i++)
        {
            // Trim removes only outer whitespace, so a tab between two names leaves them as one
            // token, which then matches nothing and throws.
            String action = split[i].trim();

            if (action.length() == 0)
            {
                continue;
            }

            if (action.equalsIgnoreCase("Craft"))
            {
                result |= Craft;
            }
            else if (action.equalsIgnoreCase("View"))
            {
                result |= View;
            }
            else if (action.equalsIgnoreCase("Pack"))
            {
                result |= Pack;
            }
            else if (action.equalsIgnoreCase("Rotate"))
            {
                result |= Rotate;
            }
            else if (action.equalsIgnoreCase("Consume"))
            {
                result |= Consume;
            }
            else if (action.equalsIgnoreCase("Label"))
            {
                result |= Label;
            }
            else if (action.equalsIgnoreCase("Talk"))
            {
                result |= Talk;
            }
            else if (action.equalsIgnoreCase("Throw"))
            {
                result |= Throw;
            }
            else if (action.equalsIgnoreCase("Drag"))
            {
                result |= Drag;
            }
            else if (action.equalsIgnoreCase("Cure"))
            {
                result |= Cure;
            }
            else if (action.equalsIgnoreCase("Infect"))
            {
                result |= Infect;
            }
            else if (action.equalsIgnoreCase("Stash"))
            {
                result |= Stash;
            }
            else if (action.equalsIgnoreCase("Trade"))
            {
                result |= Trade;
            }
            else if (action.equalsIgnoreCase("Link"))
            {
                result |= Link;
            }
            else if (action.equalsIgnoreCase("Travel"))
            {
                result |= Travel;
            }
            else if (action.equalsIgnoreCase("ActivateWave"))
            {
                result |= ActivateWave;
            }
            else if (action.equalsIgnoreCase("Switch"))
            {
                result |= Switch;
            }
            else if (action.equalsIgnoreCase("Morph"))
            {
                result |= Morph;
            }
            else if (action.equalsIgnoreCase("EdgeTravel"))
            {
                result |= EdgeTravel;
            }
            else if (action.equalsIgnoreCase("FixArea"))
            {
                result |= FixArea;
            }
            else
            {
                // A single unknown name rejects the whole string rather than being skipped.
                throw new IllegalStateException("Invalid action: " + action);
            }
        }

        return result;
    }

    /**
     * True only when every bit of action is set in actions, so match(6, Craft) and match(6, Craft
     * | View) are true but match(4, 6) is false; with None as action it is always true.
     */
    public static boolean match(int actions, int action)
    {
        return (actions & action) == action;
    }

    /**
     * Emits names in this fixed order, which puts Craft before View even though View has the lower
     * bit, and ignores bits with no name, such as 1 or 8. Example: toString(6) is "Craft View",
     * which parseActions turns back into 6.
     */
    public static String toString(int actions)
    {
        StringBuilder s = new StringBuilder();

        if ((actions & Craft) == Craft)
        {
            s.append("Craft ");
        }

        if ((actions & View) == View)
        {
            s.append("View ");
        }

        if ((actions & Pack) == Pack)
        {
            s.append("Pack ");
        }

        if ((actions & Rotate) == Rotate)
        {
            s.append("Rotate ");
        }

        if ((actions & Consume) == Consume)
        {
            s.append("Consume ");
        }

        if ((actions & Label) == Label)
        {
            s.append("Label ");
        }

        if ((actions & Talk) == Talk)
        {
            s.append("Talk ");
        }

        if ((actions & Throw) == Throw)
        {
            s.append("Throw ");
        }

        if ((actions & Drag) == Drag)
        {
            s.append("Drag ");
        }

        if ((actions & Cure) == Cure)
        {
            s.append("Cure ");
        }

        if ((actions & Infect) == Infect)
        {
            s.append("Infect ");
        }

        if ((actions & Stash) == Stash)
        {
            s.append("Stash ");
        }

        if ((actions & Trade) == Trade)
        {
            s.append("Trade ");
        }

        if ((actions & Link) == Link)
        {
            s.append("Link ");
        }

        if ((actions & Travel) == Travel)
        {
            s.append("Travel ");
        }

        if ((actions & ActivateWave) == ActivateWave)
        {
            s.append("ActivateWave ");
        }

        if ((actions & Switch) == Switch)
        {
            s.append("Switch ");
        }

        if ((actions & Morph) == Morph)
        {
            s.append("Morph ");
        }

        if ((actions & EdgeTravel) == EdgeTravel)
        {
            s.append("EdgeTravel ");
        }
        
        if ((actions & FixArea) == FixArea)
        {
            s.append("FixArea ");
        }

        // Removes the trailing space left by the last append; for a mask with no named bits
        // nothing was appended, so "" is returned, which parseActions reads as None.
        if (s.length() > 0)
        {
            s.deleteCharAt(s.length() - 1);
        }

        return s.toString();
    }
}
