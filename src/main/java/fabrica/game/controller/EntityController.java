/*
 * Base for entity controllers: it copies the class layer into the entity, runs reaction effects in
 * react, and provides updateCommon. Subclasses call updateCommon from update to add the shadow,
 * time the class emitter and run the fire, poison or electricity emitter that matches the entity's
 * temperature. Its result tells whether the entity was drawn on this update.
 */
package fabrica.game.controller;

import fabrica.C;
import fabrica.Settings;
import fabrica.api.type.TemperatureType;
import fabrica.assets.Assets;
import fabrica.game.LocalEntity;
import fabrica.game.effect.Effect;

public abstract class EntityController implements Controller {
	/**
	 * Component for the current temperature state, loaded on demand; null after a temperature
	 * change or when none applies.
	 */
	private ControllerClass temperatureController;
	/**
	 * Temperature seen last; a change clears the cached component.
	 */
	private int temperatureControllerState = 0;
	protected final LocalEntity entity;
	protected final ControllerClass<? extends EntityController> controllerClass;

	public float emitTimer = 0;
	public float emitTemperatureTimer = 0f;


	public EntityController(LocalEntity entity, ControllerClass<? extends EntityController> controllerClass) {
		this.entity = entity;
		this.controllerClass = controllerClass;
		entity.layer = controllerClass.layer;
	}

	@Override
	public void update(float dt) {
	}

	@Override
	public void react(byte reaction) {
		// Reaction ids outside the table, including negative bytes, are ignored.
		if (reaction >= 0 && reaction < controllerClass.reactions.length) {
			Effect fx = controllerClass.reactions[reaction];
			if (fx != null)
				fx.execute(entity.spatial);
		}
	}

	public boolean updateCommon(float dt) {
		boolean updated = false;
		// Entities the renderer skips, or with proximityFactor 0 or below, get nothing, and their
		// timers do not advance.
		if (C.game.renderer.draw(entity) && !(entity.proximityFactor <= 0)) {
			if (controllerClass.shadowScale > 0 && C.settings.devicePower != Settings.DevicePower.LowEnd) {
				C.context.environment.lights.addShadow(
					entity.spatial.position.x, entity.spatial.position.z, controllerClass.shadowScale
				);
			}

			if (controllerClass.emitter != null) {
				emitTimer += dt;
				// The timer resets to 0 instead of subtracting the rate, so leftover time is
				// dropped; with rate 0.5 and dt 0.3, it fires on the second update.
				if (emitTimer >= controllerClass.emitter.rate) {
					emitTimer = 0.0f;
					controllerClass.emitter.execute(entity.spatial);
				}
			}

			if (entity.state.temperature != temperatureControllerState) {
				temperatureController = null;
				temperatureControllerState = entity.state.temperature;
			}

			if (entity.state.temperature == TemperatureType.Burning) {
				// The first update in a temperature state only looks up the component, and
				// emitting starts on the next update; all three states share emitTemperatureTimer.
				if (temperatureController == null) {
					temperatureController = (ControllerClass) Assets.components.findOrReturnNull("Controllers/Fire");
				} else {
					emitTemperatureTimer += dt;
					if (emitTemperatureTimer >= temperatureController.emitter.rate) {
						emitTemperatureTimer = 0.0f;
						temperatureController.emitter.execute(entity.spatial);
					}
				}

			} else if (entity.state.temperature == TemperatureType.Poison) {
				if (temperatureController == null) {
					temperatureController = (ControllerClass) Assets.components.findOrReturnNull("Controllers/Poison");
				} else {
					emitTemperatureTimer += dt;
					if (emitTemperatureTimer >= temperatureController.emitter.rate) {
						emitTemperatureTimer = 0.0f;
						temperatureController.emitter.execute(entity.spatial);
					}
				}

			} else if (entity.state.temperature == TemperatureType.Electricity) {
				if (temperatureController == null) {
					temperatureController = (ControllerClass) Assets.components.findOrReturnNull("Controllers/Electricity");
				} else {
					emitTemperatureTimer += dt;
					if (emitTemperatureTimer >= temperatureController.emitter.rate) {
						emitTemperatureTimer = 0.0f;
						temperatureController.emitter.execute(entity.spatial);
					}
				}

			} else {
				temperatureController = null;
			}

			updated = true;
		}
		return updated;
	}

	@Override
	public int getAttackIconX() {
		return 1;
	}

	@Override
	public int getAttackIconY() {
		return 9;
	}
}
