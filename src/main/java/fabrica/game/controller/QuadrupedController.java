/*
 * Drives the animation of a skinned four-legged entity. Each update picks a state id from, in
 * rising priority, movement or idle, the reaction recorded by react, panic, spawn, attack and
 * pending hits. It then resolves that id to a ControllerState, and animate advances time through
 * the state's animation, blending a start pose into an end pose and writing the result into the
 * public pose and the entity's skin. nextEffectStateId persists between updates and is cleared by
 * animate at an animation's last frame, so an effect state keeps priority until its animation
 * ends. The three poses are created once from the armature and reused.
 */
package fabrica.game.controller;

import fabrica.C;
import fabrica.Settings;
import fabrica.api.action.Reaction;
import fabrica.g3d.animation.Animation;
import fabrica.g3d.animation.Armature;
import fabrica.g3d.animation.Pose;
import fabrica.g3d.animation.Skin;
import fabrica.game.LocalEntity;
import fabrica.utils.Log;

public class QuadrupedController extends EntityController {

	private float time;
	private Animation animation;
	private ControllerState controllerState;
	/**
	 * Set by react and consumed by the next update, which maps it to a state id and zeroes it;
	 * zero means no reaction is pending.
	 */
	private byte lastReaction;
	/**
	 * A nonzero value overrides the movement and idle states; only animate resets it to zero, when
	 * an animation reaches its last frame.
	 */
	private byte nextEffectStateId;

	private final QuadrupedControllerClass controllerClass;
	private final Armature armature;
	private final Pose startPose;
	private final Pose endPose;
	public final Pose pose;

	private int lastFrame;
	private byte currentStateId;
	private boolean animating;
	private boolean hasAnimatedPreviously;

	public QuadrupedController(LocalEntity entity, QuadrupedControllerClass controllerClass) {
		super(entity, controllerClass);

		this.controllerClass = controllerClass;
		this.armature = controllerClass.armature;

		this.startPose = armature.createPose();
		this.endPose = armature.createPose();
		this.pose = armature.createPose();

		// -1 makes the first animate call see a frame change even at frame 0, so the start and end
		// poses get computed.
		this.lastFrame = -1;
		this.currentStateId = 0;
		this.controllerState = null;
		this.animating = true;
		this.hasAnimatedPreviously = false;
	}

	@Override
	public void update(float dt) {
		boolean valid = true;
		float stateSpeed = 0;

		//
		// reaction effects: setting nextEffectStateId here selects the state to play next
		//
		if (entity.reactionState==Reaction.Spawn) {
			// The attack and hit checks further down run after this chain and can still overwrite
			// the id chosen here.
			nextEffectStateId = 1;
		} else if(entity.panicTimer > 0 && entity.isMoving()) {
			nextEffectStateId = 10; // panic
		} else if(lastReaction>0) {
			if(lastReaction==Reaction.Craft
				|| lastReaction==Reaction.Rotate || lastReaction==Reaction.Switch || lastReaction==Reaction.Equip
				|| lastReaction==Reaction.Open || lastReaction==Reaction.Use) {

				nextEffectStateId = 8;

			} else if(lastReaction==Reaction.Reload) {
				nextEffectStateId = 8;

			} else if(lastReaction==Reaction.Fix) {
				nextEffectStateId = 11;

			} else if(lastReaction==Reaction.Transfer) {
				nextEffectStateId = 7;

			} else if(lastReaction==Reaction.Consume || lastReaction==Reaction.Heal) {
				nextEffectStateId = 9;

			} else if(lastReaction==Reaction.Throw) {
				nextEffectStateId = 5;

			} else if(lastReaction==Reaction.CriticalHit) {
				nextEffectStateId = 6;
			}

			// Cleared so each reaction is mapped only once; a reaction not listed above leaves
			// nextEffectStateId unchanged.
			lastReaction = 0;
		}

		if(entity.attacking) {
			nextEffectStateId = 5; // attack
			// While attacking, the id is already 5, so a pending hit plays state 6's effect
			// directly instead of switching to state 6.
			if(entity.isHitEffectPending()) {
				ControllerState s = controllerClass.states[6];
				if(s != null && s.effect != null) {
					s.effect.execute(entity.spatial);
				}
			}
		} else if(entity.isHitEffectPending()) {
			nextEffectStateId = 6; // got hit
		}

		byte nextStateId;
		// With no effect pending, a moving entity with energy gets 3 and one with zero energy gets
		// 12, adding its speed to the playback rate; a still entity gets 2.
		if(nextEffectStateId == 0) {
			if(entity.isMoving()) {
				if(entity.state.energy > 0) {
					nextStateId = 3; // flying or walking
				} else {
					nextStateId = 12;
				}
				stateSpeed = entity.speed;
			} else {
				nextStateId = 2; // idle
			}
		} else {
			nextStateId = nextEffectStateId;
		}

		// true while no controller state has been set yet
		boolean firstFrame = controllerState == null;

		// The state is resolved only when the id changes; the same id keeps the running animation
		// and time.
		if(currentStateId != nextStateId) {
			// reset since we're transitioning to a new animation
			time = 0;
			lastFrame = -1;
			currentStateId = nextStateId;

			// The attack state is looked up first in the modifier controller's states, falling
			// back to this class's state 5.
			if(currentStateId == 5) {
				if(entity.modifierController != null) {
					// in combat prioritize weapon state for attacking
					controllerState = entity.modifierController.states[currentStateId];
					if(controllerState == null) {
						if(Log.verbose) Log.e(entity + " attacking controller state not found: " + currentStateId + " in " + entity.modifierController);
						controllerState = controllerClass.states[currentStateId];
					}
				} else {
					controllerState = controllerClass.states[currentStateId];
				}
			} else {
				controllerState = controllerClass.states[currentStateId];
			}

			if(controllerState == null) {
				// A missing state stops animation until a different state id arrives.
				animating = false;
				if(Log.verbose) Log.e("State not found: " + currentStateId + " in " + controllerClass);
			} else {
				// pick the animation for swimming or regular movement
				animation = controllerState.animation(armature, entity.swiming, false);
				// valid is always true here, so animating depends only on whether an animation was
				// found.
				animating = animation == null ? false : valid;

				// on the first update start from the first pose of the animation
				if(animating && firstFrame) {
					// Seeds the pose so the first blend starts from pose 0 of the animation.
					armature.computePose(animation.poses[0], pose);
				}

				// The state's effect runs once per transition into the state, not every update.
				if(controllerState.effect != null) {
					controllerState.effect.execute(entity.spatial);
				}
			}
		}

		if(animating) {
			animate(dt, stateSpeed);
		}

		// Runs whether or not an animation is playing.
		updateCommon(dt);
	}

