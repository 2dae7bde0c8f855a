/*
 * Builds an item's display name and puts a translated quality tag in front when an equippable
 * item's quality is below 0.9.
 */
package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.type.EquipType;
import fabrica.i18n.Translate;

public class QualityUtils
{
    
    public static String getName(Dna dna, String name, String label, float quality)
    {
        // A null name falls back to the label only if the label is non-empty; otherwise name stays
        // as given, which may be null.
        if (name == null && label != null && label.length() > 0)
            name = label;
        
        if ((quality == 1.0f) //
                || (dna.equip == EquipType.None) // Not equippable
                || quality >= .9) // Near perfect
        {
            return name;
        }
        
        String qualityClassTag;
        // The bands are [0.6, 0.9) Medium, [0.3, 0.6) Low, (0, 0.3) VeryLow, and 0 or below
        // Broken. For example, quality 0.45 gives the translated Low tag, a space, and the name.
        if (quality >= .6)
        {
            qualityClassTag = "Quality.Equip.Medium";
        }
        else if (quality >= .3)
        {
            qualityClassTag = "Quality.Equip.Low";
        }
        else if (quality > 0)
        {
            qualityClassTag = "Quality.Equip.VeryLow";
        }
        else
        {
            qualityClassTag = "Quality.Equip.Broken";
        }
        
        name = Translate.translate(qualityClassTag) + " " + name;
        
        return name;
    }
}
