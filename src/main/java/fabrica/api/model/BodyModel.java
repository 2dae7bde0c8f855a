/*
 * Lists the body models, each with a wire id, a mesh path and two icon values, and maps between
 * models, ids and constant names. getId and getFromId convert in both directions, with None (id 0)
 * as the fallback. parseValues turns a space-separated list of constant names, or the word all,
 * into ids.
 */
package fabrica.api.model;

public enum BodyModel
{
    None(0, null, 0, 0),
    
    WhiteShirt(1, "Chars/WhiteShirt", 3, 4),
    BlueShirt(2, "Chars/BlueShirt", 3, 11),
    RedShirt(3, "Chars/RedShirt", 6, 4),
    YellowShirt(4, "Chars/YellowShirt", 1, 10),
    GreenShirt(5, "Chars/GreenShirt", 2, 10),
    BlackShirt(6, "Chars/BlackShirt", 2, 11),
    GrayShirt(7, "Chars/GrayShirt", 1, 11),
    
    RottenShirt(8, "Chars/RottenShirt", 0, 0),
    MarauderShirt(9, "Chars/MarauderShirt", 0, 0),

    ;
    
    public final int iconX;
    public final int iconY;
    public final byte id;
    public final String mesh;
    
    private BodyModel(int value, String mesh, int iconX, int iconY)
    {
        this.iconX = iconX;
        this.iconY = iconY;
        this.id = (byte)value;
        this.mesh = mesh;
    }
    
    public static byte getId(BodyModel bodyModel)
    {
        return bodyModel == null ? 0 : bodyModel.id;
    }
    
    /**
     * Leaves out None, RottenShirt and MarauderShirt, so "all" in parseValues yields the ids 1
     * through 7.
     */
    public static BodyModel[] all = new BodyModel[] {
        WhiteShirt, 
        BlueShirt,
        RedShirt,
        YellowShirt,
        GreenShirt,
        BlackShirt,
        GrayShirt,
    };
    
    public static byte[] parseValues(String arg)
    {
        if (arg == null)
        {
            return new byte[0];
        }
        else if ("all".equalsIgnoreCase(arg))
        {
            byte[] result = new byte[all.length];
            
            for (int i = 0; i < result.length; i++)
                result[i] = all[i].id;
            
            return result;
        }
        
        // Words must be exact constant names separated by single spaces: "RedShirt GrayShirt"
        // gives {3, 7}. An unknown name, or the empty word left by a double space, makes valueOf
        // throw IllegalArgumentException.
        String[] words = arg.split(" ");
        byte[] result = new byte[words.length];
        
        for (int i = 0; i < result.length; i++)
            result[i] = BodyModel.valueOf(words[i].trim()).id;
        
        return result;
    }
    

    public static BodyModel getFromId(byte id)
    {
        // Scans every constant in turn; an unmatched id such as 12 falls back to None rather than
        // null.
        for (BodyModel b : BodyModel.values())
        {
            if (b.id == id)
                return b;
        }
        
        return None;
    }
    
    public static BodyModel[] editor = new BodyModel[] {
        WhiteShirt, 
        GrayShirt,
        BlackShirt,
    };
}
