/*
 * Stores an entity's full saved state and the entities nested inside it, which are its children,
 * its stash and one linked follower, and reads and writes that tree in a binary message format.
 * readData and writeData recurse through the same three flag bits, so the write order must stay in
 * step with the read order. Children are searched, counted and removed at any depth, while stash
 * lookups look only one level down. morph, setCharStateFromDna and copyDataFrom change the
 * inherited EntityState fields and mark which state groups have changed.
 */
package fabrica.game.data;

import com.badlogic.gdx.math.MathUtils;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.api.model.BodyModel;
import fabrica.api.model.HairModel;
import fabrica.api.model.LegsModel;
import fabrica.api.type.ActionType;
import fabrica.api.type.EntityType;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All info needed to recreate an entity.
 */
public class EntityData extends EntityState {
    /**
     * Bit flags in the short that follows the fixed fields, telling the reader which nested blocks
     * come next.
     */
    static final short HasChildren = 0x01, HasStash = 0x02, HasFollower = 0x04;

    private EntityDataArray children;
    private EntityDataArray stash;
    public EntityData linked;

    /**
     * Cleared to 0 whenever the item is taken out through removeChild or removeFromStash.
     */
    public byte equippedAt = 0;
    public static final byte ExpireNot = 0, ExpireMorphed = 1, ExpireRemoved = 2;
    public long evolveMinute = 0L;

    /**
     * Creates the array on first use, so callers never get null.
     */
    public EntityDataArray children() {
        return children == null ? (children = new EntityDataArray()) : children;
    }

    public EntityDataArray stash() {
        return stash == null ? (stash = new EntityDataArray()) : stash;
    }

    /**
     * Each nested entity is read by a recursive readData call with the same version, so one
     * version covers the whole tree. Reads fail with IOException, which is logged with this
     * entity's name and then thrown again.
     */
    public void readData(MessageInputStream in, short version) throws IOException {
        super.read(in, version);
        // Taken from the modified-state mask that super.read just filled;
        // writeData sends this mask as the modified states.
        availableStates = modifiedStates;
        equippedAt = in.readByte();
        // Data older than version 21 has no evolve field, so the stream is not advanced and the
        // value is reset to 0.
        if (version > 20) evolveMinute = in.readLong(); else evolveMinute = 0L;
        try {
            short has = in.readShort();
            if ((has & HasChildren) == HasChildren) {
                children = new EntityDataArray();
                children.read(in, version);
            }

            if ((has & HasStash) == HasStash) {
                stash = new EntityDataArray();
                stash.read(in, version);
            }

            if ((has & HasFollower) == HasFollower) {
                linked = new EntityData();
                linked.readData(in, version);
            }
        } catch (IOException e) {
            Log.report("Error reading data from " + name, e);
            throw e;
        }
    }

    public void writeData(MessageOutputStream out) throws IOException {
        // super.write sends the modifiedStates mask. It is swapped to availableStates for that
        // call so that every stored state group is written, and then put back so that live change
        // tracking is not lost.
        byte oldStates = modifiedStates;
        modifiedStates = availableStates;
        super.write(out);
        modifiedStates = oldStates;
        out.writeByte(equippedAt);
        // Always written, so data written here is read correctly only with a version above 20.
        out.writeLong(evolveMinute);

        short has = 0;
        // A block is flagged whenever its field is non-null, even if the array is empty. The
        // reader then rebuilds an empty array.
        if (children != null) has = HasChildren;
        if (stash != null) has |= HasStash;
        if (linked != null) has |= HasFollower;
        out.writeShort(has);

        if (children != null) children.write(out);
        if (stash != null) stash.write(out);
        if (linked != null) linked.writeData(out);
    }

