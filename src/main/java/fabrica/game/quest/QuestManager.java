/*
 * Indexes a quest list by id and by category, keeps a queue of running channel quest states for
 * each world name, and drives those states from a background thread. The constructor builds both
 * indexes, sorts each category list, then starts a daemon thread that ticks about once a second
 * and calls update, which hands time to the states only after more than five seconds have built
 * up. setupChannelQuests creates each world's queue and seeds one TreasureHunt and one MonsterHunt
 * in it, so it must run before per-world lookups. When a state reports completion through
 * onComplete, it is dropped from its queue and a random quest of the same category replaces it.
 * stop interrupts the thread, which ends its loop.
 */
package fabrica.game.quest;

import com.badlogic.gdx.math.MathUtils;

import fabrica.api.dna.Dna;
import fabrica.api.message.MapMark;
import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestList;
import fabrica.api.quest.QuestState;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.S;
import fabrica.game.channel.Channel;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.game.world.World;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QuestManager {
   /**
    * Keyed by quest id; an item with a repeated id replaces the earlier one here, while both stay
    * in the category lists.
    */
   private final HashMap<Short, Quest> quests = new HashMap<>();
   /**
    * Each list is sorted once in the constructor by Quest's natural ordering; findQuestAfter
    * depends on that order for Individual quests.
    */
   private final HashMap<Quest.Category, List<Quest>> questsByCategory = new HashMap<>();
   /**
    * World name to its live states. Concurrent queues let the update thread iterate while states
    * are added and removed, including removal by onComplete during that same iteration.
    */
   private final ConcurrentHashMap<String, Queue<ServerQuestState>> questStatesPerWorld = new ConcurrentHashMap<>(10, 0.9F, 1);
   /**
    * Seconds summed since the last dispatch to the states; only the update thread touches it.
    */
   float updateQuestsTimer = 0.0F;
   private final Thread updateThread;

   public QuestManager(QuestList questList) {
      for(int i = 0; i < questList.items.length; ++i) {
         Quest item = questList.items[i];
         this.quests.put(item.id, item);
         if (!this.questsByCategory.containsKey(item.category)) {
            this.questsByCategory.put(item.category, new ArrayList<>());
         }

         this.questsByCategory.get(item.category).add(item);
      }

      for(Map.Entry<Quest.Category, List<Quest>> entry : this.questsByCategory.entrySet()) {
         // Needs Quest to be Comparable, since the list is sorted by natural order.
         Collections.sort(entry.getValue());
      }

      this.updateThread = new Thread(new Runnable() {
         long lastTimeInNanoseconds = System.nanoTime();

         @Override
         public void run() {
            while(true) {
               long now = System.nanoTime();
               // Nanosecond delta to seconds, for example 1,000,200,000 ns gives about 1.0002 s,
               // so time spent in update and in waking from sleep is counted too.
               float dt = (float)(now - this.lastTimeInNanoseconds) / 1.0E9F;
               this.lastTimeInNanoseconds = now;
               QuestManager.this.update(dt);

               try {
                  // An interrupt from stop during this sleep ends the thread; an interrupt that
                  // lands during update leaves the flag set, so the next sleep throws at once.
                  Thread.sleep(1000L);
               } catch (InterruptedException ex) {
                  return;
               }
            }
         }
      });
      // Daemon, so this thread alone does not keep the JVM running.
      this.updateThread.setDaemon(true);
      this.updateThread.start();
   }

   private void update(float dt) {
      this.updateQuestsTimer += dt;
      // With one-second ticks and a near-zero first dt, this fires on about the sixth tick, and
      // each state then gets the whole sum (about 5 s) as dt, not the one-second tick.
      if (this.updateQuestsTimer > 5.0F) {
         for(Map.Entry<String, Queue<ServerQuestState>> entry : this.questStatesPerWorld.entrySet()) {
            Queue<ServerQuestState> value = entry.getValue();

            for(ServerQuestState state:value) {
               state.update(this.updateQuestsTimer);
            }
         }

         this.updateQuestsTimer = 0.0F;
      }
   }

   public void setupChannelQuests() {
      for(Map.Entry<String, Channel> channelEntry : S.channels.entrySet()) {
         for(World world : channelEntry.getValue().worlds.values()) {
            // Replaces any queue already stored under this name and its states with it; worlds
            // sharing a name in different channels end up with one entry.
            this.questStatesPerWorld.put(world.name, new ConcurrentLinkedQueue<>());
            this.createByCategory(Quest.Category.TreasureHunt, world, true);
            this.createByCategory(Quest.Category.MonsterHunt, world, true);
         }
      }
   }

   /**
    * Draws a random quest from the category and registers a new state for it; returns null, adding
    * nothing, when the category has no quests or is Individual. immediate is passed only to
    * MonsterHunt.
    */
   private ServerQuestState createByCategory(Quest.Category category, World world, boolean immediate) {
      List<Quest> questsByCategory = this.questsByCategory.get(category);
      ServerQuestState questState;
      if (questsByCategory != null && !questsByCategory.isEmpty()) {
         // MathUtils.random(int, int) includes both bounds, hence size - 1.
         Quest quest = questsByCategory.get(MathUtils.random(0, questsByCategory.size() - 1));
         questState = null;
         switch(category) {
            case Individual:
               return null;
            case MonsterHunt:
               questState = MonsterHunt.create(quest, this, world, immediate);
               break;
            case TreasureHunt:
               questState = TreasureHunt.create(quest, this, world);
         }

         // Needs the world's queue from setupChannelQuests.
         this.questStatesPerWorld.get(world.name).add(questState);
      } else {
         questState = null;
      }

      return questState;
   }

   /**
    * The completed status is set and broadcast before removal, so clients see the final state; the
    * replacement is created with immediate false and, as a TreasureHunt, only activates on its
    * first update.
    */
   public void onComplete(ServerQuestState serverQuestState) {
      serverQuestState.status = QuestState.State.Completed;
      // Same message code that ServerQuestState.initialize uses to announce a state.
      serverQuestState.getWorld().broadcast((byte)24, serverQuestState);
      this.questStatesPerWorld.get(serverQuestState.getWorld().name).remove(serverQuestState);
      this.createByCategory(serverQuestState.getQuest().category, serverQuestState.getWorld(), false);
   }

   public synchronized Quest findQuest(short questId) {
      return this.quests.get(questId);
   }

   public synchronized Quest findQuest(String questName) {
      for(Quest quest : this.quests.values()){
          if (quest.name.equals(questName)){
              return quest;
          }
      }
      return null;
   }

   /**
    * For Individual quests, returns the next quest in the sorted category list, or null after the
    * last one; for hunts, a random quest of that category, possibly the same one. An unknown id
    * gives null.
    */
   public synchronized Quest findQuestAfter(short questId) {
      Quest current = this.quests.get(questId);
      if (current != null) {
         List<Quest> questList = this.questsByCategory.get(current.category);
         if (questList != null) {
            switch(current.category) {
               case Individual:
                  ListIterator<Quest> questListIterator = questList.listIterator(questList.indexOf(current) + 1);
                  if (questListIterator.hasNext()) {
                     return questListIterator.next();
                  }
                  break;
               case MonsterHunt:
               case TreasureHunt:
                  return questList.get(MathUtils.random(0, questList.size() - 1));
            }
         }
      }

      return null;
   }

   /**
    * Builds a new list each call; the world's queue must exist.
    */
   public List<ServerQuestState> activeChannelQuests(World world) {
      ArrayList<ServerQuestState> actives = new ArrayList<>();

      for(ServerQuestState state : this.questStatesPerWorld.get(world.name)) {
         if (state.active) {
            actives.add(state);
         }
      }

      return actives;
   }

   public Quest firstQuestByCategory(Quest.Category category) {
      // The category must have at least one quest; otherwise this throws.
      return this.questsByCategory.get(category).get(0);
   }

   /**
    * Forwards the event to each active state of the world; a world without a queue is ignored.
    */
   public void trigger(World world, ObjectiveTriggerType triggerType, Entity who, Dna target, Entity targetEntity, int amount) {
      Queue<ServerQuestState> serverQuestStates = this.questStatesPerWorld.get(world.name);
      if (serverQuestStates != null && !serverQuestStates.isEmpty()) {
         for(ServerQuestState questState : serverQuestStates) {
            if (questState.active()) {
               questState.trigger(triggerType, who, target, targetEntity, amount);
            }
         }

      }
   }

   public void updateQuestMarkers(World world, List<MapMark> marks, Session session) {
      Queue<ServerQuestState> serverQuestStates = this.questStatesPerWorld.get(world.name);
      if (serverQuestStates != null && !serverQuestStates.isEmpty()) {
         for(ServerQuestState questState : serverQuestStates) {
            if (questState.active()) {
               questState.fetchMarks(session, marks);
            }
         }

      }
   }

   public void onInactive(Entity entity) {
      Queue<ServerQuestState> serverQuestStates = this.questStatesPerWorld.get(entity.world.name);
      if (serverQuestStates != null && !serverQuestStates.isEmpty()) {
         for(ServerQuestState questState : serverQuestStates) {
            if (questState.active()) {
               questState.onInactive(entity);
            }
         }

      }
   }

   /**
    * Returns the first state in queue order whose quest has this category, active or not, or null
    * if none matches.
    */
   public QuestState questStateByCategory(World world, Quest.Category category) {
      Queue<ServerQuestState> serverQuestStates = this.questStatesPerWorld.get(world.name);
      if (serverQuestStates != null && !serverQuestStates.isEmpty()) {
         Iterator<ServerQuestState> iterator = serverQuestStates.iterator();

         ServerQuestState state;
         do {
            if (!iterator.hasNext()) {
               return null;
            }

            state = iterator.next();
         } while(state.getQuest().category != category);

         return state;
      } else {
         return null;
      }
   }

   public void stop() {
      if (this.updateThread != null) {
         this.updateThread.interrupt();
      }

   }
}
