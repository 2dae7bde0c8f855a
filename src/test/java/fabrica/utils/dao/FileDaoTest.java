/*
 * Saves a quest list holding one quest with one objective through a StandardFileDaoProvider backed
 * by a temporary folder. The leading bytes of the written file are checked against the same values
 * encoded with DataOutputStream. The file is then loaded back into a fresh list, and its names,
 * trigger type and ids are compared.
 */
package fabrica.utils.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveSpawn;
import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestList;
import fabrica.api.quest.Reward;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.utils.file.StandardFileWrapper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDaoTest {
    /**
     * Constant used as the key under which the provider stores its directory.
     */
    enum Root { Quests }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesAndLoadsAMessageThroughTheProvider() throws Exception {
        StandardFileDaoProvider provider = new StandardFileDaoProvider();
        // The Quests root maps to the temporary folder, where the provider creates its files.
        provider.setDirectoryStorage(Root.Quests, new StandardFileWrapper(folder.getRoot().getPath()));

        Objective objective = new Objective();
        objective.name = "Tür öffnen ✓";
        objective.triggerType = ObjectiveTriggerType.Open;
        objective.helper = "";
        objective.dnaIds = new short[] { 7, 9 };
        objective.rewards = new Reward[0];
        objective.spawns = new ObjectiveSpawn[0];
        Quest quest = new Quest();
        quest.id = 1;
        quest.name = "Intro";
        quest.category = Quest.Category.Individual;
        quest.addAll(Collections.singletonList(objective));
        QuestList list = new QuestList();
        list.addAll(Collections.singletonList(quest));

        // The version passed to save, 41, is expected as the file's first short.
        provider.<QuestList>get(Root.Quests, "quests.dat").save(list, (short) 41);
        // list reports the saved file by its name under that root.
        assertEquals(Arrays.asList("quests.dat"), provider.list(Root.Quests));

        // version header, then the records; strings as DataOutputStream.writeUTF writes them
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        out.writeShort(41);
        out.writeShort(1);
        out.writeShort(1);
        out.writeUTF("Intro");
        out.writeShort(1);
        out.writeByte(0);
        out.writeUTF("Tür öffnen ✓");
        byte[] saved = Files.readAllBytes(folder.getRoot().toPath().resolve("quests.dat"));
        // Only the expected prefix is compared; the saved file is cut to that length, so the bytes
        // after the objective's name are not checked.
        assertArrayEquals(expected.toByteArray(), Arrays.copyOf(saved, expected.size()));

        QuestList loaded = new QuestList();
        provider.<QuestList>get(Root.Quests, "quests.dat").load(loaded);
        assertEquals("Intro", loaded.items[0].name);
        assertEquals("Tür öffnen ✓", loaded.items[0].items[0].name);
        assertEquals(ObjectiveTriggerType.Open, loaded.items[0].items[0].triggerType);
        // The objective's short array comes back with the same values in the same order.
        assertArrayEquals(new short[] { 7, 9 }, loaded.items[0].items[0].dnaIds);
    }
}
