/*
 * Drives a two-legged entity's animation and equipment on each update. update picks a state id
 * from the reaction stored by react, the entity's spawn, panic and attack flags, and its movement.
 * When the id changes, it loads that state's ControllerState and fires its effect. Only when
 * updateCommon reports the entity drawn does it advance the skeletal animation through animate and
 * rebuild the six equip slots after an equipment change. startPose, endPose and pose are working
 * poses shared by update and animate. Setting currentStateId to 0 forces the next update to load
 * the state and its animation again.
 */
package fabrica.game.controller;

import fabrica.C;
import fabrica.Settings;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EquipState;
import fabrica.g3d.animation.Animation;
import fabrica.g3d.animation.Armature;
import fabrica.g3d.animation.Pose;
import fabrica.g3d.animation.Skin;
import fabrica.game.LocalEntity;
import fabrica.game.controller.equip.AttachSlot;
import fabrica.game.controller.equip.BackpackSlot;
import fabrica.game.controller.equip.BodySlot;
import fabrica.game.controller.equip.HeadSlot;
import fabrica.game.controller.equip.LegsSlot;
import fabrica.utils.Log;

public class BipedController extends EntityController {
	/**
	 * Weight at or above which a hand item puts the biped into carrying mode, which selects carry
	 * animations and different hand rotations.
	 */
	private static final short CARRY_WEIGHT = 50;

	private final BipedControllerClass controllerClass;
	private final Armature armature;

	private final Pose startPose;
	private final Pose endPose;
	public final Pose pose;
	/**
	 * Swimming flag seen on the previous update; a change resets the state id so the swim or land
	 * variant is loaded again.
	 */
	boolean wasSwimming;

	/**
	 * Integer frame that animate last handled; -1 means none yet.
	 */
	private int lastFrame;
	/**
	 * Playback position in frames: the integer part is the frame and the fraction is the blend
	 * weight between startPose and endPose.
	 */
	private float time;
	private byte currentStateId;
	/**
	 * Reaction stored by react and cleared on the next update, so each reaction is seen once.
	 */
	private byte lastReaction;
	/**
	 * Override state id that lasts across updates until animate clears it at the end of a clip; 0
	 * means no override.
	 */
	private byte nextEffectStateId;
	private Animation animation;
	private ControllerState controllerState;
	private boolean animating;
	/**
	 * Set once any frame has advanced; a still state computes its final pose only if this is still
	 * false.
	 */
	private boolean hasAnimatedPreviously;
	private boolean isCarrying;
	/**
	 * Fixed at construction from device power; high-end devices always blend between keyframes.
	 */
	private final boolean alwaysInterpolateFrames;

	public HeadSlot equipHead;
	public BodySlot equipBody;
	public LegsSlot equipLegs;
	public BackpackSlot equipBackpack;
	public final AttachSlot equipHandLeft;
	public final AttachSlot equipHandRight;

	public BipedController(LocalEntity entity, BipedControllerClass controllerClass) {
		super(entity, controllerClass);
		this.controllerClass = controllerClass;
		armature = controllerClass.armature;

		startPose = armature.createPose();
		endPose = armature.createPose();
		pose = armature.createPose();

		// Starting at -1 makes frame 0 count as a new frame on the first animate.
		lastFrame = -1;
		currentStateId = 0;
		controllerState = null;
		animating = true;
		hasAnimatedPreviously = false;
		alwaysInterpolateFrames = C.settings.devicePower == Settings.DevicePower.HighEnd;
		nextEffectStateId = 0;

		equipHead = new HeadSlot(entity, (byte) 1);
		equipBody = new BodySlot(entity, controllerClass.gender);
		equipLegs = new LegsSlot(entity, controllerClass.gender);
		equipBackpack = new BackpackSlot(entity, (byte) 1);
		// Hand slots attach to bones looked up by name in the armature's bone map.
		equipHandLeft = new AttachSlot(entity, armature.boneMap.get("bone-hand.l"));
		equipHandRight = new AttachSlot(entity, armature.boneMap.get("bone-hand.r"));
	}

