package fabrica.game.action;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.game.LocalEntity;

/**
 * An action on the ground.
 */
public abstract class GroundAction {

    /**
     * Last executed action.
     */
    public static GroundAction lastExecutedAction;

    /**
     * Written by match and executeNow and read when startAction is called, so the reach callback
     * uses the player and target stored at that moment, not any set later.
     */
    private LocalEntity player, target;

    /**
     * Built from the runtime subclass, so each action reports its own tag, e.g. "A.HealAction".
     */
    private final String actionTag = "A." + this.getClass().getSimpleName();

    public final UIControl button;

    public GroundAction() {
        this.button = new UIGroup();
    }

    /**
     * Starts the action. Moves to the target then triggers the 'execute' method.
     */
    public void startAction() {
        // When unavailable nothing happens: the player does not move and lastExecutedAction is
        // left unchanged.
        final LocalEntity player = this.player, target = this.target;
        if (isAvailable())
            C.context.reach(target, getActionRange(player, target), new Runnable() {
                @Override
                public void run() {
                    // Only tracking depends on the result; lastExecutedAction is updated even when
                    // execute returns false.
                    if (execute(player, target)) {
                        track(player, target);
                    }
                    lastExecutedAction = GroundAction.this;
                }
            });
    }

    /**
     * Whether this action can be applied (on ground selection, before the player moves to the entity).
     *
     * @param player         The player that will be performing this action.
     * @param target         The target entity for this action.
     * @param primaryPresent Whether the main action for this entity is present or not.
     */
    final public boolean match(final LocalEntity player, LocalEntity target, boolean primaryPresent) {
        // Stored before any check runs, so a rejected match still replaces the player and target a
        // later startAction will use.
        this.player = player;
        this.target = target;

        // Short-circuit order matters: subclasses set icons and state inside canExecute, so that
        // only runs once the quest and isAllowed checks pass.
        return C.quests.isActionAllowed(this) && isAllowed(player, target) && canExecute(player, target, primaryPresent);
    }

    /**
     * By default, all actions are allowed.
     *
     * @param player The player that will be performing this action.
     * @param target The target entity for this action.
     */
    protected boolean isAllowed(final LocalEntity player, LocalEntity target) {
        return true;
    }

    /**
     * Sets the player and target and starts the action.
     *
     * @param player The player performing the action.
     * @param target The target for this action.
     */
    public void executeNow(final LocalEntity player, final LocalEntity target) {
        this.player = player;
        this.target = target;
        startAction();
    }

    /**
     * Refreshes the action's state.
     */
    public void refresh() {

    }

    /**
     * Tracks this action event with analytics.
     *
     * @param player The player performing the action.
     * @param target The target for this action.
     */
    protected void track(final LocalEntity player, final LocalEntity target) {
        // Target may be null; then the event carries no dna field.
        if (target != null) {
            AnalyticsManager.event(actionTag, 200,
                    "dna", target.dna.name,
                    "worldTime", C.context.environment.getWorldTimeOfTheDay()
            );
        } else {
            AnalyticsManager.event(actionTag, 200,
                    "worldTime", C.context.environment.getWorldTimeOfTheDay()
            );
        }
    }

    /**
     * Action range for this action, the radius used when reaching the target.
     * Default returns <code>dna.actionRange + max(size X, size Z)/2</code>.
     *
     * @param player The player performing the action.
     * @param target The target for this action.
     */
    protected float getActionRange(final LocalEntity player, LocalEntity target) {
        // Example: actionRange 2, bounds x 4 and z 6 gives 2 + 6/2 = 5. A null target uses the
        // player's range alone.
        return target == null ? player.dna.actionRange : (player.dna.actionRange + Math.max(target.spatial.bounds.x, target.spatial.bounds.z) / 2f);
    }

    /**
     * Lays out the button of this action as the primary action.
     */
    public void asPrimaryAction() {
        button.setSize(100, 100);
        button.x.center();
        button.y.center();
    }

    /**
     * Lays out the button of this action as a secondary action.
     */
    public void asSecondaryAction() {
        button.width.fill();
        button.height.fill();
    }

    /**
     * Whether this action uses the selected icon or the action icon.
     */
    public boolean useSelectedIcon() {
        return true;
    }

    /**
     * Whether this action is currently available or not. Used to disable actions temporarily.
     */
    public boolean isAvailable() {
        return true;
    }

    /**
     * Whether this action will be allowed to execute or not on the current target.
     */
    protected abstract boolean canExecute(final LocalEntity player, LocalEntity target, boolean primaryPresent);

    /**
     * Executes the action.
     *
     * @param actor The player performing the action.
     * @return Whether the action was performed and should be tracked.
     */
    protected abstract boolean execute(final LocalEntity actor, LocalEntity target);
}
