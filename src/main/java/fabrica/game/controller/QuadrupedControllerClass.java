/*
 * Reads a quadruped controller's armature from its XML element and creates a QuadrupedController
 * for each entity, passing it this class and so the shared armature.
 */
package fabrica.game.controller;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.ComponentManager;
import fabrica.g3d.animation.Armature;
import fabrica.game.LocalEntity;

public class QuadrupedControllerClass extends ControllerClass<QuadrupedController> {
	public Armature armature;

	@Override public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id) {
		super.loadProperties(components, category, element, id);
		// If no Armature entry is given, the Chars/Quadruped asset is used instead.
		armature = components.get(element.get("Armature", "Chars/Quadruped"));
	}

	@Override public QuadrupedController create(LocalEntity entity) {
		return new QuadrupedController(entity, this);
	}
}
