/*
 * Carries one quest objective over the network: read and write move the same fields in the same
 * fixed order, with rewards, target DNA ids and spawns each prefixed by a one-byte count and
 * nested Reward and ObjectiveSpawn messages serialized in place. The helper methods test whether a
 * DNA matches the objective's target list, build a per-quest key, and replace the reward and spawn
 * arrays from lists.
 */
package fabrica.api.quest;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;
import java.util.List;

public class Objective extends Message {
    public byte id;
    public String name;
    public ObjectiveTriggerType triggerType;
    public float targetHealthPercentage;
    public short amount;
    public String helper;
    public short helperTargetDnaId;
    /**
     * An empty array means no DNA restriction for hasDna, but hasDnaId then finds nothing.
     */
    public short[] dnaIds = new short[0];
    public ObjectiveSpawn[] spawns;
    public Reward[] rewards;

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        id = in.readByte();
        name = in.readUTF();
        // The trigger type travels as its enum ordinal, so reordering ObjectiveTriggerType
        // constants changes what earlier data decodes to.
        triggerType = ObjectiveTriggerType.values()[in.readByte()];
        // On the wire amount comes before targetHealthPercentage, unlike the field declaration
        // order; write must keep this same order.
        amount = in.readShort();
        targetHealthPercentage = in.readFloat();
        helper = in.readUTF();
        helperTargetDnaId = in.readShort();
        rewards = new Reward[in.readByte()];
        for (int i = 0; i < rewards.length; i++) {
            Reward reward = new Reward();
            reward.read(in, version);
            rewards[i] = reward;
        }
        dnaIds = new short[in.readByte()];
        for (int i = 0; i < dnaIds.length; i++) {
            dnaIds[i] = in.readShort();
        }
        spawns = new ObjectiveSpawn[in.readByte()];
        for (int i = 0; i < spawns.length; i++) {
            ObjectiveSpawn objectiveSpawn = new ObjectiveSpawn();
            objectiveSpawn.read(in, version);
            spawns[i] = objectiveSpawn;
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeByte(id);
        out.writeUTF(name);
        out.writeByte(triggerType.ordinal());
        out.writeShort(amount);
        out.writeFloat(targetHealthPercentage);
        out.writeUTF(helper);
        out.writeShort(helperTargetDnaId);
        out.writeByte(rewards.length);
        for (int i = 0; i < rewards.length; i++) {
            rewards[i].write(out);
        }
        out.writeByte(dnaIds.length);
        for (int i = 0; i < dnaIds.length; i++) {
            out.writeShort(dnaIds[i]);
        }
        out.writeByte(spawns.length);
        for (int i = 0; i < spawns.length; i++) {
            spawns[i].write(out);
        }
    }

    public boolean hasDnaId(short dnaId) {
        for (int i = 0; i < dnaIds.length; i++) {
            if (dnaId == dnaIds[i])
                return true;
        }
        return false;
    }

    public boolean hasDna(Dna dna) {
        // An empty list accepts every DNA, even null; only a non-empty list makes a null DNA fail.
        if (dnaIds.length == 0)
            return true;
        if (dna == null)
            return false;
        for (int i = 0; i < dnaIds.length; i++) {
            if (dna.id == dnaIds[i])
                return true;
        }
        return false;
    }

    public String getFirstDnaCategory() {
        // With ids {12, 40} this returns the category of DNA 12 from DnaMap; with no ids it
        // returns "None".
        return dnaIds.length == 0 ? "None" : DnaMap.get(dnaIds[0]).category;
    }

    public String getKey(Quest quest) {
        // For quest "Intro" and objective "Kill" the key is "Intro.Kill".
        return quest.name + '.' + name;
    }

    @Override
    public String toString() {
        return "Objective " + id + " " + name;
    }

    public void addAllRewards(List<Reward> rewards) {
        // Replaces the existing rewards array rather than appending to it.
        this.rewards = rewards.toArray(new Reward[rewards.size()]);
    }

    public void addAllSpawns(List<ObjectiveSpawn> spawns) {
        this.spawns = spawns.toArray(new ObjectiveSpawn[spawns.size()]);
    }
}
