/*
 * Category names as plain strings; parse and asString both return their argument unchanged, so
 * unknown names and null pass straight through.
 */
package fabrica.api.type;

public class CategoryType
{
    public static final String None = "None";
    public static final String Consumables = "Consumables";
    public static final String Player = "Player";
    public static final String Hidden = "Hidden";

    public static String parse(String category)
    {
        return category;
    }

    public static String asString(String category)
    {
        return category;
    }
}
