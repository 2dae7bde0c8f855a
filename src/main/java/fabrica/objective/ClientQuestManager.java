/*
 * Holds the quest definitions loaded from quests.dat and the latest state the server reports for
 * each quest, and drives at most one objective helper at a time. Quest state methods are
 * synchronized and set questsChanged, which stays true until setQuestsChanged resets it.
 * setObjectiveHelper picks a registered helper by the objective's helper name, ignoring case.
 * While a helper is set, render, event and the UI hooks forward to it. With no helper, the action,
 * weapon and DNA-highlight checks all return true, and stage timing goes to analytics as start and
 * completion events.
 */
package fabrica.objective;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveState;
import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestList;
import fabrica.api.quest.QuestState;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.hud.travel.TravelChannelHud;
import fabrica.objective.helper.ActivateWaveHelper;
import fabrica.objective.helper.AttackHelper;
import fabrica.objective.helper.BuildHelper;
import fabrica.objective.helper.BuildWithMaterialsHelper;
import fabrica.objective.helper.BuyHelper;
import fabrica.objective.helper.ConsumeHelper;
import fabrica.objective.helper.CraftHelper;
import fabrica.objective.helper.DragHelper;
import fabrica.objective.helper.DropHelper;
import fabrica.objective.helper.EquipHelper;
import fabrica.objective.helper.OpenHelper;
import fabrica.objective.helper.PickHelper;
import fabrica.objective.helper.PlayerCraftHelper;
import fabrica.objective.helper.SellHelper;
import fabrica.objective.helper.TalkHelper;
import fabrica.objective.helper.TargetDirectionHelper;
import fabrica.objective.helper.TransferHelper;
import fabrica.objective.helper.TravelToCampaignHelper;
import fabrica.objective.helper.TravelToPrivateHelper;
import fabrica.objective.helper.TravelToPublicHelper;
import fabrica.objective.learn.LearnAdvancedAttackHelper;
import fabrica.objective.learn.LearnAttackHelper;
import fabrica.objective.learn.LearnBreakHelper;
import fabrica.objective.learn.LearnDragEquipHelper;
import fabrica.objective.learn.LearnEquipHelmetHelper;
import fabrica.objective.learn.LearnEquipHelper;
import fabrica.objective.learn.LearnHealHelper;
import fabrica.objective.learn.LearnKillMutantHelper;
import fabrica.objective.learn.LearnMoveHelper;
import fabrica.objective.learn.LearnPickHelper;
import fabrica.objective.learn.LearnShootHelper;
import fabrica.objective.learn.LearnSwitchHelper;
import fabrica.objective.learn.LearnTransferHelper;
import fabrica.utils.Log;
import fabrica.utils.StringUtils;
import fabrica.utils.dao.Dao;
import fabrica.utils.dao.FileDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the client-side quest list and quest states and drives the active
 * objective helper.
 */
public class ClientQuestManager {
	private boolean isTutorial;

	/**
	 * Last modification stamp seen on C.mapContext; it starts at 0, so the first render counts as
	 * a change unless the context also reports 0.
	 */
	private long lastMapMarkModified;

	/**
	 * Key and start time of the stage last passed to trackStageProgress, kept so that stage can be
	 * timed when the next one begins.
	 */
	private String previousStageKey = null;
	private long previousStageStartTimeMillis = 0;
	/**
	 * Quest definitions by id in file order; a repeated id replaces the earlier quest but keeps
	 * its first position, as LinkedHashMap does on re-insert.
	 */
	private LinkedHashMap<Short, Quest> questMap = new LinkedHashMap<>();

	/**
	 * Helpers by lower-cased name, one shared instance per name that is reused for every objective
	 * naming it, so onBeforeStart must reset its per-objective state.
	 */
	private final Map<String, ObjectiveHelper> availableHelpers = new HashMap<>();
	private ObjectiveHelper currentHelper = null;

