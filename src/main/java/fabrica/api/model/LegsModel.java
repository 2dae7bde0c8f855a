/*
 * Lists the leg models, each with a wire id, a mesh path and two icon values, with the same
 * lookups as BodyModel. getId and getFromId map between models and ids, with None (id 0) as the
 * fallback. parseValues turns a list of constant names, or the word all, into ids.
 */
package fabrica.api.model;

public enum LegsModel {
    None(0, null, 0, 0),
    White(1, "Chars/WhitePants", 10, 16),
    Black(2, "Chars/BlackPants", 10, 14),
    Jeans(3, "Chars/JeansPants", 10, 13),
    Camo(4, "Chars/CamoPants", 10, 15),
    Rotten(5, "Chars/RottenPants", 0, 0),
    ;

    public final int iconX;
    public final int iconY;
    public final byte id;
    public final String mesh;

    private LegsModel(int value, String mesh, int iconX, int iconY) {
        this.iconX = iconX;
        this.iconY = iconY;
        this.id = (byte) value;
        this.mesh = mesh;
    }
    
    public static byte getId(LegsModel model) {
        return model == null ? 0 : model.id;
    }
    
    /**
     * Leaves out None and Rotten, so "all" yields {1, 2, 3, 4}.
     */
    public static LegsModel[] all = new LegsModel[] {
        White,
        Black,
        Jeans,
        Camo,
    };
    
    /**
     * A smaller subset than all that does not include Camo.
     */
    public static LegsModel[] editor = new LegsModel[] {
        White,
        Black,
        Jeans,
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
        
        // Each word must be an exact constant name: "Jeans Camo" gives {3, 4}, while an unknown
        // word makes valueOf throw IllegalArgumentException.
        String[] words = arg.split(" ");
        byte[] result = new byte[words.length];
        
        for (int i = 0; i < result.length; i++)
            result[i] = LegsModel.valueOf(words[i].trim()).id;
        
        return result;
    }
    
    public static LegsModel getFromId(byte id)
    {
        // An unknown id returns None, so this never returns null.
        for (LegsModel b : LegsModel.values())
        {
            if (b.id == id)
                return b;
        }
        
        return None;
    }
}
