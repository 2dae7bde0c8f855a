/*
 * Maps the four sign names to direction indices 0 to 3, with -1 for anything else.
 */
package fabrica.api.type;

public class DirectionType
{
    public static int INVALID_DIRECTION = -1;

    public static int E = 0;
    public static int S = 1;
    public static int W = 2;
    public static int N = 3;
    /**
     * Matching is exact and case-sensitive, unlike the parsers beside it, so "travelsigne" or null
     * yields INVALID_DIRECTION.
     */
    public static int convertFromDnaName(String name) {
        int type = INVALID_DIRECTION;
        if("TravelSignE".equals(name)) {
            type = E;
        }
        else if("TravelSignS".equals(name)) {
            type = S;
        }
        else if("TravelSignW".equals(name)) {
            type = W;
        }
        else if("TravelSignN".equals(name)) {
            type = N;
        }
        return type;
    }

}