	/**
	 * Latest state per quest id; onQuestStateChanged drops completed quests, while
	 * onQuestsStateChanged stores whatever it receives.
	 */
	private HashMap<Short, QuestState> questStates = new HashMap<>();
	private boolean questsChanged;

	/**
	 * Registers every helper up front; registering a name twice would replace the first helper
	 * under it.
	 */
	public ClientQuestManager() {
		register("LearnMove", new LearnMoveHelper());
		register("LearnPick", new LearnPickHelper());
		register("LearnEquip", new LearnEquipHelper());
		register("LearnShoot", new LearnShootHelper());
		register("LearnAttack", new LearnAttackHelper());
		register("LearnAdvancedAttack", new LearnAdvancedAttackHelper());
		register("LearnHeal", new LearnHealHelper());
		register("LearnTransfer", new LearnTransferHelper());
		register("LearnDragEquip", new LearnDragEquipHelper());
		register("LearnBreak", new LearnBreakHelper());
		register("LearnEquipHelmet", new LearnEquipHelmetHelper());
		register("LearnSwitch", new LearnSwitchHelper());
		register("LearnKillMutant", new LearnKillMutantHelper());
		register("Pick", new PickHelper());
		register("TravelToPrivate", new TravelToPrivateHelper());
		register("TravelToCampaign", new TravelToCampaignHelper());
		register("TravelToPublic", new TravelToPublicHelper());
		register("Transfer", new TransferHelper());
		register("Attack", new AttackHelper());
		register("Build", new BuildHelper());
		register("BuildWithMaterials", new BuildWithMaterialsHelper());
		register("PlayerCraft", new PlayerCraftHelper());
		register("Craft", new CraftHelper());
		register("Equip", new EquipHelper());
		register("Open", new OpenHelper());
		register("Drop", new DropHelper());
		register("Talk", new TalkHelper());
		register("Sell", new SellHelper());
		register("Buy", new BuyHelper());
		register("Consume", new ConsumeHelper());
		register("ActivateWave", new ActivateWaveHelper());
		register("Drag", new DragHelper());
		register("TargetDirection", new TargetDirectionHelper());
	}

	public void load() {
		try {
			// Cleared first so a reload does not keep quests missing from the new file; a failure
			// part-way leaves only the quests added so far.
			questMap.clear();

			Dao<QuestList> questListDao = new FileDao<>(C.internal("quests.dat"));
			QuestList questList = new QuestList();
			questListDao.load(questList);
			for (Quest quest : questList.items)
				questMap.put(quest.id, quest);

			if (Log.verbose)
				Log.v("Loaded " + questMap.size() + " quests");
		} catch (Exception e) {
			// Any read or parse failure surfaces as an unchecked exception with the cause
			// attached.
			throw new IllegalStateException("Unable to load Quest list", e);
		}
	}

	private void register(String helperName, ObjectiveHelper helper) {
		// Lower-cased here and at every lookup, so "learnmove" and "LearnMove" in quest data find
		// the same helper.
		availableHelpers.put(helperName.toLowerCase(), helper);
	}

	public boolean isActive() {
		return currentHelper != null;
	}

	public void event(ObjectiveHelperEvent event) {
		if (currentHelper != null)
			currentHelper.handleEvent(event);
	}

	public void render(GameScreen gameScreen, float dt) {
		boolean modified = false;
		// Comparing stamps lets the helper recompute its map mark target only when the marks
		// changed, not on every frame.
		if (lastMapMarkModified != C.mapContext.getLastModified()) {
			lastMapMarkModified = C.mapContext.getLastModified();
			modified = true;
		}

		if (currentHelper != null) {
			if (modified)
				currentHelper.updateMapMarkTarget();

			currentHelper.render(gameScreen, dt);
		}
	}

