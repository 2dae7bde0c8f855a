/*
 * Builds a StaticController for each entity and hands it this class.
 */
package fabrica.game.controller;

import fabrica.game.LocalEntity;

public class StaticControllerClass extends ControllerClass<StaticController> {

	@Override public StaticController create(LocalEntity entity) {
		return new StaticController(entity, this);
	}
}
