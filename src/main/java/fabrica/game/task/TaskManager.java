/*
 * Holds one actor's tasks and drives them each tick. update runs the move, intelligence and fire
 * tasks when they exist. It then either swaps in a queued action task, disposing the old one, or
 * honours a deferred stop request. Last, it advances the current action and clears it once that
 * action's update returns false. Most task kinds are created lazily by their accessors and reused
 * afterwards, and any error during update stops the running tasks before it propagates.
 */
package fabrica.game.task;

import fabrica.api.type.Group;
import fabrica.game.world.Entity;

public class TaskManager {
    private Entity actor;
    private IntelligenceTask intelligenceTask; //Intelligence
    private MoveTask moveTask;                 //Movement
    /**
     * The action advanced by update; it is replaced when a queued task is promoted, and set to
     * null by stopAction, stopAll or dispose.
     */
    public ActionTask<?> currentActionTask;    //Action
    /**
     * Pending replacement set by addAction; only the most recent one survives until the next
     * update promotes it.
     */
    private ActionTask<?> nextQueuedTask;
    /**
     * Set by stopActionAsync and cleared by stopAction; update checks it only on ticks when no
     * task is queued.
     */
    private boolean requestStopAction;
    //Combat
    private AttackTask attackTask;
    private FireTask fireTask;
    private ReloadTask reloadTask;
    private HealTask healTask;
    private ThrowTask throwTask;
    //Inventory
    private ConsumeTask consumeTask;
    private TransferTask transferTask;
    private ViewTask viewTask;
    private EquipTask equipTask;
    private StripTask stripTask;
    //Store
    private CraftTask craftTask;
    private BuyTask buyTask;
    private SellTask sellTask;
    private DisassembleTask disassembleTask;
    //Other
    private EvadeTask evadeTask;
    private SwitchTask switchTask;
    private RotateTask rotateTask;
    private LabelTask labelTask;
    private TalkTask talkTask;
    private ApplyTask applyTask;
    private ImproveTask improveTask;
    private LinkTask linkTask;
    private FixAreaTask fixAreaTask;
    private MarkerTask markerTask;
    private BuildTask buildTask;
    private ResetSkillPointsTask resetSkillPointsTask;
    //utils
    private long lastModified;

    /**
     * Only actors whose dna has a positive chase or evade get an intelligence task up front, and
     * only Fire-group actors get a fire task; every other kind waits for its accessor.
     */
    public TaskManager(Entity actor) {
        this.actor = actor;
        //Intelligent mobs
        if (actor.dna.chase > 0 || actor.dna.evade > 0) {
            intelligenceTask = new IntelligenceTask(actor);
        }
        //Fire on detection
        if (Group.hasGroup(actor.dna.group, Group.Fire)) {
            fireTask = new FireTask(actor);
        }
        //Utils
        this.lastModified = System.currentTimeMillis();
        this.setModified();
    }

    /**
     * Movement and background tasks run before the action step, so an action promoted in this call
     * is also advanced with the same dt before update returns.
     */
    public void update(float dt) {
        try {
            if (moveTask != null) {
                moveTask.update(dt);
            }
            //Intelligent mobs
            if (intelligenceTask != null) {
                intelligenceTask.update(dt);
            }
            //Fire on detection
            if (fireTask != null) {
                fireTask.update(dt);
            }
            //Execute next queued task if any
            if (nextQueuedTask != null) {
                if (this.currentActionTask != null) {
                    // The replaced action is disposed before losing its reference, so its cleanup
                    // still runs when a new action overrides it.
                    this.currentActionTask.dispose();
                }
                this.currentActionTask = this.nextQueuedTask;
                this.nextQueuedTask = null;
                // Promoting an action counts as a modification, visible through getLastModified.
                this.lastModified = System.currentTimeMillis();
            } else if (this.requestStopAction) {
                // A queued task takes priority over a deferred stop; in that case the flag is left
                // set.
                this.stopAction();
            }
            //Update current action
            if (this.currentActionTask != null) {
                // false means the action has finished; stopAction disposes it and also clears any
                // pending stop flag.
                if (!this.currentActionTask.update(dt)) {
                    //Task completed
                    this.stopAction();
                }
            }
        } catch (RuntimeException err) {
            //Stop on runtime exception
            this.stopAll();
            // Runtime exceptions are rethrown unchanged, but only after movement, intelligence,
            // fire and the current action have been stopped.
            throw err;
        } catch (Throwable err) {
            // Errors and any other throwables are wrapped in IllegalStateException after the same
            // cleanup.
            this.stopAll();
            throw new IllegalStateException("TaskManager error", err);
        }
    }

    /**
     * Only queues the task; the swap happens on the next update, and a second call before then
     * overwrites the first queued task without disposing it.
     */
    protected void addAction(ActionTask<?> task) {
        this.nextQueuedTask = task;
    }

    /**
     * Stops only the current action; movement, intelligence and fire keep running.
     */
    public void stopAction() {
        this.requestStopAction = false;
        if (currentActionTask != null) {
            currentActionTask.dispose();
            currentActionTask = null;
        }
    }

    /**
     * Deferred form of stopAction: the action is stopped during the next update, and only if
     * nothing is queued by then.
     */
    public void stopActionAsync() {
        this.requestStopAction = true;
    }

    /**
     * Move, intelligence and fire tasks are stopped but keep their fields for later reuse; the
     * queued task and the stop flag are left untouched.
     */
    public void stopAll() {
        //Abort current move task
        if (moveTask != null) {
            moveTask.stop();
        }
        //Abort current action task
        if (currentActionTask != null) {
            currentActionTask.dispose();
            currentActionTask = null;
        }
        //Stop intelligence
        if (intelligenceTask != null) {
            intelligenceTask.stop();
        }
        //Stop fire
        if (fireTask != null) {
            fireTask.stop();
        }
    }

