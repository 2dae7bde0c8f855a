/*
 * Hides one rare item entity at a random spot in a world and ends the hunt when a matching
 * objective trigger hits that entity, when the entity goes inactive, or after an hour of updates.
 * The state starts inactive; its first update calls initialize, whose onInitialize clears old
 * rares, spawns a random rare and records its map mark. The mark is shown only to players added
 * through addMarkerEntity, until the countdown set by startMarkTimeout runs out. Every ending goes
 * through QuestManager.onComplete, which drops this state and creates a new one.
 */
package fabrica.game.quest;

import com.badlogic.gdx.math.MathUtils;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.Chat;
import fabrica.api.message.MapMark;
import fabrica.api.quest.Objective;
import fabrica.api.quest.Quest;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.game.world.World;
import fabrica.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TreasureHunt extends ServerQuestState {
   /**
    * Sum of every dt since the first update; it is never reset, so the hour counts from that first
    * update, not from the last player activity.
    */
   private float iddleTimer;
   /**
    * Seconds left before allowedPlayers is emptied; counted down only while the set is non-empty.
    */
   float markTimeout;
   public Entity target;
   public Set<Entity> allowedPlayers;
   MapMark mark;
   public Quest quest;
   private World world;
   private QuestManager manager;
   public Objective objective;

   private TreasureHunt(Quest quest, World world, QuestManager manager) {
      super(quest);
      this.allowedPlayers = new HashSet<>();
      this.mark = new MapMark();
      this.quest = quest;
      this.world = world;
      this.manager = manager;
      // The objective is fixed when the state is built, from the current objective index in
      // QuestState.
      this.objective = quest.items[this.currentObjective];
   }

   @Override
   public void update(float dt) {
      if (!this.active) {
         this.initialize();
      }

      // The countdown pauses while the set is empty. Example: after startMarkTimeout, updates of
      // dt 6 leave 54, 48, and so on, reaching 0 after ten and -6 on the eleventh, which clears
      // the set. If startMarkTimeout was never called, the first update with players present
      // clears them.
      if (!this.allowedPlayers.isEmpty() && (this.markTimeout -= dt) < 0.0F) {
         this.allowedPlayers.clear();
      }

      this.iddleTimer += dt;
      // After 3600 s the hunt is marked inactive and handed to the manager, which removes it and
      // starts a new one.
      if (this.iddleTimer > 3600.0F) {
         this.world.broadcast((byte)11, new Chat("channel", "The treasure has vanished!"));
         this.active = false;
         this.manager.onComplete(this);
         Log.report("TreasureHunt: [" + this.world.name + "] removing treasure hunt due iddleness");
      }

   }

   @Override
   public void trigger(ObjectiveTriggerType triggerType, Entity who, Dna target, Entity targetEntity, int amount) {
      // The target is matched by reference to the spawned entity; the target Dna argument is not
      // consulted.
      if (this.objective.triggerType == triggerType && targetEntity != null && targetEntity == this.target) {
         this.world.broadcast((byte)11, new Chat("channel", "The rare weapon was found!"));
         this.manager.onComplete(this);
         this.active = false;
      }

   }

   @Override
   public void onInitialize() {
      // With no target yet, deactivates every entity of any rare Dna in the world so only the new
      // target remains; otherwise only this hunt's previous target is deactivated.
      if (this.target == null) {
         ArrayList<Dna> rares = DnaMap.getRares();

         for(int i = 0; i < rares.size(); ++i) {
            ArrayList<Entity> entitiesByDnaId = this.world.findEntitiesByDnaId(rares.get(i).id);

            for(Entity entity:entitiesByDnaId) {
               Log.report("TreasureHunt: [" + this.world.name + "] cleaning " + entity);
               entity.setActive(false);
            }
         }
      } else {
         this.target.setActive(false);
      }

      Dna dna = DnaMap.getRares().get(MathUtils.random(0, DnaMap.getRares().size() - 1));
      this.target = this.world.spawnDnaRandomically(dna);
      this.target.canExpire = false;
      this.getCurrentObjective().dnaId = dna.id;
      // Map coordinates are truncated to whole numbers and stored as shorts.
      this.mark.set(MapMark.QuestMarker, dna.id, (short)((int)this.target.state.x), (short)((int)this.target.state.y));
      this.world.broadcast((byte)11, new Chat("channel", "A rare weapon was hidden on the map!"));
      // initialize broadcasts this state again after onInitialize returns.
      this.world.broadcast((byte)24, this);
      Log.report("TreasureHunt: [" + this.world.name + "] spawned " + this.target + " at [" + this.target.state.x + "," + this.target.state.y + "]");
      // When reached through initialize, active is already true, so this call does nothing.
      super.initialize();
   }

   @Override
   public World getWorld() {
      return this.world;
   }

   @Override
   public Quest getQuest() {
      return this.quest;
   }

   public static TreasureHunt create(Quest quest, QuestManager manager, World world) {
      return new TreasureHunt(quest, world, manager);
   }

   @Override
   public void onInactive(Entity entity) {
      // Only the spawned target ends the hunt, and only while it is active.
      if (this.active && this.target == entity) {
         this.active = false;
         this.manager.onComplete(this);
         Log.report("TreasureHunt: [" + this.world.name + "] removing " + this.target + " due inactiveness.");
      }

   }

   /**
    * Does not start the countdown; startMarkTimeout must be called for the player to keep the mark
    * for 60 s.
    */
   public void addMarkerEntity(Entity entity) {
      this.allowedPlayers.add(entity);
   }

   @Override
   public void fetchMarks(Session session, List<MapMark> marks) {
      // The mark is shown only while the hunt is active and the session's player is in the allowed
      // set.
      if (this.active && session != null && session.player != null && this.allowedPlayers.contains(session.player)) {
         marks.add(this.mark);
      }

   }

   public void startMarkTimeout() {
      this.markTimeout = 60.0F;
   }
}
