package fabrica.api.model;

/**
 * Hair models, shaped like BodyModel: byte id, mesh path and icon position.
 */
public enum HairModel
{
    /**
     * id 0 with no mesh. getId(null) and unknown ids both resolve here.
     */
    None(0, null, 0, 0),

    ShortHair(1, "Chars/ShortHair", 1, 12),
    LongHair(2, "Chars/LongHair", 2, 12),
    Mohawk(3, "Chars/Mohawk", 3, 12),
    Ponytail(4, "Chars/Ponytail", 4, 12),
    ;

    public final int iconX;
    public final int iconY;
    public final byte id;
    public final String mesh;

    private HairModel(int value, String mesh, int iconX, int iconY)
    {
        this.iconX = iconX;
        this.iconY = iconY;
        this.id = (byte)value;
        this.mesh = mesh;
    }

    public static byte getId(HairModel hairModel)
    {
        return hairModel == null ? 0 : hairModel.id;
    }

    /**
     * The choices of the character editor; None is left out but can still be named in
     * parseValues.
     */
    public static HairModel[] all = new HairModel[] {
        ShortHair,
        LongHair,
        Mohawk,
        Ponytail,
    };

    /**
     * Null gives an empty array and "all" (any case) gives every entry above. Otherwise it takes
     * space-separated names, for example "ShortHair Mohawk" gives {1, 3}.
     */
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

        String[] words = arg.split(" ");
        byte[] result = new byte[words.length];

        for (int i = 0; i < result.length; i++)
            result[i] = HairModel.valueOf(words[i].trim()).id;

        return result;
    }

    /**
     * Returns None rather than null when no id matches, so ids must stay unique.
     */
    public static HairModel getFromId(byte id)
    {
        for (HairModel h : HairModel.values())
        {
            if (h.id == id)
                return h;
        }

        return None;
    }
}
