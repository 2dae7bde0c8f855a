/*
 * Writes prices.csv in the working directory, replacing any earlier file, as semicolon-separated
 * rows. Each Dna with a positive price, sell price, repair price or recipe price gets one row. The
 * row is followed by a crafter and price pair for each priced recipe. Rows are sorted by category
 * and then name, with a blank line before each new category.
 */
package fabrica.utils;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.Recipe;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DnaUtils
{
    public static void exportPriceList()
    {
        PrintWriter out = null;
        try {
            out = new PrintWriter(new BufferedWriter(new FileWriter("prices.csv", false)));
            out.println("Id;Name;Price;Sell;Repair;Recipe;Price");

            ArrayList<Dna> list = new ArrayList<Dna>(DnaMap.listAll());

            // Collections.sort is stable, so sorting by name first and then by category leaves
            // names in alphabetical order within each category.
            Collections.sort(list, new Comparator<Dna>() {
                public int compare(Dna o1, Dna o2) {
                    return o1.name.compareTo(o2.name);
                }
            });

            Collections.sort(list, new Comparator<Dna>() {
                public int compare(Dna o1, Dna o2) {
                    return o1.category.compareTo(o2.category);
                }
            });

            // The first printed row gets a blank line before it unless its category is "None".
            String lastCategory = "None";

            for (Dna dna : list) {
                StringBuilder sb = new StringBuilder();
                sb.append(dna.id);
                sb.append(";");
                sb.append(dna.name);
                sb.append(";");
                // Prices are truncated to whole numbers, so 19.99 is written as 19.
                sb.append((int) dna.price);
                sb.append(";");
                sb.append((int) dna.sellPrice);
                sb.append(";");
                sb.append((int) dna.repairPrice);

                boolean hasPrice = false;

                if (dna.price > 0 || dna.repairPrice > 0 || dna.sellPrice > 0) {
                    hasPrice = true;
                }

                if (dna.recipes != null) {
                    // The header names one Recipe;Price pair, but a row gets one extra pair for
                    // every recipe with a positive price, so rows can be longer than the header.
                    for (Recipe recipe : dna.recipes) {
                        if (recipe.price > 0) {
                            hasPrice = true;
                            sb.append(";");
                            if (recipe.crafterDnaId > 0) {
                                sb.append(DnaMap.get(recipe.crafterDnaId).name);
                            } else {
                                sb.append("Player");
                            }
                            sb.append(";");
                            sb.append((int) recipe.price);
                        }
                    }
                }

                // Dnas without any price are dropped, and category changes are tracked only among
                // printed rows, so empty categories leave no blank lines.
                if (hasPrice) {
                    if (!dna.category.equals(lastCategory)) {
                        lastCategory = dna.category;
                        out.println();
                    }
                    out.println(sb.toString());
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (out != null) out.close();
        }
    }
}