	/**
	 * Time counts frames at the state's speed plus stateSpeed. For example, speed 10, stateSpeed 2
	 * and dt 0.05 add 0.6. The integer part is the frame and the fraction is the blend factor.
	 */
	private void animate(float dt, float stateSpeed) {
		if(entity.skin == null) {
			entity.skin = new Skin();
		}

		time += (controllerState.speed + stateSpeed) * dt;
		int frame = (int) time;
		float decpart = time - (int)time;

		boolean frameChanged = false;

		//
		// optional still pose, use the last frame with no interpolation
		//
		if(controllerState.still) {
			// A still state stops after one call; if a pose was already computed earlier, it is
			// kept instead of jumping to the last frame.
			animating = false;
			if(!hasAnimatedPreviously) {
				armature.computePose(animation.poses[animation.frames - 1], pose);
				armature.computeSkin(pose, entity.skin);
			}
			return;
		}

		//
		// poses
		//

		if(frame != lastFrame) {
			frameChanged = true;
			lastFrame = frame;

			int nextFrameIndex = (frame + 1) % animation.frames;

			// the last frame, loop back & stop animation if not configured to loop
			if(frame + 1 >= animation.frames) {
				nextEffectStateId = 0;
				entity.attacking = false;

				if(!controllerState.loop) {
					animating = false;
					entity.reactionState = 0;
					return;
				}

				// With decpart 0.3, time becomes 0.7. currentStateId 0 never equals any id update
				// chooses, so the next update always re-resolves the state and resets time and
				// lastFrame.
				time = 1-decpart;
				nextFrameIndex = 1; // 0 frame is usually at rest position, not first pose!
				currentStateId = 0;
				entity.reactionState = 0;

				// reacquire the animation in case the state has several to pick from
				if(controllerState.animations.length > 1) {
					animation = controllerState.animation(armature, entity.swiming, false);
					if(animation == null) {
						entity.reactionState = 0;
						animating = false;
						return;
					}
				}
			}

			if(nextFrameIndex >= animation.poses.length) {
				nextFrameIndex = 0;
			}

			// The previous blended pose becomes the start, so switching frames or states blends
			// from wherever the skeleton currently is.
			startPose.copyFrom(pose);
			armature.computePose(animation.poses[nextFrameIndex], endPose);

			// surface effect twice per movement cycle
			if(animating && currentStateId==3 && (frame == 0 || frame == animation.frames/2)) {
				controllerClass.emitSurfaceEffect(entity, entity.surface);
			}

			hasAnimatedPreviously = true;
		}

		// Low-end devices and entities with proximityFactor below 0.2 skip per-update blending and
		// only snap to the end pose when the frame changes.
		if(C.settings.devicePower != Settings.DevicePower.LowEnd && !(entity.proximityFactor < 0.2f)) {
			armature.interpolate(startPose, endPose, decpart, pose);
			armature.computeSkin(pose, entity.skin);
		} else if(frameChanged) {
			pose.copyFrom(endPose);
			armature.computeSkin(pose, entity.skin);
		}
	}

	@Override
	public void react(byte reactionState) {
		// Stored before calling the base class so the next update can map it to an effect state.
		lastReaction = reactionState;
		super.react(reactionState);
	}
}
