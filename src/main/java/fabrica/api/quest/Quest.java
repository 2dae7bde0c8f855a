/*
 * Describes a quest as an id, a name, ordered objectives and a category, serialized with a short
 * objective count, each Objective written in place, and the category last as its enum ordinal.
 * Quests order, compare equal and hash by id alone.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;
import java.util.Collection;

public class Quest extends Message implements Comparable<Quest> {
    public enum Category {
        Individual,
        MonsterHunt,
        TreasureHunt,
    }

    public short id;
    public String name;
    public Objective[] items = new Objective[0];
    public Category category;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        id = in.readShort();
        name = in.readUTF();
        // The count is a short here, unlike the byte counts inside Objective.
        items = new Objective[in.readShort()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new Objective();
            items[i].read(in, version);
        }
        category = Category.values()[in.readByte()];
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeShort(id);
        out.writeUTF(name);
        out.writeShort(items.length);
        for (int i = 0; i < items.length; i++) {
            items[i].write(out);
        }
        out.writeByte(category.ordinal());
    }

    public void addAll(Collection<Objective> list) {
        // Replaces items with the collection's elements in its iteration order.
        items = list.toArray(new Objective[list.size()]);
    }

    @Override
    public String toString() {
        return "Quest: " + name + " @ ";
    }

    @Override
    public int compareTo(Quest o) {
        // Both shorts widen to int before subtracting, so the result cannot overflow; ids 5 and
        // 300 give -295, sorting 5 first.
        return id - o.id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Quest && ((Quest)obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
