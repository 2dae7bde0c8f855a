package fabrica.game.action;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ItemState;
import fabrica.g2d.UIControl;
import fabrica.game.LocalEntity;

/**
 * An action that can be performed on a {@link ItemState} entity.
 */
public abstract class ItemAction {
    /**
     * Cached by prepare and stale until prepare is called again.
     */
    private Drawable icon;

    /**
     * Gets the icon set by the last call to {@link #prepare(LocalEntity, ItemState)}.
     *
     * @return A {@link Drawable} or <code>null</code> if this action does not apply.
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Tests if this action should be performed or not on the given entity.
     *
     * @return Whether this action applies to the given item.
     */
    public boolean prepare(final LocalEntity player, ItemState itemState) {
        // A non-null icon is what makes the action apply, so getIcon implementations return null
        // to opt out.
        icon = getIcon(player, itemState);
        return icon != null;
    }

    /**
     * Tracks this action event with analytics.
     */
    protected void trackEvent(final LocalEntity player, ItemState itemState, int amount) {
        AnalyticsManager.event("A." + this.getClass().getSimpleName(), 200,
                "dna", DnaMap.get(itemState.dnaId).name,
                "worldTime", C.context.environment.getWorldTimeOfTheDay(),
                "amount", amount
        );
    }

    /**
     * Performs this action and tracks it.
     */
    public final void execute(UIControl sender, LocalEntity player, ItemState itemState, int amount) {
        // Tracking always follows doExecute, even when the subclass sent nothing. It receives the
        // caller's amount, not any value a subclass clamped locally.
        doExecute(sender, player, itemState, amount);
        trackEvent(player, itemState, amount);
    }

    /**
     * Whether this action accumulates the amount or not.
     */
    public boolean canAccumulate() {
        // Defaults to false; subclasses override to accumulate.
        return false;
    }

    /**
     * Performs this action.
     */
    protected abstract void doExecute(UIControl sender, LocalEntity player, ItemState itemState, int amount);

    /**
     * Gets the icon of this action for the given item.
     *
     * @return The icon, or <code>null</code> if this action does not apply.
     */
    protected abstract Drawable getIcon(LocalEntity player, ItemState itemState);
}
