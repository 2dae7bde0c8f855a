package fabrica.utils;

/**
 * Level system used by both client and server to calculate exp costs and level.
 */
public class LevelUtils {

    // Obviously changing any of these will affect gameplay balance.
    private static final double MULTIPLIER = 0.35; // constant defines the scale of the arc
    /**
     * At 0.0, deathXpCost returns 0 for every input.
     */
    private static final double COST_MULT = 0.0; // scale of death cost
    private static final int MAX_LEVEL = 99;

    /**
     * Calculates the character's level, based on accumulated experience points.
     *
     * @param xp Experience point pool
     *
     * @return Level achieved by the accumulated experience points
     *
     * @see LevelUtils#xpRequired(int level)
     */
    public static byte level(int xp) {
        // Level is 0.35 * sqrt(xp), truncated and capped at 99, which keeps the cast to byte in
        // range. For example, 100 xp gives 3.5, so level 3.
        double level = Math.sqrt(xp) * MULTIPLIER;
        if (level > MAX_LEVEL) level = MAX_LEVEL;
        return (byte)level;
    }

    /**
     * Calculates the xp required to reach the specified level.
     *
     * @param level Level found
     *
     * @return xp Number of experience points necessary to reach the given level.
     *
     * @see LevelUtils#level(int xp)
     */
    public static int xpRequired(int level) {
        // Inverse of level(), the least xp that level() turns into this level: level 10 gives
        // (10 / 0.35)^2 = 816.33, so 817. The sum is checked, as rounding can miss by one.
        double xp = (level / MULTIPLIER);
        int required = (int)(xp * xp);
        while (Math.sqrt(required) * MULTIPLIER < level) required++;
        return required;
    }

    /**
     * Calculates experience point amount necessary to revive from death.
     *
     * @param currentXp The user's accumulated xp in the current map.
     *
     * @return Amount of experience points to subtract from accumulated xp.
     */
    public static int deathXpCost(int currentXp) {
        double reviveXpCost = Math.sqrt(currentXp) * MULTIPLIER * COST_MULT;
        return (int)reviveXpCost;
    }

    /**
     * Calculates the amount of experience points the attacker earns, based on the target's level.
     * Attacking a target more than one level above pays the most, attacking a target more than
     * one level below pays the least, and anything in between gives a modest amount.
     *
     * @param attackerXp The total experience points in the attacker's kitty.
     * @param targetXp The total experience points in the target's kitty.
     *
     * @return Amount of experience points to award the attacker.
     */
    public static int combatXpRewardOrPenalty(int attackerXp, int targetXp) {
        final byte attackerLevel = LevelUtils.level(attackerXp);
        final byte targetLevel = LevelUtils.level(targetXp);
        // Levels within one of each other count as peers. Attacker 5 against target 7 earns 10,
        // against 6 earns 5, and against 3 earns 1.
        final int xp;
        // Attacking up pays (target is higher level than attacker)
        if (attackerLevel < targetLevel - 1)
            xp = 10;
        // Attacking down pays little (attacker is higher level than target)
        else if (attackerLevel > targetLevel + 1)
            xp = 1;
        // Attacking a peer just gives a modest amount
        else
            xp = 5;
        return xp;
    }

    /**
     * Prints xp, level, that level's threshold, the next threshold and percent progress, stopping
     * once level() returns 99.
     */
    public static void main(String[] args) {
        // Go 1-99ish and dump level curve vs xp required
        byte level = 0;
        int xp = 0;
        while (level < MAX_LEVEL) {
            level = level(xp);
            int levelXp = xpRequired(level);
            int nextLevelXp = xpRequired(level + 1);
            float levelPercent = (float)(xp - levelXp) / (nextLevelXp - levelXp) * 100.0f;

            System.out.println(xp + "xp = " + level + " (" + levelXp + ") -> " + nextLevelXp + " " + levelPercent + "%");

            xp += 1;
        }
    }
}
