/*
 * Builds a GameCreditController bound to this class's loaded settings.
 */
package fabrica.game.controller;

import fabrica.game.LocalEntity;

public class GameCreditControllerClass extends ControllerClass<GameCreditController> {

	@Override public GameCreditController create(LocalEntity entity) {
		return new GameCreditController(entity, this);
	}
}
