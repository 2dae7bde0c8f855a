/*
 * Defines the draw layers as small integer codes, each backed by a growable list of Renderables.
 * GameRenderer draws the layers in ascending code order, so the numbering sets the draw order and
 * its grouping (for example codes up to LowStatic) picks the light buffer and renderer.
 */
package fabrica.game;

import com.badlogic.gdx.utils.Array;

import fabrica.g3d.Renderable;

public class Layer extends Array<Renderable> {
    public static final byte Terrain = 0;
    public static final byte LowDecorator = 1;
    public static final byte LowStatic = 2;
    public static final byte StaticItem = 3;
    public static final byte LowSkinned = 4;
    public static final byte Water = 5;
    public static final byte LowAdditive = 6;
    public static final byte HighStatic = 7;
    public static final byte HighSkinned = 8;
    public static final byte HighDecorator = 9;
    public static final byte Particle = 10;
    public static final int Additive = 11;
    /**
     * Number of layers; it sizes GameRenderer's layer array, so it must stay one more than the
     * largest code.
     */
    public static final byte Count = 12;

    public Layer() {
        // Typed backing array, so items can be handed to the sort as a Renderable array.
        super(Renderable.class);
    }

    /**
     * Maps a layer name to its code, ignoring case, so "lowstatic" gives 2; any other name, null
     * included, throws IllegalStateException.
     */
    public static byte parse(String layer) {
        if ("Terrain".equalsIgnoreCase(layer))
            return Terrain;
        if ("LowDecorator".equalsIgnoreCase(layer))
            return LowDecorator;
        if ("LowStatic".equalsIgnoreCase(layer))
            return LowStatic;
        if ("StaticItem".equalsIgnoreCase(layer))
            return StaticItem;
        if ("LowSkinned".equalsIgnoreCase(layer))
            return LowSkinned;
        if ("Water".equalsIgnoreCase(layer))
            return Water;
        if ("LowAdditive".equalsIgnoreCase(layer))
            return LowAdditive;
        if ("HighStatic".equalsIgnoreCase(layer))
            return HighStatic;
        if ("HighSkinned".equalsIgnoreCase(layer))
            return HighSkinned;
        if ("HighDecorator".equalsIgnoreCase(layer))
            return HighDecorator;
        if ("Particle".equalsIgnoreCase(layer))
            return Particle;
        if ("Additive".equalsIgnoreCase(layer))
            return Additive;

        throw new IllegalStateException("Invalid layer: " + layer);
    }
}
