/*
 * Guides the player to travel to a public channel. With the travel HUD open, the tap hint points
 * at channelTargetUI when it is set and the public category is selected. Otherwise it points at
 * the public category button. With the HUD closed it points at the main action. A selected target
 * permits only travel actions.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.g2d.UIControl;
import fabrica.game.GameScreen;
import fabrica.game.action.GroundAction;
import fabrica.game.action.TravelAction;
import fabrica.game.hud.travel.TravelChannelHud;
import fabrica.objective.ObjectiveHelper;
import fabrica.social.constants.SocialEnums;

public class TravelToPublicHelper extends ObjectiveHelper {

    private UIControl channelTargetUI;

    @Override
    protected void render(GameScreen gs, float delta) {
        if (C.gameHud.travelHud.visible) {
            if (channelTargetUI != null && C.gameHud.travelHud.getSelectedChannelCategory() == SocialEnums.ChannelCategory.Public) {
                C.game.tapHelper.setTargetUI(channelTargetUI);
            } else {
                C.game.tapHelper.setTargetUI(C.gameHud.travelHud.getTravelCategoryButtons().get(SocialEnums.ChannelCategory.Public));
            }
        } else pointToMainAction();
    }

    @Override
    protected void onStart(GameScreen gs) {
        gs.markedEntityFilter = this;
    }

    @Override
    protected void onStop(GameScreen gs) {
        gs.markedEntityFilter = null;
        gs.tapHelper.hide();
        gs.directionHelper.hide();
        // Cleared on stop, as onBeforeTravelChanged also does, so no channel control from an
        // earlier run stays targeted.
        channelTargetUI = null;
    }

    @Override
    public boolean isActionAllowed(GroundAction action) {
        return isTargetSelected() ? action instanceof TravelAction : true;
    }

    @Override
    public void onBeforeTravelChanged() {
        channelTargetUI = null;
    }

    @Override
    public void onTravelChannelRefresh(TravelChannelHud travelChannelHud) {
    }
}
