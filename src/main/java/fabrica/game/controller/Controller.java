package fabrica.game.controller;

/**
 * Drives one entity's look: its animation, effects and drawing.
 */
public interface Controller {
	void update(float dt);

	void react(byte reaction);

	int getAttackIconX();

	int getAttackIconY();
}
