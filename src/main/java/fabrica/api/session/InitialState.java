/*
 * Bundles what a client receives on session start: user flags, channel, character, container,
 * quest states, credits and class levels. read and write walk the parts in the same fixed order,
 * each nested message consuming its own bytes, so this order is the wire format.
 */
package fabrica.api.session;

import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.quest.QuestState;
import fabrica.api.world.ChannelState;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

public class InitialState extends Message {
    public int userFlags;

    public EntityState character = new EntityState();
    public ChannelState mapState = new ChannelState();
    public ContainerState containerState = new ContainerState();
    public QuestState[] questsState = new QuestState[0];
    public CreditState creditState = new CreditState();
    public ClassState classState = new ClassState();

    @Override
    public void read(MessageInputStream in, short version) throws IOException {
        userFlags = in.readInt();

        // The channel state precedes the character on the wire, the reverse of the field order.
        mapState.read(in, version);
        character.read(in, version);

        containerState.read(in, version);

        // Quest states are counted with a single byte.
        questsState = new QuestState[in.readByte()];
        for (int i = 0; i < questsState.length; i++) {
            QuestState qs = new QuestState();
            qs.read(in, version);
            questsState[i] = qs;
        }

        creditState.read(in, version);

        // Data older than version 34 has no class section, so classState keeps its zeroed levels;
        // write always emits it.
        if (version >= 34) {
            classState.read(in, version);
        }
    }

    @Override
    public void write(MessageOutputStream out) throws IOException {
        out.writeInt(userFlags);

        mapState.write(out);
        character.write(out);

        containerState.write(out);

        out.writeByte(questsState.length);
        for (int i = 0; i < questsState.length; i++) {
            questsState[i].write(out);
        }

        creditState.write(out);
        classState.write(out);
    }
}
