package fabrica.game.controller;

import com.badlogic.gdx.math.MathUtils;

import fabrica.g3d.animation.Animation;
import fabrica.g3d.animation.Armature;
import fabrica.game.effect.Effect;

/**
 * One state of a controller class: the animations to play (names split on spaces, one picked at
 * random), their speed in frames per second, and an effect run when the state starts.
 */
public class ControllerState {
	public final String[] animations;
	public final String[] swimAnimations;
	public final String[] carryAnimations;
	public final float speed;
	public final boolean loop;
	public final boolean still;
	public final Effect effect;

	public ControllerState(String animations, String swimAnimations, String carryAnimations, float speed, boolean loop, boolean still, Effect effect) {
		this.animations = split(animations);
		this.swimAnimations = split(swimAnimations);
		this.carryAnimations = split(carryAnimations);
		this.speed = speed;
		this.loop = loop;
		this.still = still;
		this.effect = effect;
	}

	private static String[] split(String names) {
		return names == null ? null : names.split(" ");
	}

	/**
	 * The swim list while swimming, else the carry list while carrying, else the default list; null
	 * when the armature has no animation of the picked name.
	 */
	public Animation animation(Armature armature, boolean swimming, boolean carrying) {
		String[] names = animations;
		if (swimming && swimAnimations != null)
			names = swimAnimations;
		else if (carrying && carryAnimations != null)
			names = carryAnimations;
		return armature.animations.get(names[MathUtils.random(names.length - 1)]);
	}

	/**
	 * Maps a state element name to its id, regardless of case. Unknown names give 0, which no
	 * controller selects.
	 */
	public static byte parseId(String name) {
		return (byte) ("Spawn".equalsIgnoreCase(name) ? 1
				: "Idle".equalsIgnoreCase(name) ? 2
				: "Move".equalsIgnoreCase(name) ? 3
				: "Attack".equalsIgnoreCase(name) ? 5
				: "Hit".equalsIgnoreCase(name) ? 6
				: "Transfer".equalsIgnoreCase(name) ? 7
				: "Use".equalsIgnoreCase(name) ? 8
				: "Consume".equalsIgnoreCase(name) ? 9
				: "Panic".equalsIgnoreCase(name) ? 10
				: "Fix".equalsIgnoreCase(name) ? 11
				: "Tired".equalsIgnoreCase(name) ? 12
				: 0);
	}
}
