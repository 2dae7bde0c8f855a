package fabrica.assets;

import fabrica.game.effect.EffectController;

/**
 * The effects the client plays by name, looked up once the components are loaded.
 */
public class EffectAssets {
	public final EffectController explosion;

	public EffectAssets(ComponentManager components) {
		explosion = components.get("Effects/Explosion");
	}
}
