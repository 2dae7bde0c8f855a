/*
 * Long bit masks that tag creatures, weapons and other objects by group, with a parser from
 * space-separated names, an any-bit test, an all-bits test and a formatter back to names. Bits 0
 * through 24 each hold one name; PlayerZombie is bit 17 although it is declared third. Each shift
 * is done on an int and then widened, so a new value needs a shift below 31, or a 1L operand, to
 * avoid a negative int being sign-extended.
 */
package fabrica.api.type;

public class Group
{
    public static final long None = 0;
    public static final long Player = (1);
    public static final long Zombie = (1 << 1);
    public static final long PlayerZombie = (1 << 17);

    // monster grouping categories
    public static final long Human = (1 << 2);
    public static final long Herbivore = (1 << 3);
    public static final long Carnivore = (1 << 4);

    // weapon categories
    public static final long Blade = (1 << 5);
    public static final long Axe = (1 << 6);
    public static final long Pickaxe = (1 << 7);
    public static final long Hammer = (1 << 8);  // blunt objects
    public static final long Fire = (1 << 9);
    public static final long Firearm = (1 << 10);
    public static final long Ranged = (1 << 11);

    public static final long Healer = (1 << 12);


    public static final long Enemy = (1 << 13);
    public static final long Shelter = (1 << 14);
    public static final long Fixer = (1 << 15);
    public static final long Food = (1 << 16);

    public static final long Leader = (1 << 18);
    public static final long EnemyLeader = (1 << 19);
    public static final long Structure = (1 << 20);
    public static final long Poison = (1 << 21);
    public static final long Electricity = (1 << 22);

    public static final long ZombieLeader = (1 << 23);

    public static final long Sentry = (1 << 24);

    /**
     * ORs together the bit of each space-separated name, ignoring case. Unlike
     * ActionType.parseActions, tokens are not trimmed and empty ones are not skipped, so a double
     * or leading space produces an empty token that throws. Example: "Zombie Enemy" gives 2 | 8192
     * = 8194.
     */
    public static long parseGroup(String group)
    {
        // An empty string splits into one empty token, which matches no name and throws; null
        // throws NullPointerException from split.
        String[] split = group.split(" ");
        long result = None;

        for (int i = 0; i < split.length; i++)
        {
            String test = split[i];
            // Because there is no trim, a token carrying a tab or other whitespace fails every
            // comparison and ends at the throw below.
            if (test.equalsIgnoreCase("Player"))
            {
                result |= Player;
            }
            else if (test.equalsIgnoreCase("Zombie"))
            {
                result |= Zombie;
            }
            else if (test.equalsIgnoreCase("PlayerZombie"))
            {
                result |= PlayerZombie;
            }
            else if (test.equalsIgnoreCase("Human"))
            {
                result |= Human;
            }
            else if (test.equalsIgnoreCase("Herbivore"))
            {
                result |= Herbivore;
            }
            else if (test.equalsIgnoreCase("Carnivore"))
            {
                result |= Carnivore;
            }
            else if (test.equalsIgnoreCase("Blade"))
            {
                result |= Blade;
            }
            else if (test.equalsIgnoreCase("Axe"))
            {
                result |= Axe;
            }
            else if (test.equalsIgnoreCase("Pickaxe"))
            {
                result |= Pickaxe;
            }
            else if (test.equalsIgnoreCase("Hammer"))
            {
                result |= Hammer;
            }
            else if (test.equalsIgnoreCase("Fire"))
            {
                result |= Fire;
            }
            else if (test.equalsIgnoreCase("Firearm"))
            {
                result |= Firearm;
            }
            else if (test.equalsIgnoreCase("Ranged"))
            {
                result |= Ranged;
            }
            else if (test.equalsIgnoreCase("Healer"))
            {
                result |= Healer;
            }
            else if (test.equalsIgnoreCase("Enemy"))
            {
                result |= Enemy;
            }
            else if (test.equalsIgnoreCase("Shelter"))
            {
                result |= Shelter;
            }
            else if (test.equalsIgnoreCase("Fixer"))
            {
                result |= Fixer;
            }
            else if (test.equalsIgnoreCase("Food"))
            {
                result |= Food;
            }
            else if (test.equalsIgnoreCase("Leader"))
            {
                result |= Leader;
            }
            else if (test.equalsIgnoreCase("EnemyLeader"))
            {
                result |= EnemyLeader;
            }
            else if (test.equalsIgnoreCase("Structure"))
            {
                result |= Structure;
            }
            else if (test.equalsIgnoreCase("Poison"))
            {
                result |= Poison;
            }
            else if (test.equalsIgnoreCase("Electricity"))
            {
                result |= Electricity;
            }
            else if (test.equalsIgnoreCase("ZombieLeader"))
            {
                result |= ZombieLeader;
            }
            else if (test.equalsIgnoreCase("Sentry"))
            {
                result |= Sentry;
            }
            else
            {
                throw new IllegalStateException(test + " is not a valid group.");
            }
        }

        if (split.length > 0 && result == 0)
        {
            throw new IllegalStateException(group + " is not a valid group.");
        }

        return result;
    }