	@Override public void update(float dt) {
		// The chosen next id is never 0, so resetting to 0 forces a state switch below.
		if (wasSwimming != entity.swiming) {
			wasSwimming = entity.swiming;
			currentStateId = 0;
		}

		byte nextStateId;
		float stateSpeed = 0;
		// Checks spawn first, then panic while moving, then the last reaction; the attack and
		// pending-hit checks below run afterwards and override all of them.
		if (entity.reactionState == Reaction.Spawn) {
			nextEffectStateId = 1;

		} else if (entity.panicTimer > 0 && entity.isMoving()) {
			nextEffectStateId = 10;

		} else if (lastReaction > 0) {
			// Example: react(Reaction.Fix) followed by update sets nextEffectStateId to 11, and
			// that value lasts until animate reaches the end of the clip.
			if (lastReaction == Reaction.Craft ||
				lastReaction == Reaction.Rotate ||
				lastReaction == Reaction.Switch ||
				lastReaction == Reaction.Equip ||
				lastReaction == Reaction.Open ||
				lastReaction == Reaction.Use)
			{
				nextEffectStateId = 8;
			} else if (lastReaction == Reaction.Reload) {
				nextEffectStateId = 8;
			} else if (lastReaction == Reaction.Fix) {
				nextEffectStateId = 11;
			} else if (lastReaction == Reaction.Transfer) {
				nextEffectStateId = 7;
			} else if (lastReaction == Reaction.Consume || lastReaction == Reaction.Heal) {
				nextEffectStateId = 9;
			} else if (lastReaction == Reaction.Throw) {
				nextEffectStateId = 5;
			} else if (lastReaction == Reaction.CriticalHit) {
				nextEffectStateId = 6;
			}
			lastReaction = 0;
		}

		// While attacking, a pending hit fires state 6's effect directly instead of switching to
		// state 6, so the attack animation keeps playing.
		if (entity.attacking) {
			nextEffectStateId = 5;
			if (entity.isHitEffectPending()) {
				ControllerState hitState = controllerClass.states[6];
				if (hitState != null && hitState.effect != null) {
					hitState.effect.execute(entity.spatial);
				}
			}
		} else if (entity.isHitEffectPending()) {
			nextEffectStateId = 6;
		}

		// With no override, moving picks 3 or 12 depending on remaining energy and passes
		// entity.speed to animate to speed up playback; standing still picks 2.
		if (nextEffectStateId == 0) {
			if (entity.isMoving()) {
				if (entity.state.energy > 0)
					nextStateId = 3;
				else
					nextStateId = 12;
				stateSpeed = entity.speed;
			} else {
				nextStateId = 2;
			}
		} else {
			nextStateId = nextEffectStateId;
		}

		// Taken before the switch, so the first animation loaded can set pose to its first
		// keyframe.
		boolean firstFrame = controllerState == null;
		// Resetting time and lastFrame starts the new animation at frame 0 and makes animate treat
		// that as a frame change.
		if (currentStateId != nextStateId) {
			time = 0;
			lastFrame = -1;
			currentStateId = nextStateId;

			// State 5 uses entity.modifierController's state table when there is one and falls
			// back to this class's table when that table lacks state 5.
			if (currentStateId == 5) {
				if (entity.modifierController != null) {
					controllerState = entity.modifierController.states[currentStateId];
					if (controllerState == null) {
						if (Log.verbose) Log.e(entity + " attacking controller state not found: " + currentStateId + " in " + entity.modifierController);
						controllerState = controllerClass.states[currentStateId];
					}
				} else {
					controllerState = controllerClass.states[currentStateId];
				}
			} else {
				controllerState = controllerClass.states[currentStateId];
			}

			// A missing state stops animation; the pose stays as it is until the next state
			// switch.
			if (controllerState == null ) {
				animating = false;
				if (Log.verbose) Log.e("State not found: " + currentStateId + " in " + controllerClass);

			} else {
				animation = controllerState.animation(armature, entity.swiming, isCarrying);
				animating = animation != null;
				if (animating) {
					if (firstFrame)
						armature.computePose(animation.poses[0], pose);
				}

				if (controllerState.effect != null) {
					// With a target, state 5's effect starts at the right hand if it holds an
					// item, else the left hand, else the entity, and aims at the target's spatial.
					if (currentStateId == 5) {
						if (entity.attackingTarget != null) {
							if (equipHandRight.isEquipped())
								controllerState.effect.execute(equipHandRight.spatial, entity.attackingTarget.spatial);
							else if (equipHandLeft.isEquipped())
								controllerState.effect.execute(equipHandLeft.spatial, entity.attackingTarget.spatial);
							else
								controllerState.effect.execute(entity.spatial, entity.attackingTarget.spatial);
						} else {
							controllerState.effect.execute(entity.spatial);
						}
					} else {
						controllerState.effect.execute(entity.spatial);
					}
				}
			}
		}

		// Skipped when the entity is not drawn; equipChanged then stays set, so the equipment
		// rebuild waits until it is drawn.
		if (updateCommon(dt)) {
			if (animating)
				animate(dt, stateSpeed);

			if (entity.equipChanged) {
				boolean willCarry = false;
				entity.equipChanged = false;
				// Every slot goes back to its default first, so items missing from the list are
				// removed.
				equipHead.equipDefault();
				equipBody.equipDefault();
				equipLegs.equipDefault();
				equipBackpack.equipDefault();
				equipHandLeft.equipDefault();
				equipHandRight.equipDefault();
				boolean invertHands = false;
				Dna leftHandDna = null;
				Dna rightHandDna = null;
				// Slot numbers map 4 to head, 3 to body, 2 to legs, 1 to backpack, 6 to left hand
				// and 5 to right hand; other numbers are ignored.
				for (int i = 0; i < entity.state.equippedDnas.size; i++) {
					EquipState equipState = entity.state.equippedDnas.items[i];
					Dna itemDna = DnaMap.get(equipState.dnaId);
					if (equipState.slot == 4) {
						equipHead.equip(itemDna);

					} else if (equipState.slot == 3) {
						equipBody.equip(itemDna);

					} else if (equipState.slot == 2) {
						equipLegs.equip(itemDna);

					} else if (equipState.slot == 1) {
						equipBackpack.equip(itemDna);
						// Only a backpack writes maxWeight; with no backpack listed, the previous
						// value stays.
						entity.maxWeight = itemDna.maxWeight;

					} else if (equipState.slot == 6) {
						leftHandDna = itemDna;
						equipHandLeft.equip(itemDna);
						// A shield in the left hand gets +90 degrees; any other left-hand item
						// gets -90.
						if ("shield".equalsIgnoreCase(itemDna.controller)) {
							equipHandLeft.setRotationOffset(90f);
						} else {
							equipHandLeft.setRotationOffset(-90f);
						}
						// Example: weight 50 meets CARRY_WEIGHT and sets willCarry, but 49 does
						// not.
						if (itemDna.weight >= CARRY_WEIGHT)
							willCarry = true;

					} else if (equipState.slot == 5) {
						rightHandDna = itemDna;
						equipHandRight.equip(itemDna);
						if (itemDna.weight >= CARRY_WEIGHT)
							willCarry = true;
					}

					// When the attack's modifier item is the one in slot 6, the hands are swapped
					// below.
					if (entity.attacking) {
						if (entity.modifierDna.id == equipState.dnaId && equipState.slot == 6) {
							invertHands = true;
						}
					}
				}

				// attacking with the left-hand item: swap the hands
				if (invertHands) {
					if (leftHandDna == null) equipHandRight.equipDefault();
					else equipHandRight.equip(leftHandDna);
					if (rightHandDna == null) equipHandLeft.equipDefault();
					else equipHandLeft.equip(rightHandDna);
				}

				// Rotation offsets are set again only when carrying turns on or off; the state
				// reset loads the matching carry or normal animation.
				if (isCarrying != willCarry) {
					isCarrying = willCarry;
					currentStateId = 0;
					if (isCarrying) {
						equipHandLeft.setRotationOffset(-90f);
						equipHandRight.setRotationOffset(90f);
					} else {
						equipHandLeft.setRotationOffset(-90f);
						equipHandRight.setRotationOffset(-90f);
					}
				}
			}

			equipHead.update(dt);
			equipBody.update(dt);
			equipLegs.update(dt);
			equipBackpack.update(dt);
			// Hand slots read the current pose to follow the hand bones, so they run after
			// animate.
			equipHandLeft.update(dt, pose);
			equipHandRight.update(dt, pose);
		}
	}

