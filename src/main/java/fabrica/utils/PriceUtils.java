/*
 * Prices items from their Dna entry, looked up by dnaId, and from their quality. Sell prices scale
 * the Dna sell price by quality. Repair and improve prices scale the repair price by the missing
 * quality. Every result is rounded up to a long.
 */
package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;

public class PriceUtils
{
    public static synchronized long getSellPrice(ItemState item)
    {
        Dna dna = DnaMap.get(item.dnaId);
        
        // The result is clamped to [1, sellPrice]. With a sellPrice of 40, quality 0.25 gives 10,
        // quality 1.5 gives 60 and is capped to 40, and quality 0.01 gives 0.4 and is raised to 1.
        // A sellPrice of 0 still yields 1.
        float price = ((float) dna.sellPrice) * item.quality;
        
        if (price > dna.sellPrice)
            price = dna.sellPrice;
        if (price < 1.0f)
            price = 1.0f;
        
        return (long) Math.ceil(price);
    }
    
    public static synchronized long getSellPrice(EntityState item)
    {
        Dna dna = DnaMap.get(item.dnaId);
        
        float price = ((float) dna.sellPrice) * item.quality;
        
        if (price > dna.sellPrice)
            price = dna.sellPrice;
        if (price < 1.0f)
            price = 1.0f;
        
        return (long) Math.ceil(price);
    }
    
    public static synchronized long getRepairPrice(ItemState item)
    {
        Dna dna = DnaMap.get(item.dnaId);
        
        // Example: a repairPrice of 50 at quality 0.5 costs 25, and full quality costs 0.
        float price = ((float) dna.repairPrice) * (1.0f - item.quality);
        
        return (long) Math.ceil(price);
    }
    
    public static synchronized long getImprovePrice(EntityState item)
    {
        Dna dna = DnaMap.get(item.dnaId);
        
        float price = ((float) dna.repairPrice) * (1.0f - item.quality);
        
        return (long) Math.ceil(price);
    }
}
