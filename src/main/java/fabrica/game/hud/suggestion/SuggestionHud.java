/*
 * A 550 by 120 container centred horizontally that holds the resurrect and respawn panel;
 * showResurrection shows it and close hides it, and the respawn tap calls close.
 */
package fabrica.game.hud.suggestion;

import fabrica.g2d.UIGroup;

public class SuggestionHud extends UIGroup {
    private ResurrectSuggestionHud resurrectSuggestionHud;

    public SuggestionHud() {
        setSize(550, 120);
        x.center();
        visible = false;

        resurrectSuggestionHud = add(new ResurrectSuggestionHud(this));
    }

    public void close() {
        visible = false;
    }

    public void showResurrection() {
        visible = true;
    }

    public ResurrectSuggestionHud getResurrectSuggestionHud() {
        return resurrectSuggestionHud;
    }
}