	private void animate(float dt, float stateSpeed) {
		// The skin is created on the first animate.
		if (entity.skin == null)
			entity.skin = new Skin();

		// Example: state speed 1, stateSpeed 2 and dt 0.5 advance time by 1.5; time 2.3 gives
		// frame 2 and decpart 0.3.
		time += (controllerState.speed + stateSpeed) * dt;
		int frame = (int) time;
		float decpart = time - frame;

		boolean frameChanged = false;
		// Still states show only the last keyframe and then stop animating.
		if (controllerState.still) {
			animating = false;
			if (!hasAnimatedPreviously) {
				armature.computePose(animation.poses[animation.frames - 1], pose);
				armature.computeSkin(pose, entity.skin);
			}

		} else {
			if (frame != lastFrame) {
				frameChanged = true;
				lastFrame = frame;
				// Example: with 8 frames, frame 7 gives index 0, which marks the end of the clip.
				int nextFrameIndex = (frame + 1) % animation.frames;
				if (nextFrameIndex <= 0) {
					// At the end of a clip the override and the attack flag are cleared;
					// non-looping states stop here.
					nextEffectStateId = 0;
					entity.attacking = false;
					if (!controllerState.loop) {
						animating = false;
						entity.reactionState = 0;
						return;
					}

					// Example: decpart 0.3 sets time to 0.7, so playback stays on frame 0 and
					// blends toward keyframe 1; id 0 makes the next update load the state again.
					time = 1f - decpart;
					nextFrameIndex = 1;
					currentStateId = 0;
					entity.reactionState = 0;
					// States with several animations pick a variant again on each loop.
					if (controllerState.animations.length > 1) {
						animation = controllerState.animation(armature, entity.swiming, isCarrying);
						if (animation == null) {
							entity.reactionState = 0;
							animating = false;
							return;
						}
					}
				}
				// Guards clips whose poses array is shorter than frames.
				if (nextFrameIndex >= animation.poses.length) nextFrameIndex = 0;
				// Blending starts from the pose currently shown, so a state switch moves smoothly
				// out of the previous animation.
				startPose.copyFrom(pose);
				armature.computePose(animation.poses[nextFrameIndex], endPose);

				// During state 3, the surface effect fires at frame 0 and halfway through; with 8
				// frames that is frames 0 and 4.
				if (animating && currentStateId == 3 && (frame == 0 || frame == (animation.frames/2))) {
					controllerClass.emitSurfaceEffect(entity, entity.surface);
				}

				hasAnimatedPreviously = true;
			}

			// High-end devices always blend; other devices blend unless they are low-end or
			// proximityFactor is below 0.2, in which case pose jumps to endPose only when the
			// frame changes.
			if (alwaysInterpolateFrames) {
				armature.interpolate(startPose, endPose, decpart, pose);
				armature.computeSkin(pose, entity.skin);

			} else if (C.settings.devicePower != Settings.DevicePower.LowEnd &&
				!(entity.proximityFactor < 0.2f)
			) {
				armature.interpolate(startPose, endPose, decpart, pose);
				armature.computeSkin(pose, entity.skin);

			} else if (frameChanged) {
				pose.copyFrom(endPose);
				armature.computeSkin(pose, entity.skin);
			}
		}
	}

	/**
	 * Storing the reaction first lets the next update pick its state, while the base class fires
	 * the reaction effect right away.
	 */
	@Override public void react(byte reaction) {
		lastReaction = reaction;
		super.react(reaction);
	}
}
