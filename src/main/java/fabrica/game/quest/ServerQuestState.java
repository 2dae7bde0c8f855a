/*
 * Base for channel quest states that QuestManager holds per world. A state starts inactive;
 * initialize activates it once, runs the subclass setup, then broadcasts it. The manager only
 * routes triggers, map marks and entity inactivity to states that report active.
 */
package fabrica.game.quest;

import fabrica.api.dna.Dna;
import fabrica.api.message.MapMark;
import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestState;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.game.world.World;

import java.util.List;

public abstract class ServerQuestState extends QuestState {
   /**
    * False until initialize runs; subclasses clear it when they finish, which stops the manager
    * from dispatching to them.
    */
   protected boolean active;

   public ServerQuestState(Quest quest) {
      super(quest);
   }

   /**
    * Sets active before onInitialize, so a repeat call, even one made from inside onInitialize,
    * returns at once.
    */
   protected final void initialize() {
      if (!this.active) {
         this.active = true;
         this.onInitialize();
         this.getWorld().broadcast((byte)24, this);
      }

   }

   public boolean active() {
      return this.active;
   }

   public abstract void fetchMarks(Session session, List<MapMark> marks);

   public abstract Quest getQuest();

   public abstract World getWorld();

   public abstract void onInactive(Entity entity);

   protected abstract void onInitialize();

   public abstract void trigger(ObjectiveTriggerType triggerType, Entity who, Dna target, Entity targetEntity, int amount);

   public abstract void update(float dt);
}