	private ObjectiveHelper findObjectiveHelper(Objective objective) {
		// Returns null for a blank helper name and also for a name that was never registered.
		return !StringUtils.isNullOrEmpty(objective.helper) ? availableHelpers.get(objective.helper.toLowerCase()) : null;
	}

	public void applyHightlightEffect(UIControl control) {
		if (currentHelper != null)
			currentHelper.highlightUIControl(control);
		else
			control.highlight = null;
	}

	public void onBeforeActionsChanged() {
		if (currentHelper != null)
			currentHelper.onBeforeActionsChanged();
	}

	public void onBeforeTravelChanged() {
		if (currentHelper != null)
			currentHelper.onBeforeTravelChanged();
	}

	public boolean isActionAllowed(GroundAction groundAction) {
		// With no helper every action is allowed; otherwise the helper decides, and by default it
		// allows all.
		return currentHelper != null ? currentHelper.isActionAllowed(groundAction) : true;
	}

	public boolean isWeaponAllowed(Dna itemDna) {
		return currentHelper != null ? currentHelper.isWeaponAllowed(itemDna) : true;
	}

	/**
	 * Sends a completion event for the previous stage with its duration, then a start event for
	 * the new one; a null key changes nothing. For example, 2500 ms between stages gives
	 * stageTimespanSeconds 2 by integer division, and the first call sends only the ".S" event.
	 */
	private void trackStageProgress(String currentStageKey) {
		if (currentStageKey != null) {
			long stageStartTimeMillis = System.currentTimeMillis();
			if (previousStageKey != null) {
				long stageTimespanMillis = stageStartTimeMillis - previousStageStartTimeMillis;
				long stageTimespanSeconds = stageTimespanMillis / 1000;
				AnalyticsManager.event(previousStageKey + ".C",
						100,
						"stageTimespanMillis", stageTimespanMillis,
						"stageTimespanSeconds", stageTimespanSeconds);
			}

			AnalyticsManager.event(currentStageKey + ".S", 100);

			previousStageKey = currentStageKey;
			previousStageStartTimeMillis = stageStartTimeMillis;
		}
	}

	public boolean isTutorial() {
		return isTutorial;
	}

	public void setTutorial(boolean isTutorial) {
		this.isTutorial = isTutorial;
	}

	/**
	 * Applies a batch of states as is, without removing completed quests or notifying the quest
	 * HUD, unlike onQuestStateChanged.
	 */
	public synchronized void onQuestsStateChanged(QuestState[] quests) {

		for(QuestState questState : quests) {
			questStates.put(questState.id, questState);
			Log.v("QuestState changed: " + questState.id + " " + questState.status);
		}
		questsChanged = true;
	}

	/**
	 * Stops the current helper first, so at most one helper is active. A null objective, or one
	 * without a helper name, leaves none active.
	 */
	public void setObjectiveHelper(Objective objective) {
		// The old helper is stopped before the new one starts, so two helpers never overlap.
		if (currentHelper != null) {
			currentHelper.onStop(C.game);
			currentHelper = null;
		}

		if (objective != null && !StringUtils.isNullOrEmpty(objective.helper))
		{
			ObjectiveHelper objectiveHelper = availableHelpers.get(objective.helper.toLowerCase());
			// A positive helperTargetDnaId names an explicit target; onBeforeStart sets targetDna
			// from the same id again.
			if (objective.helperTargetDnaId > 0)
				objectiveHelper.targetDna = DnaMap.get(objective.helperTargetDnaId);
			// Resets the helper's objective, target and selection and refreshes its map mark
			// before it becomes current.
			objectiveHelper.onBeforeStart(objective);
			currentHelper = objectiveHelper;
		}
	}

