/*
 * Base for the XML-driven compilers: it holds the lookup maps shared through the Compiler and
 * offers readers that turn attributes or element text into typed values. Attribute readers treat a
 * missing or empty attribute as absent and return the caller's default. Element readers first find
 * a single descendant with el and do the same for a missing element or empty text. Number parse
 * failures become a CompilerException tied to the offending element. DNA references are resolved
 * by name through mapByName, so every referenced DNA must be registered before a parser that names
 * it runs.
 */
package fabrica.compiler;

import fabrica.api.dna.Dna;
import fabrica.api.quest.Quest;
import fabrica.api.type.Group;
import fabrica.api.world.TerrainDna;
import fabrica.utils.Visitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class Parser implements Visitor<File> {
    protected final Map<String, Element> mapElementByName;
    protected final Map<String, Dna> mapByName;
    protected final Map<Short, Dna> mapById;
    protected final Map<String, TerrainDna> terrainMap;
    protected final Map<String, Quest> questMap;

    /**
     * Copies references to the compiler's maps, not their contents, so entries one parser adds are
     * visible to every other parser built from the same compiler.
     */
    public Parser(Compiler compiler) {
        this.mapElementByName = compiler.mapElementByName;
        this.mapByName = compiler.mapByName;
        this.mapById = compiler.mapById;
        this.terrainMap = compiler.terrainMap;
        this.questMap = compiler.questMap;
    }

    /**
     * Searches all descendants of parent, not just direct children. No match returns null, which
     * the typed readers below treat as absent. Two or more matches throw, so a tag repeated
     * anywhere deeper under parent is an error.
     */
    protected Element el(Element parent, String tag) throws CompilerException {
        NodeList list = parent.getElementsByTagName(tag);
        int length = list.getLength();
        final Element element;
        if (length == 1) {
            element = (Element) list.item(0);
        } else if (length == 0) {
            element = null;
        } else {
            throw new CompilerException("Too many elements of type " + tag + " (" + length + ")", parent);
        }
        return element;
    }

    protected float getFloatAttribute(Element el, String name, float defaultValue) throws CompilerException {
        String value = el.getAttribute(name);
        // DOM getAttribute returns an empty string for a missing attribute, so missing and empty
        // both keep the default. For example, x="2.5" gives 2.5f and a missing x gives the passed
        // default.
        if (value != null && value.length() != 0) {
            try {
                defaultValue = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(), el);
            }
        }
        return defaultValue;
    }

    protected boolean getBooleanAttribute(Element el, String name, boolean defaultValue) throws CompilerException {
        String value = el.getAttribute(name);
        // Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or "1"
        // give false rather than an error.
        return value == null || value.length() == 0 ? defaultValue : Boolean.parseBoolean(value);
    }

    protected String getStringAttribute(Element el, String name, String defaultValue) throws CompilerException {
        String value = el.getAttribute(name);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    /**
     * Accepts -128 to 127, and "200" throws CompilerException. The int default is cast, so a
     * default of 200 would become -56.
     */
    byte getByteAttribute(Element el, String name, int defaultValue) throws CompilerException {
        String value = el.getAttribute(name);
        byte newValue;
        if (value != null && value.length() != 0) {
            try {
                newValue = Byte.parseByte(value);
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number (expected 127): " + e.getMessage(), el);
            }
        } else {
            newValue = (byte) defaultValue;
        }
        return newValue;
    }

    /**
     * Accepts -32768 to 32767; text such as 40000 throws CompilerException.
     */
    protected short getShortAttribute(Element el, String name, int defaultValue) throws CompilerException {
        String value = el.getAttribute(name);
        short newValue;
        if (value != null && value.length() != 0) {
            try {
                newValue = Short.parseShort(value);
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number (expected 36257): " + e.getMessage(), el);
            }
        } else {
            newValue = (short) defaultValue;
        }
        return newValue;
    }

    /**
     * Group.parseGroup does the parsing, and any Throwable it raises is wrapped together with the
     * element.
     */
    protected long getGroupsAttribute(Element el, String name, int defaultValue) throws CompilerException {
        final String value = el.getAttribute(name);
        long newValue;
        if (value != null && value.length() != 0) {
            try {
                newValue = Group.parseGroup(value);
            } catch (Throwable e) {
                throw new CompilerException("Unable to parse groups: " + e.getMessage(), el);
            }
        } else {
            newValue = defaultValue;
        }
        return newValue;
    }

    /**
     * The attribute holds a DNA name, not a number. The name must already be in mapByName, and
     * that DNA's id is returned; a missing attribute gives the default id.
     */
    protected short getDnaIdAttribute(Element el, String name, int defaultValue) throws CompilerException {
        final String dnaId = el.getAttribute(name);
        short id;
        if (dnaId != null && dnaId.length() > 0) {
            Dna startDna = mapByName.get(dnaId);
            if (startDna == null) throw new CompilerException("Unable to find dna " + dnaId, el);
            id = startDna.id;
        } else {
            id = (short) defaultValue;
        }
        return id;
    }

    /**
     * Holds space-separated names or Group: tokens, which parseDnaList expands into ids in the
     * order found. A missing attribute returns the defaultValue array itself.
     */
    protected short[] getDnasAttribute(Element el, String name, short[] defaultValue) throws CompilerException {
        String value = el.getAttribute(name);
        short[] ids;
        if (value != null && value.length() != 0) {
            final ArrayList<Dna> list = parseDnaList(value, el);
            ids = new short[list.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = list.get(i).id;
            }
        } else {
            ids = defaultValue;
        }
        return ids;
    }

    /**
     * Each token is a DNA name or Group:<groups>. A group token adds every DNA in mapByName that
     * Group.hasGroup matches, in the map's iteration order. A DNA named directly and also matched
     * by a group is added twice. Consecutive spaces yield an empty token, which is looked up as a
     * name and fails.
     */
    private ArrayList<Dna> parseDnaList(String value, Element el) throws CompilerException {
        final ArrayList<Dna> result = new ArrayList<Dna>();
        final String[] names = value.split(" ");
        for (int i = 0; i < names.length; i++) {
            String dnaNameOrGroup = names[i];
            if (dnaNameOrGroup.startsWith("Group:") == false) {
                Dna dna = mapByName.get(dnaNameOrGroup);
                if (dna == null) throw new CompilerException("Unable to find dna " + dnaNameOrGroup, el);
                result.add(dna);
            } else {
                // Removes every Group: occurrence in the token, not only the leading one.
                dnaNameOrGroup = dnaNameOrGroup.replace("Group:", "");
                try {
                    long group = Group.parseGroup(dnaNameOrGroup);
                    for (Dna dnaToCheck : mapByName.values()) {
                        if (Group.hasGroup(dnaToCheck.group, group)) result.add(dnaToCheck);
                    }
                } catch (IllegalStateException e) {
                    throw new CompilerException("Unable to find group " + dnaNameOrGroup, el);
                }
            }
        }
        return result;
    }

    protected String getString(Element parent, String tag, String defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        // getTextContent joins the text of all nested nodes and is not trimmed, so surrounding
        // whitespace stays part of the returned value.
        return el == null || el.getTextContent().length() == 0 ? defaultValue : el.getTextContent();
    }

    protected boolean getBoolean(Element parent, String tag, boolean defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        return el == null || el.getTextContent().length() == 0 ? defaultValue : Boolean.parseBoolean(el.getTextContent());
    }

    /**
     * Element-text counterpart of getFloatAttribute: a missing element or empty text keeps the
     * default.
     */
    protected float getFloat(Element parent, String tag, float defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        if (el != null && el.getTextContent().length() != 0) {
            try {
                defaultValue = Float.parseFloat(el.getTextContent());
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number (expected 999.999): " + e.getMessage(), el);
            }
        }
        return defaultValue;
    }

    /**
     * The text is not trimmed, so <Size> 4 </Size> fails Integer.parseInt and raises
     * CompilerException.
     */
    protected int getInt(Element parent, String tag, int defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        if (el != null && el.getTextContent().length() != 0) {
            try {
                defaultValue = Integer.parseInt(el.getTextContent());
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number: " + e.getMessage(), el);
            }
        }
        return defaultValue;
    }

    protected short getShort(Element parent, String tag, int defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        short newValue;
        if (el != null && el.getTextContent().length() != 0) {
            try {
                newValue = Short.parseShort(el.getTextContent());
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number: " + e.getMessage(), el);
            }
        } else {
            newValue = (short) defaultValue;
        }
        return newValue;
    }

    protected long getLong(Element parent, String tag, long defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        if (el != null && el.getTextContent().length() != 0) {
            try {
                defaultValue = Long.parseLong(el.getTextContent());
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number: " + e.getMessage(), el);
            }
        }
        return defaultValue;
    }

    /**
     * Same signed byte range as getByteAttribute; MapParser reads TileSet through this.
     */
    protected byte getByte(Element parent, String tag, int defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        byte newValue;
        if (el != null && el.getTextContent().length() != 0) {
            try {
                newValue = Byte.parseByte(el.getTextContent());
            } catch (NumberFormatException e) {
                throw new CompilerException("Invalid number: " + e.getMessage(), el);
            }
        } else {
            newValue = (byte) defaultValue;
        }
        return newValue;
    }

    /**
     * Unlike getGroupsAttribute, the wrapped message is only the cause's own message.
     */
    protected long getGroups(Element parent, String tag, long defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        if (el != null && el.getTextContent().length() != 0) {
            try {
                defaultValue = Group.parseGroup(el.getTextContent());
            } catch (Throwable e) {
                throw new CompilerException(e.getMessage(), el);
            }
        }
        return defaultValue;
    }

    protected short[] getListOfAmountAndDna(Element el) throws CompilerException {
        // Shorthand that rejects an empty list.
        return getListOfAmountAndDna(el, false);
    }

    /**
     * Text alternates amount and DNA name: "2 Tree 1 Apple" gives [2, id of Tree, 1, id of Apple].
     * Amount tokens that are not numbers raise CompilerException, and with an odd count the
     * last amount has no DNA.
     */
    protected short[] getListOfAmountAndDna(Element el, boolean allowEmpty) throws CompilerException {
        final String[] values = el.getTextContent().split(" ");
        final short[] result;
        // Empty text splits to one empty token, so with allowEmpty both empty text and a lone
        // token like "3" give an empty array.
        if (allowEmpty && values.length <= 1) {
            result = new short[0];
        } else {
            result = new short[values.length];
            // Without allowEmpty, fewer than two tokens is an error.
            if (result.length < 2) throw new CompilerException("Empty amount/dna list, expected [# dna # dna ...] [2 Tree 1 Apple]", el);
            for (int i = 0; i < values.length; i++) {
                // Even indexes are amounts parsed as shorts; odd indexes are DNA names replaced by
                // their ids.
                if (i % 2 == 0) {
                    try {
                        result[i] = Short.parseShort(values[i]);
                    } catch (NumberFormatException e) {
                        throw new CompilerException("Invalid number: " + e.getMessage(), el);
                    }
                } else {
                    Dna dna = mapByName.get(values[i]);
                    if (dna == null) throw new CompilerException("Can't find dna with name: " + values[i], el);
                    result[i] = dna.id;
                }
            }
        }
        return result;
    }

    /**
     * The whole text content is the DNA name and is used untrimmed; the error carries no element.
     */
    protected short getDnaId(Element el) throws CompilerException {
        final String name = el.getTextContent();
        Dna dna = mapByName.get(name);
        if (dna == null) throw new CompilerException("Unable to find dna " + name);
        return dna.id;
    }

    protected short getDnaId(Element parent, String tag, int defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        final short s;
        // Only a missing element yields the default. An element with empty text is looked up as an
        // empty name instead, unlike getDnaIds.
        if (el == null) {
            s = (short) defaultValue;
        } else {
            final String name = el.getTextContent();
            Dna dna = mapByName.get(name);
            if (dna == null) throw new CompilerException("Unable to find dna " + name);
            s = dna.id;
        }
        return s;
    }

    /**
     * A missing element or empty text returns defaultValue itself; otherwise a fresh id array is
     * built from parseDnaList.
     */
    protected short[] getDnaIds(Element parent, String tag, short[] defaultValue) throws CompilerException {
        Element el = el(parent, tag);
        if (el != null && el.getTextContent().length() != 0) {
            String value = el.getTextContent();
            final ArrayList<Dna> list = parseDnaList(value, el);
            final short[] ids = new short[list.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = list.get(i).id;
            }
            defaultValue = ids;
        }
        return defaultValue;
    }

    /**
     * Empty text returns a new zero-length array, since there is no default to fall back on.
     */
    protected short[] getDnaIds(Element el) throws CompilerException {
        final String textContent = el.getTextContent();
        final short[] ids;
        if (textContent == null || textContent.length() == 0) {
            ids = new short[0];
        } else {
            final ArrayList<Dna> list = parseDnaList(textContent, el);
            ids = new short[list.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = list.get(i).id;
            }
        }
        return ids;
    }

}
