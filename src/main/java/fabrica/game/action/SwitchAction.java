/*
 * Switches a target to its switchDna by sending a Switch act that carries the target id and that
 * dna id. It is offered to any player, with no zombie check, when the target has the Switch flag
 * and a positive switchDna.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIIcon;
import fabrica.game.LocalEntity;

public class SwitchAction extends GroundAction {
    private final UIIcon icon = button.add(new UIIcon());

    @Override
    protected boolean execute(final LocalEntity actor, final LocalEntity target) {
        C.session.send((byte) 15, new Act(target.id.longValue(), target.dna.switchDna, Act.Switch));
        return true;
    }

    @Override
    protected boolean canExecute(final LocalEntity actor, LocalEntity target, boolean mainActionAvailable) {
        boolean allowed = false;

        // Needs the Switch flag and a positive switchDna; the button shows the icon of the dna it
        // switches to.
        if (ActionType.match(target.dna.actions, ActionType.Switch) && target.dna.switchDna > 0) {
            // The icon is looked up from the dna being switched to, not the target's current dna.
            Dna switchDna = DnaMap.get(target.dna.switchDna);
            icon.drawable = Assets.icons.findByDna(switchDna);

            allowed = true;
        }

        return allowed;
    }

    /**
     * Returning false makes the button use this action's own icon instead of the selected icon.
     */
    @Override
    public boolean useSelectedIcon() {
        return false;
    }
}