	/**
	 * A completed quest is removed from the state map, and the HUD closes it when it shows that
	 * quest. Otherwise the state is stored, and the HUD is told only when its current objective has
	 * the same category as this quest.
	 */
	public synchronized void onQuestStateChanged(QuestState questState) {
		// Read before the state map changes, to decide whether the HUD must follow this quest.
		ObjectiveItem currentObjective = C.gameHud.getQuestHud().getNextQuestHud().getCurrentObjective();
		if(questState.status == QuestState.State.Completed) {
			questStates.remove(questState.id);
			// Ids are compared so the HUD clears its objective only when it showed the quest just
			// completed.
			if(currentObjective != null && currentObjective.quest.id == questState.id) {
				C.gameHud.getQuestHud().onObjectiveChanged(null);
			}
		} else {
			questStates.put(questState.id, questState);
			Quest quest = questMap.get(questState.id);
			// A quest of the same category as the shown objective replaces it in the HUD, with the
			// new state.
			if(currentObjective != null && currentObjective.quest.category == quest.category) {
				C.gameHud.getQuestHud().onObjectiveChanged(new ObjectiveItem(quest, questState));
			}
		}
		// Set in both branches so pollers of isQuestsChanged see removals as well as updates.
		questsChanged = true;
		if (Log.verbose)
			for(Map.Entry<Short, QuestState> entry : questStates.entrySet()) {
				Log.v("QuestState changed: " + entry.getKey() + " " + entry.getValue().status);
		}
	}

	/**
	 * Scans only the first size slots of the state array, skipping null slots, and returns the
	 * first state with the objective's id, or null if none matches.
	 */
	private ObjectiveState findObjectiveState(QuestState questState, Objective objective) {
		for(int i=0;i<questState.size;i++) {
			ObjectiveState state = questState.items[i];
			if(state != null && state.id == objective.id) {
				return state;
			}
		}
		return null;
	}

	/**
	 * Builds new items from Accepted quests only; the order follows HashMap iteration and is
	 * unspecified.
	 */
	public synchronized List<ObjectiveItem> getObjectiveItems() {
		ArrayList<ObjectiveItem> objectiveItems = new ArrayList<ObjectiveItem>();
		for(Map.Entry<Short, QuestState> questStateEntry : questStates.entrySet()) {
			if (questStateEntry.getValue().status == QuestState.State.Accepted) {
				Quest quest = questMap.get(questStateEntry.getKey());
				objectiveItems.add(new ObjectiveItem(quest, questStateEntry.getValue()));
			}
		}
		return objectiveItems;
    }

	public boolean isDnaHighlighted(Dna dna) {
		// Unlike the helper default of false, every DNA counts as highlighted when no helper is
		// active.
		return currentHelper != null ? currentHelper.isDnaHighlighted(dna) : true;
	}

	public synchronized ObjectiveItem findObjectiveItem(Objective objectiveToFind) {
		return null;
	}

	public synchronized boolean isQuestAccepted(short questID) {
		return questStates.containsKey(questID) && questStates.get(questID).status == QuestState.State.Accepted;
	}

	public synchronized boolean hasOpenQuests(short questID) {
		return questStates.containsKey(questID) && questStates.get(questID).status == QuestState.State.Accepted;
	}

	public synchronized boolean isQuestCompletedOrNone(short questID) {
		// A quest id with no stored state counts as completed or none, as do ids removed on
		// completion.
		return !questStates.containsKey(questID) || questStates.get(questID).status == QuestState.State.Completed || questStates.get(questID).status == QuestState.State.None;

	}

	public Collection<Quest> listAllQuests() {
		// Returns the map's live values view in load order, so a later load clears and refills
		// what callers hold.
		return questMap.values();
	}

	public void onTravelChannelRefresh(TravelChannelHud travelChannelHud) {
		if (currentHelper != null)
			currentHelper.onTravelChannelRefresh(travelChannelHud);
	}

	public void clearHightlightEffect() {
		if (currentHelper != null)
			currentHelper.clearHightlightEffect();
	}

	public boolean isQuestsChanged() {
		return questsChanged;
	}

	public void setQuestsChanged(boolean questsChanged) {
		this.questsChanged = questsChanged;
	}


}