    /**
     * Picks random hair, body and legs models from the dna.
     * @param dna used to initialize model state
     */
    public void setCharStateFromDna(Dna dna) {
        hairModel = HairModel.None.id;
        bodyModel = BodyModel.None.id;
        legsModel = LegsModel.None.id;

        boolean hasCharState = false;

        if (dna.hairModel.length > 0) {
            // MathUtils.random(n) returns an int from 0 to n inclusive, so passing length - 1
            // gives any valid index. With 3 models it picks 0, 1 or 2.
            hairModel = dna.hairModel[MathUtils.random(dna.hairModel.length - 1)];
            hasCharState = true;
        }

        if (dna.bodyModel.length > 0) {
            bodyModel = dna.bodyModel[MathUtils.random(dna.bodyModel.length - 1)];
            hasCharState = true;
        }

        if (dna.legsModel.length > 0) {
            legsModel = dna.legsModel[MathUtils.random(dna.legsModel.length - 1)];
            hasCharState = true;
        }

        // The char state is marked changed only if at least one list was non-empty. Otherwise the
        // models are still set to None, but nothing is flagged.
        if (hasCharState) setCharStateModified();
    }

    /**
     * Depth-first search of this entity and its children tree. Stash and linked entries are not
     * searched.
     */
    public EntityData findItemById(long itemId) {
        if (id == itemId) return this;
        if (children == null) return null;

        for (int i = 0; i < children.size; i++) {
            EntityData child = children.items[i];
            EntityData result = child.findItemById(itemId);
            if (result != null) return result;
        }

        return null;
    }

    public EntityData findItemByDnaId(short itemDnaId) {
        if (dnaId == itemDnaId) return this;
        if (children == null) return null;

        for (int i = 0; i < children.size; i++) {
            EntityData child = children.items[i];
            EntityData result = child.findItemByDnaId(itemDnaId);
            if (result != null) return result;
        }

        return null;
    }

    /**
     * Counts this entity too, so an item whose dnaId matches and that holds two matching children
     * gives 3.
     */
    public int countItemsByDnaId(short itemDnaId) {
        int count = 0;
        if (dnaId == itemDnaId) count++;

        if (children != null) {
            for (int i = 0; i < children.size; i++) {
                EntityData child = children.items[i];
                count += child.countItemsByDnaId(itemDnaId);
            }
        }

        return count;
    }

    /**
     * Searches the children tree at any depth, but returns the first match. The match is taken out
     * of its direct parent's array and its equippedAt is reset.
     */
    public EntityData removeChild(long itemId) {
        if (children == null) return null;

        for (int i = 0; i < children.size; i++) {
            EntityData removedChild = children.items[i];
            if (removedChild.id == itemId) {
                removedChild.equippedAt = 0;
                children.remove(i);
                return removedChild;
            }
            if (removedChild.hasChildren()) {
                if ((removedChild = removedChild.removeChild(itemId)) != null)
                    return removedChild;
            }
        }
        return null;
    }

    /**
     * Returns the direct child whose subtree holds the item rather than the item itself, or this
     * entity if the id is its own.
     */
    private EntityData findChildByItemId(long itemId) {
        if (id == itemId) return this;
        if (children == null) return null;

        for (int i = 0; i < children.size; i++) {
            EntityData child = children.items[i];
            EntityData result = child.findItemById(itemId);
            if (result != null) return child;
        }

        return null;
    }

    public void addChild(EntityData item) {
        if (children == null) children = new EntityDataArray();

        // don't add if already there
        for (int i = 0; i < children.size; i++) {
            if (children.items[i].id == item.id) return;
        }

        children.add(item);
    }

    public void morph(Dna oldDna, Dna newDna, boolean asNew) {
        dnaId = newDna.id;
        setCreationStateModified();

        // Any non-zero model id re-sends the char state under the new dna.
        if (hairModel > 0 || legsModel > 0 || bodyModel > 0) setCharStateModified();
        // A non-player keeps its name only if the new dna has the Label action.
        if (name != null && entityType == EntityType.NonPlayer && !ActionType.match(newDna.actions, ActionType.Label)) name = null;
        evolveMinute = 0L;

        if (asNew) {
            setLifeState(newDna.health, newDna.energy, newDna.health, newDna.energy);
        } else {
            // set health and energy based on previous percentages
            float newHealth = this.health / oldDna.health * newDna.health;
            float newEnergy = this.energy / oldDna.energy * newDna.energy;
            if (newHealth > newDna.health) newHealth = newDna.health;
            if (newEnergy > newDna.energy) newEnergy = newDna.energy;

            setLifeState(newHealth, newEnergy, newDna.health, newDna.energy);
        }

        // A target held from before the morph is stopped.
        if (targetId != 0) setTargetStateStopped();

        removeState((byte) 16);
    }

