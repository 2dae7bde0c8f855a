/*
 * Tracks one player's quest progress on the server. load must run first: it attaches the saved
 * PlayerQuestsState and makes sure an individual quest has a state. trigger feeds game events into
 * the current objective of the first incomplete quest that matches; a finished objective goes to
 * onCompleteObjective, which sets health, rolls rewards through handleReward, spawns mobs beside
 * the player and advances the quest, and a finished quest goes to onQuestCompleted, which
 * notifies, saves, may unlock the personal channel and opens the next individual quest.
 * getActiveQuests merges the player's open quests with the world's channel quests.
 */
package fabrica.game.quest;

import com.badlogic.gdx.math.MathUtils;

import fabrica.Api;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveSpawn;
import fabrica.api.quest.ObjectiveState;
import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestState;
import fabrica.api.quest.Reward;
import fabrica.api.response.APIResponse;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.data.EntityData;
import fabrica.game.session.PlayerQuestsState;
import fabrica.game.session.Session;
import fabrica.game.world.World;
import fabrica.social.api.UserAPI;
import fabrica.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class QuestHandler
{
	PlayerQuestsState playerQuestState;

	/**
	 * Returns true after updating the first matching objective, so one event advances at most one
	 * quest; false means nothing matched or no state is loaded.
	 */
	public boolean trigger(final Session session, ObjectiveTriggerType triggerType, Dna targetDna, int amount)
	{
		if (session != null && playerQuestState != null) {
			for (int i = 0; i < playerQuestState.quests.size(); i++) {
				QuestState questState = playerQuestState.quests.get(i);
				if (questState.isCompleted())
					continue;
				Quest quest = S.quests.findQuest(questState.id);
				if (quest == null)
					continue;
				ObjectiveState objectiveState = questState.getCurrentObjective();
				final Objective objective = quest.items[objectiveState.id];
				if (objectiveState.amountCompleted < objective.amount && objective.triggerType == triggerType && objective.hasDna(targetDna)) {
					if (objectiveState.amountCompleted < objective.amount) {
						if (triggerType == ObjectiveTriggerType.Pack) {
							// For pack objectives, dna id 151 adds the event amount, while any
							// other dna sets progress to the backpack count of that dna, so
							// dropping items lowers it: an objective of 5 with 3 in the pack shows
							// 3.
							if (targetDna.id == 151)
								objectiveState.amountCompleted += amount;
							else
								objectiveState.amountCompleted = (short) session.player.backpack.countItemsByDnaId(targetDna.id);
						}
						else
							objectiveState.amountCompleted += amount;
						// Reaching the target amount completes the objective; otherwise only the
						// updated state is sent under code 24.
						if (objectiveState.amountCompleted >= objective.amount)
							onCompleteObjective(session, questState, quest, objective);
						else
							session.send((byte) 24, questState);
						return true;
					}
				}
			}
		}
		return false;
	}

	private void onQuestCompleted(Session session, Quest quest, QuestState questState)
	{
		playerQuestState.complete(questState);
		session.sendNotification("QuestCompleted", quest.name);
		session.requestSave();
		if (Log.verbose)
			Log.v(session + " completed quest " + quest.name);

		session.player.react(Reaction.LevelUp);
		session.send((byte) 42, new AnalyticsEvent("GP.Quest", "quest", quest.name));
		// Finishing the channel's required quest, compared ignoring case, unlocks the personal
		// map.
		if (quest.name.equalsIgnoreCase(session.getCurrentChannel().requiredQuestToUnlock))
			unlockPersonalMap(session);

		session.onQuestCompleted(questState);

		// Only individual quests chain: the next one gets a state and is sent right away.
		if (quest.category == Quest.Category.Individual) {
			Quest newQuest = S.quests.findQuestAfter(questState.id);
			if (newQuest != null) {
				QuestState newQuestState = playerQuestState.getOrCreateQuestState(newQuest);
				session.send((byte) 24, newQuestState);
			}
		}
	}

	private void onCompleteObjective(final Session session, QuestState questState, final Quest quest, final Objective objective)
	{
		if (Log.verbose)
			Log.v(session + " completed objective " + objective.name);

		// A negative percentage leaves health alone; otherwise it scales max health, so 0.5 with
		// max 200 sets health to 100.
		if (objective.targetHealthPercentage >= 0) {
			float maxHealth = session.player.dna.health;
			session.player.state.health = objective.targetHealthPercentage * maxHealth;
		}

		for (int i = 0; i < objective.rewards.length; i++) {
			Reward reward = objective.rewards[i];
			handleReward(session, quest, objective, reward, false);
		}

		for (int i = 0; i < objective.spawns.length; i++) {
			ObjectiveSpawn spawn = objective.spawns[i];
			short dnaId = spawn.dnaId;
			int range = spawn.range;

			Dna dna = DnaMap.get(dnaId);
			for (int j = 0; j < spawn.amount; j++) {
				// Spawn points fall 0 to range on the positive x side and within plus or minus
				// range on y; range 10 gives x in [px, px+10] and y in [py-10, py+10].
				float x = session.player.pos.x + MathUtils.random(0, range);
				float y = session.player.pos.y + MathUtils.random(-range, range);
				session.world.spawn(dna, x, y);
			}
		}

		// completeCurrentObjective returning true means no objectives remain, so the quest itself
		// completes.
		if (questState.completeCurrentObjective())
			onQuestCompleted(session, quest, questState);
		else {
			session.send((byte) 24, questState);
		}
	}

	public void handleReward(final Session session, final Quest quest, final Objective objective, Reward reward, boolean isQuestReward)
	{
		String actionStr;
		if (isQuestReward)
			actionStr = "questCompleted";
		else
			actionStr = "objectiveCompleted";
		// The roll takes one of 101 values from 0 to 100 and the reward is granted when it is at
		// most chance: chance 30 succeeds on 31 of them, and 100 always succeeds.
		int selectedChance = MathUtils.random(0, 100);
		if (selectedChance <= reward.chance) {
			if (reward.type == Reward.Type.GameCredit) {
				session.getState().credits.earnGameCredits(reward.amount);
				session.sendNotification("GameCreditRewarded", Short.toString(reward.amount));
				// Analytics are sent only under the game server configuration.
				if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration)
					session.send((byte) 42, new AnalyticsEvent("GP.Earn", "currencyType", CreditEnums.CurrencyType.GameCurrency, "amount", reward.amount, "action", actionStr, "name", quest.name));
			}
			else if (reward.type == Reward.Type.PremiumCredit) {
				session.getState().credits.earnPremiumCredits(reward.amount);
				session.sendNotification("PremiumCreditRewarded", Short.toString(reward.amount));
				if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration)
					session.send((byte) 42, new AnalyticsEvent("GP.Earn", "currencyType", CreditEnums.CurrencyType.PremiumCurrency, "amount", reward.amount, "action", actionStr, "name", quest.name));
			}
			else if (reward.type == Reward.Type.Item) {
				Dna dna = DnaMap.get(reward.dnaId);
				for (int i = 0; i < reward.amount; i++) {
					EntityData item = session.world.createItem(session.player, dna);
					session.player.backpack.addChild(item);
					session.player.updateContainer(false);
				}
				session.sendNotification("ItemRewareded", reward.amount + " " + dna.name);
				session.setLastRewardedItem(dna);
			}
			else if (reward.type == Reward.Type.Xp) {
				session.player.addXpPoints(session, reward.amount);
			}
		}
		else {
			Log.v("Denied reward for quest " + quest.name + " objective " + objective.id + " reward:" + reward.type + ": " + selectedChance + " > " + reward.chance);
		}
	}

	private void unlockPersonalMap(final Session session)
	{
		if (Log.verbose)
			Log.v(session + " will unlock " + session.getCurrentChannel().channelName);
		// Unlocking runs on its own thread with up to 10 tries one second apart, stopping at the
		// first response whose status is not ERROR; an interrupt during the sleep is printed and
		// the retries go on.
		new Thread()
		{
			@Override
			public void run()
			{
				int i = 10;
				while (i > 0) {
					UserAPI userAPI = Api.social.userAPI();
					APIResponse<Void> response = userAPI.unlockPersonalChannel(session.getState().sessionKey);
					if (response.getStatus() != APIResponse.Status.ERROR)
						break;
					Log.e("QuestHandler failed to unlock " + session + " private channel (" + i + "): " + response.getMessage());
					i--;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	public void load(PlayerQuestsState qs)
	{
		playerQuestState = qs;
		QuestState lastIndividualQuest = null;

		// Finds the individual quest state with the highest id.
		for (QuestState questState : playerQuestState.quests) {
			Quest quest = S.quests.findQuest(questState.id);
			if (quest != null && quest.category == Quest.Category.Individual) {
				if (lastIndividualQuest == null || lastIndividualQuest.id < questState.id)
					lastIndividualQuest = questState;
			}
		}

		// If that quest is completed the next one gets a state; in every other case, including no
		// individual state at all, getOrCreateQuestState is called for the first individual quest.
		if (lastIndividualQuest != null && lastIndividualQuest.isCompleted()) {
			Quest quest = S.quests.findQuestAfter(lastIndividualQuest.id);
			if (quest != null)
				playerQuestState.getOrCreateQuestState(quest);
		}
		else {
			playerQuestState.getOrCreateQuestState(S.quests.firstQuestByCategory(Quest.Category.Individual));
		}
	}

	public QuestState[] getActiveQuests(World world)
	{
		List<QuestState> activeQuests = new ArrayList<QuestState>();
		for (QuestState questState : playerQuestState.quests) {
			if (questState.status != QuestState.State.Completed) {
				activeQuests.add(questState);
			}
		}
		activeQuests.addAll(S.quests.activeChannelQuests(world));
		return activeQuests.toArray(new QuestState[activeQuests.size()]);
	}
}
