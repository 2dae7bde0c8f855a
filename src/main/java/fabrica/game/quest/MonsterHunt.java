/*
 * Runs a recurring boss hunt on one world. While inactive, update counts activationTimeout up to
 * 3600 dt units and then calls initialize; onInitialize deactivates live mobs of the quest's
 * spawns, spawns a boss at a random spot plus escorts around it, and announces the hunt. While
 * active, update keeps a map mark on the first remaining target, teleports the group when that
 * target soaks up damage, and ends the hunt once iddleTimer passes 3600. trigger sums player
 * damage and removes killed targets; when none remain, complete rewards close players who dealt
 * enough damage and re-arms the timer.
 */
package fabrica.game.quest;

import com.badlogic.gdx.math.MathUtils;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.Chat;
import fabrica.api.message.MapMark;
import fabrica.api.quest.Objective;
import fabrica.api.quest.ObjectiveState;
import fabrica.api.quest.Quest;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.game.world.World;
import fabrica.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonsterHunt extends ServerQuestState
{
	private ArrayList<Entity> targets = new ArrayList<Entity>();
	private int totalAmmount;
	private float activationTimeout;
	private float iddleTimer;
	private World world;
	private HashMap<Entity, Integer> damageActors = new HashMap<Entity, Integer>();
	private float damageCheckTimeout;
	private QuestManager manager;
	MapMark mark = new MapMark();
	public Quest quest;
	public Objective objective;

	private MonsterHunt(Quest quest, World world, QuestManager manager, boolean immediate)
	{
		super(quest);
		this.quest = quest;
		this.world = world;
		this.manager = manager;
		// Picks one objective at random; its spawns define the boss and escorts of this hunt.
		this.currentObjective = (byte) MathUtils.random(0, quest.items.length - 1);
		this.objective = quest.items[currentObjective];
		// Starting the counter at 100 to 350 leaves 3250 to 3500 dt units before activation; a
		// start of 200 waits 3400.
		activationTimeout = MathUtils.random(100, 350);
	}

	@Override
	public Quest getQuest()
	{
		return quest;
	}

	@Override
	public void update(float dt)
	{
		if (!active) {
			activationTimeout += dt;
			if (activationTimeout < 3600) {
				return;
			}
			initialize();
		}

		damageCheckTimeout += dt;
		if (!targets.isEmpty()) {
			Entity target = targets.get(0);
			mark.set(MapMark.QuestMarker, target.dna.id, (short) target.state.x, (short) target.state.y);
			// Every 30 dt units the leading target's damage counter is checked and then reset, so
			// the teleport fires only if more than 2500 damage landed within one window; the other
			// targets are moved to within 20 units of its new spot.
			if (damageCheckTimeout > 30f) {
				damageCheckTimeout = 0f;
				if (target.totalDamageTaken > 2500) {
					world.teleportEntityRandomically(target);
					Log.report("MonsterHunt: [" + world.name + "] teleporting to a new position due taking damage and not attacking: " + target.state.x + "," + target.state.y);
					for (int i = 1; i < targets.size(); i++) {
						world.teleportEntityAround(targets.get(i), target, 20f);
					}
					world.broadcast((byte) 11, new Chat("channel", "The enemies have teleported!"));
				}
				target.totalDamageTaken = 0;
			}
		}

		iddleTimer += dt;
		// iddleTimer is zeroed only in onInitialize, so the hunt ends 3600 dt units after it began
		// unless complete ran first.
		if (iddleTimer > 3600f) {
			world.broadcast((byte) 11, new Chat("channel", "The monsters have vanished!"));
			active = false;
			manager.onComplete(this);
			Log.report("MonsterHunt: [" + world.name + "] removing monster hunt due iddleness");
		}
	}

	@Override
	public void trigger(ObjectiveTriggerType triggerType, Entity who, Dna target, Entity targetEntity, int amount)
	{
		if (active && (objective.triggerType == triggerType || triggerType == ObjectiveTriggerType.CauseDamage) && targetEntity != null && targets.contains(targetEntity)) {
			if (triggerType == ObjectiveTriggerType.CauseDamage) {
				if (who.session != null) {
					if (!damageActors.containsKey(who)) {
						damageActors.put(who, 0);
					}
					damageActors.put(who, damageActors.get(who) + amount);
				}
			}
			else {
				// Any other matching trigger on a target counts one completion and drops it from
				// the list; the hunt completes when no targets remain.
				ObjectiveState currentObjective = getCurrentObjective();
				currentObjective.amountCompleted++;
				targets.remove(targetEntity);

				Log.report("MonsterHunt: [" + world.name + "] target " + targetEntity + " is dead: remaining for quest completion: " + targets.size());
				if (targets.isEmpty()) {
					complete(targetEntity);
				}
			}
		}
	}

	@Override
	public void onInitialize()
	{
		Log.report("MonsterHunt:[" + world.name + "] initializing with objective: " + currentObjective);
		active = true;
		iddleTimer = 0f;

		// Live mobs whose dna appears in any objective's spawns are deactivated, not only those of
		// the chosen objective.
		for (int i = 0; i < quest.items.length; i++) {
			for (int j = 0; j < quest.items[i].spawns.length; j++) {
				ArrayList<Entity> mobs = world.findEntitiesByDnaId(quest.items[i].spawns[j].dnaId);
				for (Entity entity : mobs) {
					if (entity.state.health > 0) {
						entity.setActive(false);
					}
				}
			}
		}

		Entity base = world.spawnDnaRandomically(DnaMap.get(objective.spawns[0].dnaId));
		base.canExpire = false;
		targets.add(base);
		// Lowering spawns[0].amount by one counts the boss against that entry: an amount of 4
		// yields the boss and 3 escorts, and the value is restored after the loop.
		objective.spawns[0].amount--;

		Log.report("MonsterHunt: [" + world.name + "] spawned " + base + "[" + base.state.x + "," + base.state.y + "]");

		for (int i = 0; i < objective.spawns.length; i++) {
			for (int j = 0; j < objective.spawns[i].amount; j++) {
				// Escorts spawn within each entry's range of the boss; a failed spawn is not added
				// as a target but still counts in totalAmmount.
				Entity mob = world.spawnDnaInRange(DnaMap.get(objective.spawns[i].dnaId), targets.get(0).state.x, targets.get(0).state.y, objective.spawns[i].range);
				if (mob != null) {
					mob.canExpire = false;
					targets.add(mob);
					Log.report("MonsterHunt: [" + world.name + "]spawned " + mob + "[" + mob.state.x + "," + mob.state.y + "]");
				}
				totalAmmount++;
			}
		}
		objective.spawns[0].amount++;

		// Running update(0f) places the map mark on the boss before the state is broadcast.
		update(0f);
		world.broadcast((byte) 24, this);
		world.broadcast((byte) 11, new Chat("channel", "A new monster hunt was started!"));
	}

	private void complete(Entity target)
	{
		Log.report("MonsterHunt: completed");
		ArrayList<Entity> eligibles = new ArrayList<>();
		for (Map.Entry<Entity, Integer> entry : damageActors.entrySet()) {
			Entity player = entry.getKey();
			// A player qualifies with damage above a fifth of the given entity's dna health and
			// within 35 units of it; with health 5000, more than 1000 damage is needed.
			if (entry.getValue() > target.dna.health / 5) {
				if (player.session != null) {
					if (player.dst(target) < 35f)
						eligibles.add(player);
				}
			}
		}

		TreasureHunt treasureHunt = (TreasureHunt) manager.questStateByCategory(world, Quest.Category.TreasureHunt);
		for (Entity entity : eligibles) {
			Log.report("MonsterHunt: [" + world.name + "] prizing " + entity.session + " for being in spawn range.");
			for (int k = 0; k < objective.rewards.length; k++) {
				entity.session.questHandler.handleReward(entity.session, quest, objective, objective.rewards[k], false);
			}
			if (treasureHunt != null)
				treasureHunt.addMarkerEntity(entity);
			entity.session.sendNotification("GeneralDialog", "Notification.TreasureMap");
		}

		if (treasureHunt != null)
			treasureHunt.startMarkTimeout();

		world.broadcast((byte) 11, new Chat("channel", "The map boss was killed!"));
		manager.onComplete(this);
		activationTimeout = MathUtils.random(100, 350);
		active = false;
	}

	public static MonsterHunt create(Quest quest, QuestManager manager, World world, boolean immediate)
	{
		return new MonsterHunt(quest, world, manager, immediate);
	}

	@Override
	public World getWorld()
	{
		return world;
	}

	@Override
	public void onInactive(Entity entity)
	{
		// A target going inactive is removed like a kill but counts no completion; if it was the
		// last, complete runs measured against that entity.
		if (active && targets.contains(entity)) {
			targets.remove(entity);
			Log.report("MonsterHunt: [" + world.name + "] removing " + entity + " due inactiveness.");
			if (targets.isEmpty())
				complete(entity);
		}
	}

	@Override
	public void fetchMarks(Session session, List<MapMark> marks)
	{
		if (active) {
			marks.add(mark);
		}
	}
}