    public void copyDataFrom(EntityData src) {
        // Nested entities are deep-copied into new objects. If the source has no linked, children
        // or stash, this entity's own value for that field is left as it is.
        copyFrom(src.availableStates, src, true);

        this.equippedAt = src.equippedAt;
        this.evolveMinute = src.evolveMinute;

        if (src.linked != null) {
            linked = new EntityData();
            linked.copyDataFrom(src.linked);
        }

        if (src.children != null) {
            children = new EntityDataArray();
            for (int i = 0; i < src.children.size; i++) {
                if (children.size <= i) children.add(new EntityData());
                children.items[i].copyDataFrom(src.children.items[i]);
            }

            // Sets the count to match the source, so that only copied slots count as in use.
            children.size = src.children.size;
        }

        if (src.stash != null) {
            stash = new EntityDataArray();
            for (int i = 0; i < src.stash.size; i++) {
                if (stash.size <= i) stash.add(new EntityData());
                stash.items[i].copyDataFrom(src.stash.items[i]);
            }

            stash.size = src.stash.size;
        }
    }

    /**
     * Copies the direct children into a new list, skipping null slots. Changing the list does not
     * change this entity.
     */
    public List<EntityData> listChildren() {
        ArrayList<EntityData> result = new ArrayList<>();

        if (children != null) {
            for (int i = 0; i < children.size; i++) {
                EntityData item = children.items[i];
                if (item != null) result.add(item);
            }
        }

        return result;
    }

    public void clearChildren() {
        if (children != null) children.clear();
    }

    public boolean hasChildren() {
        return children != null && children.size > 0;
    }

    public boolean hasStash() {
        return stash != null && stash.size > 0;
    }

    /**
     * Sums the dna weight of every stash item, counting items with unknown dna as 0, and then adds
     * weight times amount. A stash of 3 + 5 with a new item of weight 2 and amount 3 needs a
     * maxWeight of at least 14. With no stash array the answer is true without any check.
     */
    public boolean canSupportWeightInStash(Dna itemDna, byte amount, int maxWeight) {
        if (stash == null) return true;

        float weight = 0;
        for (int i = 0; i < stash.size; i++) {
            EntityData item = stash.items[i];
            if (item == null) continue;
            Dna dna = DnaMap.find(item.dnaId);
            if (dna != null) weight += dna.weight;
        }

        return (weight + itemDna.weight * amount) <= maxWeight;
    }

    /**
     * Looks only at the stash's own items, not inside them.
     */
    public EntityData removeFromStash(long itemId) {
        if (stash == null) return null;

        for (int i = 0; i < stash.size; i++) {
            EntityData data = stash.items[i];
            if (data.id == itemId) {
                data.equippedAt = 0;
                stash.remove(i);
                return data;
            }
        }

        return null;
    }

    public void addToStash(EntityData item) {
        if (stash == null) stash = new EntityDataArray();

        // don't add if already there
        for (int i = 0; i < stash.size; i++) {
            if (stash.items[i].id == item.id) return;
        }

        stash.add(item);
    }

    public EntityData findStashItemById(long itemId) {
        if (stash == null) return null;

        for (int i = 0; i < stash.size; i++) {
            EntityData data = stash.items[i];
            if (data != null && data.id == itemId) return data;
        }

        return null;
    }

    /**
     * Like findItemByDnaId, it returns this entity first if its own dnaId matches. After that it
     * checks only direct stash items.
     */
    public EntityData findStashItemByDnaId(short itemDnaId) {
        if (dnaId == itemDnaId) return this;
        if (stash == null) return null;

        for (int i = 0; i < stash.size; i++) {
            EntityData item = stash.items[i];
            if (item != null && item.dnaId == itemDnaId) return item;
        }

        return null;
    }

    public List<EntityData> listStashChildren() {
        ArrayList<EntityData> result = new ArrayList<>();

        if (stash != null) {
            for (int i = 0; i < stash.size; i++) {
                EntityData item = stash.items[i];
                if (item != null) result.add(item);
            }
        }

        return result;
    }
}
