/*
 * Reads quest definition XML files into the shared questMap. visit first follows every Include
 * element, resolving src against the including file's folder, so included quests are registered
 * before the file's own quests. includeStack holds the files open in the current include chain and
 * rejects a cycle. Each Quest element becomes a Quest with its objectives, rewards and spawns;
 * quest names must be unique across questMap, and objective names across everything this instance
 * has read. Objective ids stay -1 and quest ids unset until generateIds runs after all files are
 * visited.
 */
package fabrica.compiler;

import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveSpawn;
import fabrica.api.quest.Quest;
import fabrica.api.quest.Reward;
import fabrica.api.type.ObjectiveTriggerType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class QuestParser extends Parser {
    /**
     * Never cleared, so each objective name may appear only once across every file this instance
     * reads.
     */
    private Set<String> objectiveNames = new HashSet<String>();
    // Canonical paths of files whose includes are currently being followed.
    private Set<String> includeStack = new HashSet<String>();

    public QuestParser(Compiler compiler) {
        super(compiler);
    }

    @Override
    public void visit(File file) throws Exception {
        // The suffix test ignores case, and any other file is skipped without error.
        if (file.getName().toLowerCase().endsWith("xml") == false) return;
        DocumentBuilderFactory builderFactory  = DocumentBuilderFactory.newInstance();
        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        builderFactory.setExpandEntityReferences(false);
        DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
        Document document = documentBuilder.parse(file);
        Element root = document.getDocumentElement();
        // The root tag match ignores case, but the Include and Quest lookups below are
        // case-sensitive.
        if ("Quests".equalsIgnoreCase(root.getNodeName()) == false) {
            throw new CompilerException(file + " is not a <Quests> file.");
        }
        // getElementsByTagName searches all depths, so Include or Quest elements nested anywhere
        // under the root count.
        NodeList includeList = root.getElementsByTagName("Include");
        int i;
        String path = file.getCanonicalPath();
        // A path already on the stack means the file includes itself through the chain, for
        // example a.xml includes b.xml, which includes a.xml. The entry is removed in finally, so
        // a file reached twice through separate branches is not a cycle. Its quests are then
        // parsed a second time and the duplicate quest check throws.
        if (!includeStack.add(path)) throw new CompilerException("Circular include of " + file);
        try {
            for (i = 0; i < includeList.getLength(); i++) {
                // Recursive: each include is parsed completely, including its own includes, before
                // the next one starts.
                visit(new File(file.getParentFile(), ((Element) includeList.item(i)).getAttribute("src")));
            }
        } finally {
            includeStack.remove(path);
        }
        NodeList nodeList = root.getElementsByTagName("Quest");
        for (i = 0; i < nodeList.getLength(); i++) {
            final Element questEl = (Element) nodeList.item(i);
            final Quest quest = new Quest();
            quest.name = questEl.getAttribute("Name");
            // A missing Name attribute reads as an empty name and is checked like any other name.
            if (questMap.containsKey(quest.name)) throw new CompilerException("Duplicated quest name: " + quest.name);
            // Category must name a Quest.Category constant exactly, letter case included.
            quest.category = (Quest.Category) parseEnum(quest, questEl, Quest.Category.class, "Category");
            final ArrayList<Objective> parsedObjectives = new ArrayList<Objective>();
            // Objective elements at any depth under this quest belong to it.
            final NodeList objectivesEl = questEl.getElementsByTagName("Objective");
            for (int j = 0; j < objectivesEl.getLength(); j++) {
                final Element objectiveEl = (Element) objectivesEl.item(j);
                parsedObjectives.add(parseObjective(quest, objectiveEl));
            }
            // The quest enters questMap only after all its objectives parse, so a failing
            // objective leaves no partial quest in the map.
            if (parsedObjectives.isEmpty()) throw new CompilerException("Quest " + quest.name + " has no objectives!");
            quest.addAll(parsedObjectives);
            questMap.put(quest.name, quest);
        }
    }

    /**
     * Enum.valueOf needs the exact constant name. A missing attribute reads as empty and is
     * reported as an unknown value.
     */
    private Enum<?> parseEnum(Quest quest, Element el, Class enumType, String attribute) throws CompilerException {
        try {
            return Enum.valueOf(enumType, el.getAttribute(attribute) );
        } catch (IllegalArgumentException e) {
            throw new CompilerException("Unknown " + attribute + " value for quest " + quest.name + " [" + el.getAttribute(attribute) + "]");
        }
    }

    /**
     * Quests are numbered from 1 in questMap's iteration order. Each quest's objectives are
     * numbered from 0 in their list order.
     */
    public void generateIds() {
        short id = 1;
        for (Quest quest : questMap.values()) {
            quest.id = id++;
            byte objectiveId = 0;
            for (Objective objective : quest.items) objective.id = objectiveId++;
        }
    }

    /**
     * Every element child becomes a spawn, whatever its tag. Amount is read as a byte and widened,
     * so it stays within -128 to 127 even though it is stored as a short. Dna defaults to -1 when
     * absent.
     */
    private void parseSpawns(Element spawnsElement, Objective objective) throws CompilerException {
        final NodeList childNodes = spawnsElement.getChildNodes();
        final ArrayList<ObjectiveSpawn> spawns = new ArrayList<ObjectiveSpawn>();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i) instanceof Element == false) continue;
            Element spawnEl = (Element) childNodes.item(i);
            final ObjectiveSpawn objectiveSpawn = new ObjectiveSpawn();
            objectiveSpawn.dnaId = getDnaIdAttribute(spawnEl, "Dna", -1);
            objectiveSpawn.amount = (short) getByteAttribute(spawnEl, "Amount", 1);
            objectiveSpawn.range = getByteAttribute(spawnEl, "Range", 0);
            spawns.add(objectiveSpawn);
        }
        objective.addAllSpawns(spawns);
    }

    private void parseRewards(Element rewardsElement, Objective objective) throws CompilerException {
        final NodeList childNodes = rewardsElement.getChildNodes();
        final ArrayList<Reward> rewards = new ArrayList<Reward>();
        for (int i = 0; i < childNodes.getLength(); i++) {
            if (childNodes.item(i) instanceof Element == false) continue;
            Element rewardElement = (Element) childNodes.item(i);
            // Only Reward elements are allowed under Rewards; any other tag aborts the compile.
            if (!rewardElement.getTagName().equals("Reward"))
                throw new CompilerException("Unexpected Tag: " + rewardElement.getTagName() + " when parsing <Rewards> of objective" + objective.name);
            final Reward rewardInfo = new Reward();
            rewardInfo.amount = getShortAttribute(rewardElement, "Amount", 0);
            // Chance defaults to 100, amount to 0 and type to None.
            rewardInfo.chance = getByteAttribute(rewardElement, "Chance", 100);
            rewardInfo.type = Reward.Type.valueOf(getStringAttribute(rewardElement, "Type", "None"));
            // dnaId is resolved only for Item rewards; other types never read the Dna attribute.
            if (rewardInfo.type == Reward.Type.Item) rewardInfo.dnaId = getDnaIdAttribute(rewardElement, "Dna", -1);
            rewards.add(rewardInfo);
        }
        objective.addAllRewards(rewards);
    }

    private Objective parseObjective(Quest quest, Element el) throws CompilerException {
        final Objective objective = new Objective();
        // Placeholder until generateIds numbers the objectives.
        objective.id = -1;
        // An empty Name reads as missing too, so it also triggers the error below.
        final String name = getStringAttribute(el, "Name", null);
        if (name == null) throw new CompilerException("Objective with empty name on quest " + quest.name);
        if (objectiveNames.contains(name)) throw new CompilerException("Duplicate objective name [" + name + "] on quest " + quest.name);
        objectiveNames.add(name);
        objective.name = name;
        // Trigger text must match an ObjectiveTriggerType constant; a missing Trigger gives None.
        objective.triggerType = ObjectiveTriggerType.valueOf(getStringAttribute(el, "Trigger", "None"));
        objective.amount = getShortAttribute(el, "Amount", 1);
        objective.dnaIds = getDnasAttribute(el, "Dna", new short[0]);
        // These start empty; the Rewards and Spawns children below hand their lists to the
        // objective.
        objective.spawns = new ObjectiveSpawn[0];
        objective.rewards = new Reward[0];
        objective.helper = "";
        final NodeList childNodes = el.getChildNodes();
        // Only direct children are checked. Unknown tags are ignored, and a repeated Rewards or
        // Spawns element is handed to the objective again.
        for (int j = 0; j < childNodes.getLength(); j++) {
            final Node node = childNodes.item(j);
            if(node instanceof Element) {
                final Element nodeEl = (Element) node;
                final String tagName = nodeEl.getTagName();
                if (tagName.equals("Rewards")) {
                    parseRewards(nodeEl, objective);
                } else if (tagName.equals("Spawns")) {
                    parseSpawns(nodeEl, objective);
                } else if (tagName.equals("Helper")) {
                    objective.helper = getStringAttribute(nodeEl, "Name", "");
                    objective.helperTargetDnaId = getDnaIdAttribute(nodeEl, "Target", 0);
                }
            }
        }
        // The text is a percentage, so 50 gives 0.5. With no TargetHealthPercentage element the
        // default -100 gives -1. el searches descendants, so the tag is also found inside Rewards
        // or Spawns.
        objective.targetHealthPercentage = getFloat(el, "TargetHealthPercentage", -100) / 100f;
        String fullPath = quest.name + "."+ objective.name;
        // Warns without failing once the combined quest.objective name reaches 30 characters.
        if (fullPath.length() >= 30) {
            System.err.println("============================================================");
            System.err.println("WARNING: " + fullPath + " has more than 30 characters");
            System.err.println("============================================================");
        }
        return objective;
    }



}
