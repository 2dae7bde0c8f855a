/*
 * Pairs a quest definition with its state for the quest HUD, with the current objective chosen by
 * the state's index.
 */
package fabrica.objective;

import fabrica.api.quest.Objective;
import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestState;

public class ObjectiveItem {
	public final Quest quest;
	public final QuestState questState;
	/**
	 * Not set by the constructor, so it starts false.
	 */
	public boolean enabled;

	public ObjectiveItem(Quest quest, QuestState questState) {
		this.quest = quest;
		this.questState = questState;
	}

	public Objective currentObjective() {
		// The state's currentObjective is an index into the quest's objectives array.
		return quest.items[questState.currentObjective];
	}

	public String getKey() {
		return currentObjective().getKey(quest);
	}
}
