/*
 * Holds a player's progress through one quest: its status, a cursor into the ordered objective
 * states, and one ObjectiveState per objective. Built from a Quest, copied, or read from the wire,
 * it advances through completeCurrentObjective until the cursor passes the last entry, which marks
 * the quest Completed. size must match items.length, since read, write, copyFrom and
 * addMissingObjectiveState iterate by size.
 */
package fabrica.api.quest;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class QuestState extends Message {
    public enum State {
        None,
        Pending,
        Accepted,
        Completed,
    }

    public short id = 0;
    public State status = State.None;
    public int size = 0;
    public byte currentObjective = 0;
    public ObjectiveState[] items = new ObjectiveState[0];

    public QuestState() {
    }

    /**
     * A state built from a quest starts Accepted at objective 0, with one zeroed entry per
     * objective in quest order.
     */
    public QuestState(Quest quest) {
        id = quest.id;
        status = State.Accepted;
        size = quest.items.length;
        items = new ObjectiveState[size];
        for (int i = 0; i < size; i++) {
            items[i] = new ObjectiveState();
            items[i].id = quest.items[i].id;
            items[i].amountCompleted = 0;
        }
    }

    public void accept() {
        status = State.Accepted;
    }
    
    public void completed() {
        status = State.Completed;
    }
    
    /**
     * Grows items by one and appends a zeroed state for the objective; with size 2 the new entry
     * lands at index 2 and size becomes 3.
     */
    public ObjectiveState addMissingObjectiveState(Objective objective) {
        ObjectiveState[] oldItems = items;
        items = new ObjectiveState[size + 1];
        for (int i = 0; i < size; i++) {
            items[i] = oldItems[i];
        }
        ObjectiveState objectiveState = new ObjectiveState(objective);
        items[size] = objectiveState;
        size++;
        return objectiveState;
    }

    public void copyFrom(QuestState src) {
        id = src.id;
        status = src.status;
        size = src.size;
        currentObjective = src.currentObjective;
        // Allocates new ObjectiveState objects, so later changes to src's entries do not reach
        // this copy.
        items = new ObjectiveState[size];
        for (int i = 0; i < size; i++) {
            items[i] = new ObjectiveState();
            items[i].copyFrom(src.items[i]);
        }
    }

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        id = in.readShort();
        status = State.values()[in.readByte()];
        size = in.readByte();
        currentObjective = in.readByte();
        items = new ObjectiveState[size];
        for (int i = 0; i < size; i++) {
            items[i] = new ObjectiveState();
            items[i].read(in, version);
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeShort(id);
        out.writeByte(status.ordinal());
        out.writeByte(size);
        out.writeByte(currentObjective);
        for (int i = 0; i < size; i++) {
            items[i].write(out);
        }
    }

    public ObjectiveState getCurrentObjective() {
        // Returns null once the cursor equals items.length, that is after every objective is done.
        return currentObjective == items.length ? null : items[currentObjective];
    }
    
    public boolean completeCurrentObjective() {
        if (++currentObjective >= items.length)
            completed();
        return status == State.Completed;
    }

    public boolean isCompleted() {
        // Checking completion can change status: a cursor at the end forces Completed.
        if (currentObjective == items.length)
            status = State.Completed;
        return status == State.Completed;
    }
}
