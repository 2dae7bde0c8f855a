/*
 * Reads a biped controller's armature and gender from its XML element, and builds a
 * BipedController for each entity, handing it this class so that every controller it makes shares
 * that armature and gender.
 */
package fabrica.game.controller;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.assets.ComponentManager;
import fabrica.g3d.animation.Armature;
import fabrica.game.LocalEntity;

public class BipedControllerClass extends ControllerClass<BipedController> {
	public Armature armature;
	/** 2 is female: the equipment slots then look for the "Fem" meshes first. */
	public byte gender;

	@Override public void loadProperties(ComponentManager components, XmlReader.Element category, XmlReader.Element element, String id) {
		super.loadProperties(components, category, element, id);
		// Without an Armature entry the Chars/Armature asset is used.
		armature = components.get(element.get("Armature", "Chars/Armature"));
		// The gender defaults to 1 when the attribute is absent, and the int is narrowed to a
		// byte.
		gender = (byte) element.getIntAttribute("Gender", 1);
	}

	@Override public BipedController create(LocalEntity entity) {
		return new BipedController(entity, this);
	}
}
