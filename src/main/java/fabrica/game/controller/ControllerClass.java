/*
 * Loads a controller type's settings from an XML element and builds controller instances through
 * create. loadProperties fills the state table, reaction effects, surface effects, layer, shadow
 * scale and emitter. Controllers read these through their controllerClass reference.
 */
package fabrica.game.controller;

import com.badlogic.gdx.utils.XmlReader;

import fabrica.api.action.Reaction;
import fabrica.api.type.Surface;
import fabrica.assets.Component;
import fabrica.assets.ComponentManager;
import fabrica.game.Layer;
import fabrica.game.LocalEntity;
import fabrica.game.effect.Effect;

import java.util.HashMap;
import java.util.Map;

public abstract class ControllerClass<T extends Controller> implements Component {
	/**
	 * Indexed by the id from ControllerState.parseId; ids with no entry stay null, which
	 * controllers treat as a missing state.
	 */
	protected ControllerState[] states = new ControllerState[100];
	/**
	 * Indexed by reaction id; a null entry means no effect.
	 */
	protected Effect[] reactions = new Effect[Reaction.MAX];
	/**
	 * Stays null when there is no Surfaces element, and emitSurfaceEffect checks for that.
	 */
	protected Map<Integer, Effect> surfaceEffects;
	public Effect emitter;
	protected byte layer;
	protected String controllerId;
	/**
	 * Stays 0 without a Shadow element, which turns shadows off in updateCommon; a Shadow element
	 * with no Scale gives 1.0.
	 */
	protected float shadowScale;

	@Override public void loadProperties(ComponentManager components, XmlReader.Element category,	XmlReader.Element element, String id){
		controllerId = id;
		layer = Layer.parse(element.get("Layer", "LowDecorator"));
		XmlReader.Element shadowEl = element.getChildByName("Shadow");
		if (shadowEl != null)
			shadowScale = shadowEl.getFloatAttribute("Scale", 1.0f);

		XmlReader.Element emitEl = element.getChildByName("Emit");
		if (emitEl != null)
			emitter = new Effect(emitEl);

		XmlReader.Element statesEl = element.getChildByName("States");
		if (statesEl != null) {
			// Each child's tag name gives the state id; a later child with the same name replaces
			// an earlier one.
			for (int i = 0; i < statesEl.getChildCount(); i++) {
				XmlReader.Element el = statesEl.getChild(i);
				Effect effect = null;

				XmlReader.Element effectEl = el.getChildByName("Effect");
				if (effectEl != null)
					effect = new Effect(effectEl);

				ControllerState state = new ControllerState(
					el.getAttribute("Animations", ""),
					el.getAttribute("SwimAnimations", null),
					el.getAttribute("CarryAnimations", null),
					el.getFloatAttribute("Speed", 1.0f),
					el.getBooleanAttribute("Loop", true),
					el.getBoolean("Still", false),
					effect
				);
				byte stateId = ControllerState.parseId(el.getName());
				states[stateId] = state;
			}
		}

		XmlReader.Element reactionsEl = element.getChildByName("Reactions");
		if (reactionsEl != null) {
			for (int i = 0; i < reactionsEl.getChildCount(); i++) {
				XmlReader.Element el = reactionsEl.getChild(i);
				// Reaction ids also come from tag names, and duplicates overwrite earlier ones.
				byte reactionId = Reaction.parse(el.getName());
				reactions[reactionId] = new Effect(el);
			}
		}

		XmlReader.Element surfacesEl = element.getChildByName("Surfaces");
		if (surfacesEl != null) {
			surfaceEffects = new HashMap<Integer, Effect>();
			for (int i = 0; i < surfacesEl.getChildCount(); i++) {
				XmlReader.Element el = surfacesEl.getChild(i);
				Integer surfaceId = Surface.parseSurface(el.getName());
				surfaceEffects.put(surfaceId, new Effect(el));
			}
		}
	}

	public abstract T create(LocalEntity entity);

	/**
	 * A surface with no configured effect, including null, does nothing.
	 */
	public void emitSurfaceEffect(LocalEntity entity, Integer surface) {
		if (surfaceEffects != null) {
			Effect effect = surfaceEffects.get(surface);
			if (effect != null)
				effect.execute(entity.spatial);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + controllerId;
	}

	public byte getLayer() {
		return layer;
	}
}