    /**
     * True when groups and mask share at least one bit, e.g. match(Zombie | Enemy, Zombie |
     * Player) is true. Because the test is > 0, an overlap in only the sign bit would read as no
     * match; the current masks all stay within bits 0 to 24.
     */
    public static boolean match(long groups, long mask)
    {
        return (groups & mask) > 0;
    }

    /**
     * True only when every bit of mask is present: hasGroup(8194, Zombie | Enemy) is true,
     * hasGroup(2, Zombie | Enemy) is false, and hasGroup(x, None) is always true.
     */
    public static boolean hasGroup(long groups, long mask)
    {
        return (groups & mask) == mask;
    }

    /**
     * Names follow declaration order rather than bit order, so PlayerZombie (bit 17) is printed
     * third, and bits with no name are dropped. toString(8194) gives "Zombie Enemy", which
     * parseGroup turns back into 8194.
     */
    public static String toString(long group)
    {
        StringBuilder s = new StringBuilder();

        if ((group & Player) == Player)
        {
            s.append("Player ");
        }

        if ((group & Zombie) == Zombie)
        {
            s.append("Zombie ");
        }

        if ((group & PlayerZombie) == PlayerZombie)
        {
            s.append("PlayerZombie ");
        }

        if ((group & Human) == Human)
        {
            s.append("Human ");
        }

        if ((group & Herbivore) == Herbivore)
        {
            s.append("Herbivore ");
        }

        if ((group & Carnivore) == Carnivore)
        {
            s.append("Carnivore ");
        }

        if ((group & Blade) == Blade)
        {
            s.append("Blade ");
        }

        if ((group & Axe) == Axe)
        {
            s.append("Axe ");
        }

        if ((group & Pickaxe) == Pickaxe)
        {
            s.append("Pickaxe ");
        }

        if ((group & Hammer) == Hammer)
        {
            s.append("Hammer ");
        }

        if ((group & Fire) == Fire)
        {
            s.append("Fire ");
        }

        if ((group & Firearm) == Firearm)
        {
            s.append("Firearm ");
        }

        if ((group & Ranged) == Ranged)
        {
            s.append("Ranged ");
        }

        if ((group & Healer) == Healer)
        {
            s.append("Healer ");
        }

        if ((group & Enemy) == Enemy)
        {
            s.append("Enemy ");
        }

        if ((group & Shelter) == Shelter)
        {
            s.append("Shelter ");
        }

        if ((group & Fixer) == Fixer)
        {
            s.append("Fixer ");
        }

        if ((group & Food) == Food)
        {
            s.append("Food ");
        }

        if ((group & Leader) == Leader)
        {
            s.append("Leader ");
        }

        if ((group & EnemyLeader) == EnemyLeader)
        {
            s.append("EnemyLeader ");
        }

        if ((group & Structure) == Structure)
        {
            s.append("Structure ");
        }

        if ((group & Poison) == Poison)
        {
            s.append("Poison ");
        }

        if ((group & Electricity) == Electricity)
        {
            s.append("Electricity ");
        }

        if ((group & ZombieLeader) == ZombieLeader)
        {
            s.append("ZombieLeader ");
        }

        if ((group & Sentry) == Sentry)
        {
            s.append("Sentry ");
        }

        // Drops the trailing space; for None nothing was appended and "" is returned, which
        // parseGroup would reject.
        if (s.length() > 0)
        {
            s.deleteCharAt(s.length() - 1);
        }

        return s.toString();
    }
}