    /**
     * update drives movement only after this accessor has created the move task at least once.
     */
    public MoveTask moveTask() {
        if (moveTask == null) {
            moveTask = new MoveTask(actor);
        }
        return moveTask;
    }

    /**
     * Same lazy pattern as every accessor below: one instance per manager, built for this actor on
     * the first call and returned on later calls.
     */
    public AttackTask attackTask() {
        if (attackTask == null) {
            attackTask = new AttackTask(actor);
        }
        return attackTask;
    }

    public HealTask healTask() {
        if (healTask == null) {
            healTask = new HealTask(actor);
        }
        return healTask;
    }

    public ThrowTask throwTask() {
        if (throwTask == null) {
            throwTask = new ThrowTask(actor);
        }
        return throwTask;
    }

    public ConsumeTask consumeTask() {
        if (consumeTask == null) {
            consumeTask = new ConsumeTask(actor);
        }
        return consumeTask;
    }

    public TransferTask transferTask() {
        if (transferTask == null) {
            transferTask = new TransferTask(actor);
        }
        return transferTask;
    }

    public ViewTask viewTask() {
        if (viewTask == null) {
            viewTask = new ViewTask(actor);
        }
        return viewTask;
    }

    public EquipTask equipTask() {
        if (equipTask == null) {
            equipTask = new EquipTask(actor);
        }
        return equipTask;
    }

    public StripTask stripTask() {
        if (stripTask == null) {
            stripTask = new StripTask(actor);
        }
        return stripTask;
    }

    public EvadeTask evadeTask() {
        if (evadeTask == null) {
            evadeTask = new EvadeTask(actor);
        }
        return evadeTask;
    }

    public SwitchTask switchTask() {
        if (switchTask == null) {
            switchTask = new SwitchTask(actor);
        }
        return switchTask;
    }

    public CraftTask craftTask() {
        if (craftTask == null) {
            craftTask = new CraftTask(actor);
        }
        return craftTask;
    }

    public BuyTask buyTask() {
        if (buyTask == null) {
            buyTask = new BuyTask(actor);
        }
        return buyTask;
    }

    public RotateTask rotateTask() {
        if (rotateTask == null) {
            rotateTask = new RotateTask(actor);
        }
        return rotateTask;
    }

    public LabelTask labelTask() {
        if (labelTask == null) {
            labelTask = new LabelTask(actor);
        }
        return labelTask;
    }

    public TalkTask talkTask() {
        if (talkTask == null) {
            talkTask = new TalkTask(actor);
        }
        return talkTask;
    }

    public ApplyTask applyTask() {
        if (applyTask == null) {
            applyTask = new ApplyTask(actor);
        }
        return applyTask;
    }

    public ImproveTask improveTask() {
        if (improveTask == null) {
            improveTask = new ImproveTask(actor);
        }
        return improveTask;
    }

    public LinkTask linkTask() {
        if (linkTask == null) {
            linkTask = new LinkTask(actor);
        }
        return linkTask;
    }

    /**
     * Unlike the constructor, this creates the task regardless of dna chase or evade, and update
     * drives it from then on.
     */
    public IntelligenceTask intelligenceTask() {
        if (intelligenceTask == null) {
            intelligenceTask = new IntelligenceTask(actor);
        }
        return intelligenceTask;
    }

    /**
     * Lets callers test for an intelligence task without the accessor creating one.
     */
    public boolean hasIntelligenceTask() {
        return this.intelligenceTask != null;
    }

    public SellTask sellTask() {
        if (sellTask == null) {
            sellTask = new SellTask(actor);
        }
        return sellTask;
    }

    public ReloadTask reloadTask() {
        if (reloadTask == null) {
            reloadTask = new ReloadTask(actor);
        }
        return reloadTask;
    }

    public FixAreaTask fixAreaTask() {
        if (fixAreaTask == null) {
            fixAreaTask = new FixAreaTask(actor);
        }
        return fixAreaTask;
    }

    public DisassembleTask disassembleTask() {
        if (disassembleTask == null) {
            disassembleTask = new DisassembleTask(actor);
        }
        return disassembleTask;
    }

    public MarkerTask markerTask() {
        if (markerTask == null) {
            markerTask = new MarkerTask(actor);
        }
        return markerTask;
    }

    public BuildTask buildTask() {
        if (buildTask == null) {
            buildTask = new BuildTask(actor);
        }
        return buildTask;
    }

    public ResetSkillPointsTask resetSkillPointsTask() {
        if (resetSkillPointsTask == null) {
            resetSkillPointsTask = new ResetSkillPointsTask(actor);
        }
        return resetSkillPointsTask;
    }

    /**
     * Only drops references; no task's stop or dispose method is invoked here.
     */
    public void dispose() {
        actor = null;
        intelligenceTask = null;
        moveTask = null;
        nextQueuedTask = null;
        currentActionTask = null;
        attackTask = null;
        healTask = null;
        throwTask = null;
        consumeTask = null;
        transferTask = null;
        viewTask = null;
        equipTask = null;
        stripTask = null;
        craftTask = null;
        buyTask = null;
        evadeTask = null;
        switchTask = null;
        rotateTask = null;
        labelTask = null;
        fireTask = null;
        talkTask = null;
        applyTask = null;
        improveTask = null;
        linkTask = null;
        sellTask = null;
        reloadTask = null;
        disassembleTask = null;
        markerTask = null;
        buildTask = null;
    }

    /**
     * Epoch milliseconds of construction, the last promoted action or the last setModified call.
     */
    public long getLastModified() {
        return lastModified;
    }

    public void setModified() {
        this.lastModified = System.currentTimeMillis();
    }
}
