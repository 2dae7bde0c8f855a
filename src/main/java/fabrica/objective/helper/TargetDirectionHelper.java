/*
 * Points the direction helper at a nearby map mark for the objective. Render adds up frame deltas
 * and refreshes the mark once the total passes 10, then restarts the count. Stopping passes a null
 * mark target. It sets no HUD hints of its own.
 */
package fabrica.objective.helper;

import fabrica.C;
import fabrica.api.message.MapMark;
import fabrica.api.message.MapMarkList;
import fabrica.game.GameScreen;
import fabrica.objective.ObjectiveHelper;

//use this helper like a super set helper, to update map mark and point direction

public class TargetDirectionHelper extends ObjectiveHelper {

    float updateMarkerTime;

    @Override
    protected void render(GameScreen gameScreen, float delta) {
        updateMarkerTime += delta;
        if (updateMarkerTime > 10) {
            updateMapMarkTarget();
            updateMarkerTime = 0.f;
        }
    }

    @Override
    protected void onStart(GameScreen gameScreen) {
    }

    @Override
    protected void onStop(GameScreen gameScreen) {
        C.game.directionHelper.setMapMarkTarget(null);
    }

    @Override
    protected void updateMapMarkTarget() {
        MapMark newMapMark = null;
        MapMarkList marks = C.mapContext.getMarks();
        for (int i = 0; i < marks.items.length; i++) {
            MapMark mapMark = marks.items[i];

            // check targetDna
            boolean matchDna = mapMark.dnaId == objective.helperTargetDnaId || objective.hasDnaId(mapMark.dnaId);

            // check distance to target
            boolean matchDst = C.context.player.dst(mapMark.x, mapMark.y) < 150;

            // The first mark in list order that also lies within 150 units of the player wins; if
            // none qualifies, null is passed, as onStop does.
            if (matchDna && matchDst) {
                newMapMark = mapMark;
                break;
            }
        }
        if (C.game != null) C.game.directionHelper.setMapMarkTarget(newMapMark);
    }
}
