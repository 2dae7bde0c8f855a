/*
 * Renders one Dna record as a complete HTML page: a head with title and stylesheet, then a body
 * with an index link, a sprite icon, a property table, a "Created with" list, the recipes and a
 * "Referenced by" list. The property table is filled by reflecting over the Dna's fields,
 * recursing into nested objects. The reference list comes from scanning every Dna in DnaMap for
 * fields, arrays and recipes that hold this Dna's id. Every helper appends to the shared sb field,
 * which toHtml replaces on each call, so two calls running at once on one instance would mix their
 * output.
 */
package fabrica.utils;

import fabrica.api.dna.CreateWith;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.dna.Recipe;
import fabrica.api.type.ActionType;
import fabrica.api.type.EquipType;
import fabrica.api.type.Group;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class DnaToHtml
{
    /**
     * Holds the page being built. It stays null until toHtml runs, so any helper called outside
     * toHtml would throw a NullPointerException.
     */
    StringBuilder sb = null;

    public String toHtml(Dna dna)
    {
        // A fresh builder per call keeps each page separate when one instance renders many Dnas in
        // turn.
        sb = new StringBuilder();
        buildHtml(dna);
        return sb.toString();
    }

    private void buildHtml(Dna dna)
    {
        sb.append("<html>");
        buildHead(dna);
        buildBody(dna);
        sb.append("</html>");
    }

    private void buildHead(Dna dna)
    {
        sb.append("<head>");
        tag("title", dna.name);
        sb.append("<link rel='stylesheet' type='text/css' href='docs.css'/>");
        sb.append("</head>");
    }

    private void buildBody(Dna dna)
    {
        sb.append("<body>");

        sb.append("<div class='header'>");
        sb.append("<a href='index.html'>Index</a>");
        sb.append("</div>");
        sb.append("<div class='titleDiv'>");
        // Icon cells are numbered from 1 and are 100px square in the sprite sheet, so iconX = 3
        // and iconY = 2 give a background offset of -200px -100px.
        int ix = (dna.iconX - 1) * 100;
        int iy = (dna.iconY - 1) * 100;
        sb.append("<div class=\"icon\" style=\"background: url('Icons.png') -" + ix + "px -" + iy + "px;\"></div>");
        sb.append("<div class='title'>");
        sb.append(dna.name);
        sb.append("</div>");
        sb.append("</div>");
        sb.append("<table>");
        // Reflection failures in properties are caught and printed here, so the rest of the page
        // still renders. The table keeps whatever rows were appended before the failure.
        try {
            properties("", dna);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        sb.append("</table>");

        if (dna.createWith != null && dna.createWith.length > 0) {
            tag("h3", "Created with");
            sb.append("<ul>");
            for (CreateWith entry : dna.createWith) {
                sb.append("<li>");
                tag("span", entry.amount + " ");
                // Each id in the entry is linked in turn, with a space span after each link.
                for (int i = 0; i < entry.dnas.length; i++) {
                    link(DnaMap.get(entry.dnas[i]));
                    tag("span", " ");
                }
                if (entry.always) {
                    tag("span", " (always)");
                } else {
                    tag("span", " (randomly)");
                }
            }
            sb.append("</ul>");
        }

        if (dna.recipes != null && dna.recipes.length > 0) {
            tag("h3", "Recipes");
            for (Recipe recipe : dna.recipes) {
                sb.append("<div class='recipe'>");
                tag("b", "Crafter: ");
                // A crafterDnaId of zero or below means no crafter Dna, and the recipe is shown as
                // made by the player.
                if (recipe.crafterDnaId > 0) {
                    Dna crafterDna = DnaMap.get(recipe.crafterDnaId);
                    link(crafterDna);
                    if (recipe.morphCrafter) {
                        tag("span", " (replaces crafter)");
                    }
                } else {
                    tag("span", "Player");
                }
                sb.append("<br/>");

                if (recipe.ingredients.length > 0) {
                    tag("b", "Ingredients:");
                    sb.append("<ul>");
                    // The ingredients array is a flat list of pairs, with the amount at each even
                    // index and the Dna id after it, so its length must be even. For example {2,
                    // 15, 1, 7} renders "2 " plus a link to id 15, then "1 " plus a link to id 7.
                    for (int j = 0; j < recipe.ingredients.length; j += 2) {
                        sb.append("<li>");
                        short amount = recipe.ingredients[j];
                        short dnaId = recipe.ingredients[j + 1];
                        tag("span", amount + " ");
                        link(DnaMap.get(dnaId));
                        sb.append("</li>");
                    }
                    sb.append("</ul>");
                }

                if (recipe.price > 0) {
                    tag("b", "Price: ");
                    tag("span", to$(recipe.price));
                }

                sb.append("</div>");
            }
        }

        // Calculate references.
        final SortedSet<Dna> references = new TreeSet<Dna>(new Comparator<Dna>() {
            // Ordering by name keeps the list alphabetical. The TreeSet also treats two Dnas with
            // the same name as one entry.
            public int compare(Dna o1, Dna o2) {
                return o1.name.compareTo(o2.name);
            }
        });

        // Tests run from the cheapest to the costliest. Each `continue` stops checking a Dna once
        // it has matched, so the set receives it at most once per pass.
        for (Dna ref : DnaMap.listAll()) {
            // These single-id fields reference this Dna when any of them equals its id.
            if (ref.expiredDna == dna.id ||
                ref.ammoDna == dna.id ||
                ref.burntDna == dna.id ||
                ref.consumedDna == dna.id ||
                ref.curedDna == dna.id ||
                ref.deadDna == dna.id ||
                ref.expiredDna == dna.id ||
                ref.switchDna == dna.id) {
                references.add(ref);
                continue;
            }

            // The morph, generate and spawn arrays hold plain ids, so every element is compared.
            if (ref.morph != null && findReferenceIn(ref.morph.dnas, dna)) {
                references.add(ref);
                continue;
            }

            if (ref.generate != null && findReferenceIn(ref.generate.dnas, dna)) {
                references.add(ref);
                continue;
            }

            if (ref.spawn != null && findReferenceIn(ref.spawn.dnas, dna)) {
                references.add(ref);
                continue;
            }

            // The split array holds amount and id pairs, so it needs the pair-aware search.
            if (ref.split != null && findReferenceInAmountAndDna(ref.split.amountsAndDnas, dna)) {
                references.add(ref);
                continue;
            }

            if (ref.createWith != null) {
                boolean found = false;

                // Breaking at the first matching entry is enough, because one hit marks the whole
                // Dna as a reference.
                for (CreateWith createWith : ref.createWith) {
                    if (findReferenceIn(createWith.dnas, dna)) {
                        found = true;
                        break;
                    }
                }

                if (found) {
                    references.add(ref);
                    continue;
                }
            }

            if (ref.recipes != null && ref.recipes.length > 0) {
                for (Recipe recipe : ref.recipes) {
                    boolean found = false;

                    // A recipe that uses this Dna as its crafter counts as a reference, even if no
                    // ingredient matches.
                    if (recipe.crafterDnaId == dna.id) {
                        references.add(ref);
                        break;
                    }

                    for (int i = 0; i < recipe.ingredients.length; i += 2) {
                        if (recipe.ingredients[i + 1] == dna.id) {
                            references.add(ref);
                            found = true;
                            break;
                        }
                    }

                    // The inner break only leaves the ingredient loop. This flag also stops the
                    // loop over the remaining recipes.
                    if (found) break;
                }
            }
        }

        // The heading and list are emitted only when at least one Dna refers to this one.
        if (references.size() > 0) {
            tag("h3", "Referenced by");
            sb.append("<ul class='references'>");
            for (Dna ref : references) {
                sb.append("<li>");
                link(ref);
                sb.append("</li>");
            }
            sb.append("</ul>");
        }

        sb.append("</body>");
    }

    /**
     * Scans the ids linearly and returns false for an empty array.
     */
    private boolean findReferenceIn(short[] dnas, Dna dna)
    {
        boolean found = false;
        for (int i = 0; i < dnas.length; i++) {
            if (dnas[i] == dna.id) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Only odd indices, which hold ids, are compared, so an amount that happens to equal the id
     * does not count. For example, {5, 12} searched for id 5 returns false.
     */
    private boolean findReferenceInAmountAndDna(short[] amountsAndDnas, Dna dna)
    {
        boolean found = false;
        for (int i = 0; i < amountsAndDnas.length; i += 2) {
            if (amountsAndDnas[i + 1] == dna.id) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Both the label and the content go through tag, so both are escaped.
     */
    private void row(String label, String content)
    {
        sb.append("<tr>");
        tag("th", label);
        tag("td", content);
        sb.append("</tr>");
    }

    /**
     * Produces "$ " followed by two decimals, so 12.5 becomes "$ 12.50". String.format uses the
     * default locale, so the decimal separator follows it.
     */
    private String to$(float amount)
    {
        return String.format("$ %.2f", amount);
    }

    /**
     * Only the content passes through HtmlEscape.escape. The tag name is appended as given.
     */
    private void tag(String tag, String content)
    {
        sb.append("<");
        sb.append(tag);
        sb.append(">");
        sb.append(HtmlEscape.escape(content));
        sb.append("</");
        sb.append(tag);
        sb.append(">");
    }

    /**
     * The link points at a relative page named after the Dna plus ".html", and the Dna's name is
     * also the link text.
     */
    private void link(Dna dna)
    {
        sb.append("<a href='");
        sb.append(dna.name);
        sb.append(".html'>");
        sb.append(dna.name);
        sb.append("</a>");
    }

    /**
     * Loops through all non-static, non-private fields and appends them to the document.
     * @param prefix The prefix for this section.
     * @param o The object to loop through.
     */
    private void properties(String prefix, Object o) throws Throwable
    {
        // Loop through all fields.
        for (Field field : o.getClass().getDeclaredFields()) {
            // getDeclaredFields returns only the class's own fields, not inherited ones. Static
            // and private fields are skipped here. Any other field that reflection cannot read
            // throws IllegalAccessException up to buildBody's catch.
            if ((field.getModifiers() & Modifier.STATIC) == Modifier.STATIC) continue;
            if ((field.getModifiers() & Modifier.PRIVATE) == Modifier.PRIVATE) continue;

            // The prefix comes from the recursive call below. It holds the nested object's simple
            // class name, so a Recipe field crafterDnaId shows as "Recipe Crafter Dna Id".
            String displayFieldName = prefix + splitCamelCase(field.getName());

            // Zero and negative shorts are left out. Names ending in "dna" in any case are taken
            // as Dna ids and rendered as links.
            if (field.getType() == short.class) {
                short value = field.getShort(o);
                if (value > 0) {
                    if (field.getName().toLowerCase().endsWith("dna")) {
                        sb.append("<tr>");
                        tag("th", displayFieldName);
                        sb.append("<td>");

                        link(DnaMap.get(value));

                        sb.append("</td>");
                        sb.append("</tr>");
                    } else {
                        row(displayFieldName, "" + value);
                    }
                }
            } else if (field.getType() == byte.class) {
                byte value = field.getByte(o);
                if (value > 0) {
                    // A byte field named "equip" is translated through EquipType, and other bytes
                    // are printed as numbers.
                    if ("equip".equalsIgnoreCase(field.getName())) {
                        row(displayFieldName, EquipType.toString(value));
                    } else {
                        row(displayFieldName, "" + value);
                    }
                }
            } else if (field.getType() == int.class || field.getType() == long.class) {
                // Dna holds its groups and prices as long
                long value = field.getLong(o);
                // Field.getLong widens int fields, so int and long share this branch. Only
                // positive values produce a row.
                if (value > 0) {
                    if ("group".equalsIgnoreCase(field.getName()) ||
                        "follow".equalsIgnoreCase(field.getName()) ||
                        "evade".equalsIgnoreCase(field.getName()) ||
                        "chase".equalsIgnoreCase(field.getName())) {

                        row(displayFieldName, Group.toString(value));
                    } else {
                        // Fields ending in "By" hold Group values, the same as group, follow,
                        // evade and chase.
                        if (field.getName().endsWith("By")) {
                            row(displayFieldName, Group.toString(value));
                        } else {
                            // The actions value is narrowed back to int for ActionType.toString.
                            if ("actions".equalsIgnoreCase(field.getName())) {
                                row(displayFieldName, ActionType.toString((int) value));
                            } else {
                                row(displayFieldName, "" + value);
                            }
                        }
                    }
                }
            } else if (field.getType() == float.class) {
                float value = field.getFloat(o);
                if (value > 0) {
                    // A float whose name ends in "price" gets the currency format. Other floats
                    // show two decimals, so 1.5 becomes "1.50".
                    if (field.getName().toLowerCase().endsWith("price")) {
                        row(displayFieldName, to$(value));
                    } else {
                        row(displayFieldName, String.format("%.2f", value));
                    }
                }
            } else if (field.getType() == boolean.class) {
                boolean value = field.getBoolean(o);
                // Only true booleans are listed, so false flags take no space in the table.
                if (value) {
                    row(displayFieldName, "" + value);
                }
            } else if (field.getType() == String.class) {
                Object value = field.get(o);
                // Null and empty strings produce no row.
                if (value != null && value.toString().length() > 0) {
                    row(displayFieldName, value.toString());
                }
            } else if (field.getType().isArray()) {
                // Only arrays named "dnas" or "amountsAndDnas" are rendered. Every other array
                // field is skipped without output.
                if (field.getName().equalsIgnoreCase("dnas")) {
                    Object array = field.get(o);
                    int length = Array.getLength(array);
                    if (length > 0) {
                        sb.append("<tr>");
                        tag("th", displayFieldName);
                        sb.append("<td>");
                        for (int i = 0; i < length; i++) {
                            short dnaId = Array.getShort(array, i);
                            link(DnaMap.get(dnaId));
                            tag("span", " ");
                        }
                        sb.append("</td>");
                        sb.append("</tr>");
                    }
                }

                if (field.getName().equalsIgnoreCase("amountsAndDnas")) {
                    Object array = field.get(o);
                    int length = Array.getLength(array);
                    if (length > 0) {
                        sb.append("<tr>");
                        tag("th", displayFieldName);
                        sb.append("<td>");
                        // Elements are read as amount and id pairs in steps of two, the same
                        // layout as recipe ingredients.
                        for (int i = 0; i < length; i += 2) {
                            short amount = Array.getShort(array, i);
                            short dnaId = Array.getShort(array, i + 1);
                            tag("span", amount + " ");
                            link(DnaMap.get(dnaId));
                            tag("span", " ");
                        }
                        sb.append("</td>");
                        sb.append("</tr>");
                    }
                }
            } else {
                // Any other non-null field is treated as a nested object and its fields become
                // rows with its class name as prefix. The prefix replaces the current one rather
                // than adding to it.
                Object value = field.get(o);
                if (value != null) {
                    properties(value.getClass().getSimpleName() + " ", value);
                }
            }
        }
    }

    /**
     * Upper-cases the first character and puts a space before every later upper-case letter, so
     * "sellPrice" becomes "Sell Price" and "maxHP" becomes "Max H P". An empty name returns an
     * empty string. The local builder shadows the page field, leaving the page untouched.
     */
    private String splitCamelCase(String v)
    {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < v.length(); i++) {
            if (i == 0) {
                sb.append(Character.toUpperCase(v.charAt(i)));
            } else {
                if (Character.isUpperCase(v.charAt(i))) {
                    sb.append(" ");
                }
                sb.append(v.charAt(i));
            }
        }

        return sb.toString();
    }
}
