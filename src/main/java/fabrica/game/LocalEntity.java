/*
 * Client-side model of one world entity, built from a server-sent EntityState and its Dna, which
 * it turns each frame into position, rotation, physics body, label and effects. Other code sets
 * request flags (requestStateChange, requestContainerStateChange, requestDeath, teleport and
 * others), and update(dt) handles them in a fixed order on the next frame, starting with the
 * initialization the constructor defers. Remote entities move by interpolating between a start and
 * a next position, while the entity equal to C.context.player is pushed through its physics body
 * and pulled back when it strays from the server position. Queries such as inRange, canModify,
 * canAccess and getDisplayName read state and dna without side effects, except that getDisplayName
 * may fill a null name.
 */
package fabrica.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Act;
import fabrica.api.action.Move;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.message.EquipState;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.DnaFlagType;
import fabrica.api.type.EntityType;
import fabrica.api.type.EquipType;
import fabrica.api.type.Group;
import fabrica.api.type.OwnershipType;
import fabrica.api.type.SpecialtyType;
import fabrica.api.type.Surface;
import fabrica.api.world.TerrainDna;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIImage;
import fabrica.g3d.Mesh;
import fabrica.g3d.Renderable;
import fabrica.g3d.Spatial;
import fabrica.game.clan.ClientClanManager;
import fabrica.game.controller.Controller;
import fabrica.game.controller.ControllerClass;
import fabrica.game.hud.control.DamageEffectLabel;
import fabrica.game.hud.dialog.LabelHud;
import fabrica.i18n.Translate;
import fabrica.objective.ObjectiveHelperEvent;
import fabrica.objective.ObjectiveHelperEventType;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.utils.LevelUtils;
import fabrica.utils.Log;
import fabrica.utils.QualityUtils;

public class LocalEntity extends Renderable {

	public transient float distanceToOrder;
	public final EntityState state;

	/**
	 * Set whenever dna, equipment or the attack modifier changes; nothing in this class clears it.
	 */
	public boolean equipChanged;
	public boolean attacking;
	public LocalEntity attackingTarget;
	/**
	 * Only counted down here, by dt each frame while positive.
	 */
	public float panicTimer;
	public Dna dna;

	public final Long id;
	public String name;
	public boolean explode;

	/**
	 * True when the ground entity or terrain node under the entity has a Water or SeaWater
	 * surface.
	 */
	public boolean swiming;
	/**
	 * Entity found under this one by findGroundEntityAt when dna.useTerrainHeight is set; it then
	 * supplies height and surface instead of the terrain node.
	 */
	public LocalEntity ground;

	public ContainerState containerState;
	public ContainerState stashState;
	public ItemState backpack;
	public ClanInfo clan;

	public boolean requestDeath;

	public boolean requestContainerStateChange;

	public boolean requestStateChange;
	public Controller controller;

	public short maxHealth, maxEnergy;
	public float maxWeight;

	/**
	 * Batches model matrix rebuilds: many steps set it and update() rebuilds once, but only while
	 * proximityFactor is positive.
	 */
	private boolean requestUpdateModelMatrix;

	public boolean markedToRemove;

	public final Vector2 dir = new Vector2();

	public boolean terrainIsModifiable;

	public ControllerClass modifierController;
	public float modifierRateTimer;
	public float modifierRate;
	/**
	 * Reaction queued for the controller; update() passes it on once proximityFactor is positive,
	 * then resets it to 0 so each reaction plays once.
	 */
	private byte nextReaction;
	public byte reactionState;
	public Dna modifierDna;

	private float movingTimer;
	private float talkTimer;
	/**
	 * Elapsed and total seconds of the current position and rotation interpolation; a step is
	 * running while current is less than next.
	 */
	private float currentPositionTime, currentRotationTime;
	private float nextPositionTime, nextRotationTime;
	/**
	 * Seconds the player's body has stayed beyond C.context.maxDistanceFromServer; reset to 0 on
	 * return or after a snap back.
	 */
	private float distantFromServerTimer;

	/**
	 * Interpolation endpoints: remote entities lerp from startPosition to nextPosition over
	 * nextPositionTime seconds.
	 */
	private final Vector3 startPosition = new Vector3();
	private final Vector3 nextPosition = new Vector3();
	private final Quaternion nextRotation = new Quaternion();
	private float terrainHeight;
	private boolean requestInitialize;
	private LabelHud label;
	private float fadeIn;
	private UIImage talkIcon;

	private ControllerClass controllerClass;

	/**
	 * Summed weight of equipped Shooter weapons in the Ranged or Firearm group; calculateSpeed
	 * uses it to slow the entity by up to 20%.
	 */
	private float shooterWeaponWeight = 0.0f;

	public Integer surface = 0;

	/**
	 * Starts true, so the first update() always runs onStashStateChanged once.
	 */
	public boolean requestStashStateChange = true;

	/**
	 * Integer cell last passed to onPositionChanged, so terrain lookups run only when the entity
	 * enters a new cell.
	 */
	private int lastGridX;
	private int lastGridY;

	private boolean hit;
	private float firingTimer = 0;

	private boolean collected = false;

	public Move teleport;

	/**
	 * Compared with a squared distance, so 4.0 means the player must come within 2 units.
	 */
	private static final float AUTO_COLLECT_DIST = 4.0f;

	public float speed;

	private float vanishTimer;

	/**
	 * Last seen xp, used to show the gain as a floating label; for example 120 to 150 shows 30.
	 */
	private int lastXp;

	/**
	 * Starts at 0, so damage is only shown once a health update has recorded a previous value.
	 */
	private float lastHealth;

	private static final float THROW_HEIGHT = 0.75f;

	private boolean requestBodyUpdate;

	private boolean requestRefreshLabel;

	/**
	 * Seconds the player may stay too far from the server position before the body is snapped
	 * back.
	 */
	private static final float MAX_SECONDS_DISTANT_FROM_SERVER = 5f;

	/**
	 * Shared scratch vector for every instance, used only to project screen positions in
	 * updateLabel.
	 */
	static Vector3 tempV3 = new Vector3();

	public byte getNextReaction() {
		return nextReaction;
	}

	public void setNextReaction(byte nextReaction) {
		this.nextReaction = nextReaction;
	}

	/**
	 * Copies only what is needed right away; the full setup waits for onInitialize on the first
	 * update(), because requestInitialize is set here.
	 */
	public LocalEntity(EntityState state, Dna dna) {
		this.state = state;
		this.id = state.id;

		fadeIn = 0;
		label = null;
		this.dna = dna;
		requestInitialize = true;
		maxHealth = state.maxHealth;
		maxEnergy = state.maxEnergy;
		maxWeight = 1;
		// The server's 2D (x, y) maps to world x and z; height stays 0 until terrain is known.
		spatial.position.set(state.x, 0.0f, state.y);
		requestUpdateModelMatrix = true;
		this.modifierDna = dna;
	}

	/**
	 * Places the entity at the server position and rotation with no interpolation (both times 0),
	 * then sets requestStateChange so the same update() call also applies the pending state.
	 */
	protected void onInitialize() {
		requestInitialize = false;
		onDnaChanged(dna);
		lastXp = state.xp;
		startPosition.set(state.x, 0, state.y);
		nextPosition.set(state.x, 0, state.y);
		nextPositionTime = 0;
		currentPositionTime = 0;
		// The server rotation is an angle about the vertical Y axis.
		nextRotation.setFromAxis(0, 1, 0, state.rotation);
		nextRotationTime = 0;
		currentRotationTime = 0;
		spatial.position.set(nextPosition);
		spatial.rotation.set(nextRotation);
		spatial.updateModelMatrix();
		requestStateChange = true;
	}

	/**
	 * Rebuilds everything derived from a Dna: bounds, scale, speed, mesh, controller, limits and
	 * talk icon. Both the first init and a server dna swap call it.
	 */
	public void onDnaChanged(Dna newDna) {
		dna = newDna;
		modifierRateTimer = 0;
		// Keeps a name already set from the server unless the state has none.
		if (state.name == null || name == null) {
			name = Translate.translate(dna);
		}
		spatial.bounds.set(dna.boundsX, dna.boundsY, dna.boundsZ);
		// Scale is uniform, so checking x alone tells whether the matrix needs rebuilding.
		if (dna.scale != spatial.scale.x) {
			spatial.scale.set(dna.scale, dna.scale, dna.scale);
			spatial.updateModelMatrix();
		}
		speed = calculateSpeed(dna, null);
		requestBodyUpdate = true;
		// Falls back to the default model and default controller when the dna's entries are not
		// found; a new controller is created on every dna change.
		mesh = (Mesh) Assets.components.get(dna.model, "Entities/DefaultModel");
		controllerClass = (ControllerClass) Assets.components.get("Controllers/" + dna.controller, "Controllers/DefaultController");
		controller = controllerClass.create(this);
		maxHealth = dna.health;
		maxEnergy = dna.energy;
		maxWeight = dna.maxWeight;
		equipChanged = true;
		if (ActionType.match(dna.actions, ActionType.Talk)) {
			talkIcon = new UIImage(Assets.hud.iconTalk, 50, false);
		} else {
			talkIcon = null;
		}
		if (C.context.player == this) {
			C.context.setPlayerLastModified();
		} else if (C.context.getSelected() == this) {
			C.context.setSelectedDnaChanged();
		}
		// Restarts the sink-into-ground animation update() runs while dna.vanish is positive.
		vanishTimer = dna.vanish;
		requestBodyUpdate = true;
	}

	public boolean isMoving() {
		return (movingTimer > 0);
	}

	/**
	 * Plans a straight move to (destX, destY) at current speed; for example 6 units at speed 3
	 * gives a 2 second step. A zero distance is ignored, so no division by zero time happens.
	 */
	public void moveLocally(float destX, float destY) {
		// Speed may still be 0 from an earlier calculation even though the dna can move, so it is
		// recomputed before dividing by it.
		if (speed <= 0 && dna.speed > 0) {
			speed = calculateSpeed(dna, null);
		}
		float dx = destX - spatial.position.x;
		float dy = destY - spatial.position.z;
		float dst = (float) Math.sqrt(dx * dx + dy * dy);
		if (dst > 0) {
			float nextStepTime = dst / speed;
			setNextStep(destX, destY, nextStepTime);
		}
	}

	/**
	 * Relative move; offsets of 0.75 units or less are dropped, which filters out tiny input
	 * jitter.
	 */
	public void moveLocallyBy(float dx, float dy) {
		if (speed <= 0 && dna.speed > 0) {
			speed = calculateSpeed(dna, null);
		}
		float dst = (float) Math.sqrt(dx * dx + dy * dy);
		if (dst > 0.75f) {
			float nextStepTime = dst / speed;
			setNextStep(spatial.position.x + dx, spatial.position.z + dy, nextStepTime);
		}
	}

	/**
	 * Applies the server bits in state.modifiedStates in a fixed order, then clears them so each
	 * change is handled once. The label is refreshed at the end only if a bit that affects it was
	 * seen.
	 */
	protected void onStateChanged() {
		requestStateChange = false;
		boolean requestLabelChange = false;
		// Bit 1: a new dna id swaps the model through onDnaChanged and plays a spawn reaction; any
		// running position step is also cancelled.
		if ((state.modifiedStates & 1) == 1) {
			if (dna.id != state.dnaId) {
				reactionState = Reaction.Spawn;
				attacking = false;
				onDnaChanged(DnaMap.get(state.dnaId));
			}
			nextPositionTime = 0;
			currentPositionTime = 0;
			requestLabelChange = true;
		}
		// Bit 0x40: a name change; only the player pushes it to the stored username.
		if ((state.modifiedStates & 0x40) == 0x40) {
			requestLabelChange = true;
			if (this == C.context.player) {
				if (!state.name.equals(this.name)) {
					name = state.name;
					C.updateUsername(name);
					C.context.setPlayerLastModified();
					if (Log.verbose) {
						Log.v(this + " username changed: " + name);
					}
				}
			}
		}
		// Bit 0x20 with targetType 1: an attack on another entity, shown as a miss label if the
		// queued reaction is AttackMiss, and run through onAttack when a modifier dna id is given.
		if ((state.modifiedStates & 0x20) == 0x20) {
			if (state.targetType == 1) {
				LocalEntity target = C.context.getEntity(state.targetId);
				if (nextReaction == Reaction.AttackMiss) {
					if (this == C.context.player) {
						C.game.playerDamageEffectLabel.execute(this, 0, DamageEffectLabel.DamageType.AttackMiss);
					} else {
						C.game.executeDamageEffect(this, 0, DamageEffectLabel.DamageType.AttackMiss);
					}
				}
				if (target != null) {
					if (state.modifierDnaId > 0) onAttack(target, DnaMap.get(state.modifierDnaId), state.modifierSlot);
				}
			}
		}
		// Bit 2 only snaps entities whose dna cannot move; mobile ones get their motion from bit
		// 0x10. The rotation still turns over 0.25 seconds.
		if ((state.modifiedStates & 2) == 2 && dna.speed == 0) {
			nextRotation.setFromAxis(0, 1, 0, state.rotation);
			nextRotationTime = 0.25f;
			currentRotationTime = 0;
			spatial.position.set(state.x, terrainHeight, state.y);
			spatial.updateModelMatrix();
			if (body != null) {
				body.setTransform(spatial.position.x, spatial.position.z, state.rotation);
			}
		}
		// Bit 0x10: motion to destX, destY over destTime seconds. The player moves locally, so
		// this is only logged for it. It also makes the entity fully opaque at once.
		if ((state.modifiedStates & 0x10) == 0x10) {
			if (this == C.context.player) {
				Log.e("Warning: player received motion state! " + state.toStringModifiedStates());
			} else {
				setNextStep(state.destX, state.destY, state.destTime);
			}
			fadeIn = 1.0f;
			color.a = 1.0f;
		}
		// Bit 8: equipment changed. For the player it recomputes shooterWeaponWeight from scratch,
		// and the item in slot 7 becomes the linked dna.
		if ((state.modifiedStates & 8) == 8) {
			equipChanged = true;
			if (C.context.player == this) {
				Dna linkedDna = null;
				shooterWeaponWeight = 0.0f;
				for (int i = 0; i < state.equippedDnas.size; i++) {
					EquipState equipState = state.equippedDnas.items[i];
					if (equipState.dnaId != 0) {
						Dna equippedDna = DnaMap.get(equipState.dnaId);
						if (equippedDna.specialty == SpecialtyType.Shooter
								&& (Group.hasGroup(equippedDna.group, Group.Ranged) || Group.hasGroup(equippedDna.group, Group.Firearm))) {
							shooterWeaponWeight += equippedDna.weight;
						}
						if (equipState.slot == 7) {
							linkedDna = equippedDna;
						}
					}
				}
				if (linkedDna != null) {
					C.context.setLinkedDna(linkedDna);
					C.context.setSelectedActions();
				}
			}
		}
		// Bit 4: stats. A health drop shows as damage; for example 80 to 65 shows 15. The xp gain
		// floats over the current target if there is one.
		if ((state.modifiedStates & 4) == 4) {
			if (state.health < lastHealth) {
				int damage = (int) Math.abs(state.health - lastHealth);
				if (this == C.context.player) {
					C.game.playerDamageEffectLabel.execute(this, damage, DamageEffectLabel.DamageType.Player);
				} else {
					C.game.executeDamageEffect(this, damage, DamageEffectLabel.DamageType.fromReaction(nextReaction));
				}
			}
			lastHealth = state.health;
			maxHealth = state.maxHealth;
			maxEnergy = state.maxEnergy;
			if (this == C.context.player && lastXp != state.xp) {
				int diff = (state.xp - lastXp);
				lastXp = state.xp;
				if (attackingTarget != null) {
					C.game.playerXpEffectLabel.execute(attackingTarget, diff, DamageEffectLabel.DamageType.Xp);
				} else {
					C.game.playerXpEffectLabel.execute(this, diff, DamageEffectLabel.DamageType.Xp);
				}
				C.context.setPlayerLastModified();
			}
			requestLabelChange = true;
		}
		state.modifiedStates = 0;
		if (requestLabelChange) {
			onLabelChanged();
		}
	}

	/**
	 * Only rebuilds a label that already exists; entities without one stay without.
	 */
	public void resetLabel() {
		if (label != null) {
			label = null;
			label();
			onLabelChanged();
		}
	}

	/**
	 * Calls label() only when there is something to show, and otherwise touches the label only if
	 * it exists, so entities without names, timers or flags get no label. The last step calls
	 * label() unconditionally, though.
	 */
	private void onLabelChanged() {
		// Only entities with no equip type show the server name; others use the translated dna
		// name.
		if (state.name != null && state.name.length() > 0 && dna.equip == EquipType.None) {
			name = state.name;
			label().setName(name);
			if (state.entityType > 0) {
				label().setEntityType(state.entityType);
			}
		} else {
			name = Translate.translate(dna);
			if (label != null) {
				label.setName(null);
			}
		}
		if ((state.flags & EntityState.FLAG_VULNERABLE) == EntityState.FLAG_VULNERABLE) {
			label().setVulnerable(true);
		} else {
			if (label != null) {
				label.setVulnerable(false);
			}
		}
		// The clan is looked up by id, and the callback sets clan and the label's clan whenever it
		// runs; the clan is only shown for dna.showOnMap or player entities.
		if (state.clanId > 0) {
			C.clans.findByClanId(state.clanId, C.sessionManager.getCachedSessionKey(), new ClientClanManager.ClanCallback() {
				@Override
				public void onReceived(ClanInfo clan) {
					LocalEntity.this.clan = clan;
					if (clan != null && (dna.showOnMap || EntityType.isPlayer(state.entityType))) {
						label().setClan(clan);
					} else {
						if (label != null) {
							label.setClan(null);
						}
					}
				}
			});
		} else {
			clan = null;
		}
		if (label != null) {
			label.setClanMemberRole(state.rank);
		}
		if (state.timer > 0) {
			label().setTimer((int) state.timer);
		} else {
			if (label != null) {
				label.setTimer((int) state.timer);
			}
		}
		label().setPrivilege(state.privilege);
		if (state.modifiers != null) {
			label().setNicknameDnaId(state.modifiers.nicknameColorDna);
		}
	}

	/**
	 * Starts an attack animation: remembers the target, loads the modifier's controller, and marks
	 * the target hit unless the queued reaction is a miss.
	 */
	protected void onAttack(LocalEntity target, Dna modifierDna, byte modifierSlot) {
		attackingTarget = target;
		attacking = true;
		if (this == C.context.player) {
			// Only the player's equip slot gets a recharge timer of the modifier's rate.
			C.context.rechargingSlots.recharge(modifierSlot, modifierDna.rate);
		}
		equipChanged = true;
		this.modifierDna = modifierDna;
		modifierRate = modifierDna.rate;
		modifierRateTimer = modifierDna.rate;
		// Reuses the entity's own controller class when the modifier is its own dna, so no lookup
		// is needed.
		if (modifierDna == dna) {
			modifierController = controllerClass;
		} else {
			modifierController = (ControllerClass) Assets.components.get("Controllers/" + modifierDna.controller, "Controllers/DefaultController");
		}
		if (modifierDna.specialty == SpecialtyType.Shooter) {
			// While firingTimer is positive, calculateSpeed halves the speed it returns.
			firingTimer = 0.35f;
		}
		if (nextReaction != Reaction.AttackMiss) {
			target.onHit();
		}
	}

	/**
	 * Turns toward the target within 0.1 seconds. The vector is built as (dz, dx) so dir.angle()
	 * gives the angle about Y in the same convention as the server rotation.
	 */
	private void lookAt(LocalEntity target) {
		if (!dna.fixedRotation) {
			dir.set(target.spatial.position.z - spatial.position.z, target.spatial.position.x - spatial.position.x);
			float len2 = dir.len2();
			// Skips a zero vector, which has no angle, when the target shares this position.
			if (len2 > 0) {
				nextRotation.setFromAxis(0, 1, 0, dir.angle());
				currentRotationTime = 0;
				nextRotationTime = 0.1f;
				requestUpdateModelMatrix = true;
			}
		}
	}

	/**
	 * Sets the flag isHitEffectPending reads and clears; only the player vibrates, for 100 ms.
	 */
	protected void onHit() {
		hit = true;
		if (C.settings.vibrateEnabled) {
			if (this == C.context.player) {
				Gdx.input.vibrate(100);
			}
		}
	}

	/**
	 * For the player, the first item with equippedAt 1 is the backpack and its dna's maxWeight
	 * replaces the entity's own. Without one, maxWeight stays at dna.maxWeight.
	 */
	protected void onContainerStateChanged() {
		maxWeight = dna.maxWeight;
		if (C.context.player == this) {
			backpack = null;
			for (int i = 0; i < containerState.size; i++) {
				ItemState item = containerState.items[i];
				if (item.equippedAt == 1) {
					backpack = item;
					maxWeight = DnaMap.get(item.dnaId).maxWeight;
					break;
				}
			}
			C.context.setPlayerContentLastModified();
			if (C.quests.isActive()) {
				C.quests.event(new ObjectiveHelperEvent(ObjectiveHelperEventType.PlayerInventoryChanged, this));
			}
			C.context.setSelectedActions();
		} else {
			if (Log.verbose) {
				Log.v("LocalEntity.onContainerStateChanged " + this + " selected=" + C.context.getSelected());
			}
			if (C.context.getSelected() == this) {
				C.context.setSelectedContentLastModified();
			}
		}
	}

	private void onStashStateChanged() {
		C.context.setSelectedContentLastModified();
	}

	/**
	 * Recomputes height, surface, swimming, modifiability and speed for the current spot, from a
	 * ground entity if there is one, otherwise from the terrain node.
	 */
	protected void onPositionChanged() {
		surface = 0;
		terrainHeight = 0;
		terrainIsModifiable = true;
		if (dna.useTerrainHeight) {
			ground = C.context.findGroundEntityAt(this, spatial.position.x, spatial.position.z, dna.boundsX, dna.boundsZ);
		} else {
			ground = null;
		}
		if (ground != null) {
			// Standing on a ground entity puts the feet on its top face, half its height above its
			// centre.
			terrainHeight = ground.dna.boundsY / 2f;
			swiming = Surface.match(ground.dna.surface, Surface.Water | Surface.SeaWater);
			surface = ground.dna.surface;
		} else {
			// Speed is only recomputed from terrain here; on a ground entity the previous speed
			// stays.
			TerrainDna node = C.context.terrain.getNodeAt(spatial.position.x, spatial.position.z);
			if (node != null) {
				if (dna.useTerrainHeight) {
					terrainHeight = node.height;
				}
				speed = calculateSpeed(dna, node);
				swiming = Surface.match(node.surface, Surface.Water | Surface.SeaWater);
				surface = (int) node.surface;
				terrainIsModifiable = node.modifiable;
			}
		}
	}

	/**
	 * Terrain speed replaces dna.speed when a node is given. Zero energy and firing each halve it,
	 * and shooter weight cuts up to 20%. Example: 10 with no energy gives 5, firing gives 2.5, and
	 * weight 15 takes off 0.5 × 0.2 = 10%, leaving 2.25.
	 */
	private float calculateSpeed(Dna dna, TerrainDna node) {
		float newSpeed;
		if (dna.speed == 0) {
			newSpeed = 0;
		} else {
			newSpeed = dna.speed;
			if (node != null) {
				newSpeed = C.context.terrain.getSpeed(dna, node);
			}
			if (state.energy <= 0) {
				newSpeed *= 0.5f;
			}
			if (firingTimer > 0) {
				newSpeed *= 0.5f;
			}
			if (shooterWeaponWeight > 0) {
				// The weight penalty is capped at 30, so 60 or more always takes off exactly 20%.
				newSpeed = newSpeed * (1 - Math.min(1, (shooterWeaponWeight / 30)) * 0.2f);
			}
			// A mobile dna never ends with a speed at or below 0, which keeps the dst / speed
			// divisions finite.
			if (newSpeed <= 0) {
				newSpeed = 1;
			}
		}
		return newSpeed;
	}

	/**
	 * Per-frame driver; the request handlers run first, in order, so state and body changes take
	 * effect before movement, rotation and controller updates in the same frame.
	 */
	public void update(float dt) {
		if (requestInitialize) {
			onInitialize();
		}
		if (requestDeath) {
			onDeath();
		}
		if (requestStateChange) {
			onStateChanged();
		}
		if (requestBodyUpdate) {
			onBodyUpdate();
		}
		if (requestContainerStateChange) {
			// Each flag is cleared before its handler runs, so a handler that sets it again queues
			// one more run for the next frame.
			requestContainerStateChange = false;
			onContainerStateChanged();
		}
		if (requestStashStateChange) {
			requestStashStateChange = false;
			onStashStateChanged();
		}
		if (requestRefreshLabel) {
			onLabelChanged();
			requestRefreshLabel = false;
		}
		useEnvironmentLights = true;
		// A teleport jumps both the stored server position and the visible one, and moves the
		// body, with no interpolation.
		if (teleport != null) {
			state.x = teleport.x;
			state.y = teleport.y;
			spatial.position.x = teleport.x;
			spatial.position.z = teleport.y;
			if (body != null) {
				body.setTransform(spatial.position.x, spatial.position.z, state.rotation);
			}
			requestUpdateModelMatrix = true;
			if (Log.verbose) {
				Log.v(this + " teleported to " + spatial.position);
			}
			teleport = null;
		}
		if (panicTimer > 0) {
			panicTimer -= dt;
		}
		// Fades in over 0.25 seconds (dt × 4); bit 0x10 in onStateChanged skips it by setting
		// fadeIn to 1.
		if (fadeIn < 1) {
			fadeIn += dt * 4;
			if (fadeIn > 1)
				fadeIn = 1;
			color.a = fadeIn;
		}
		if (dna.vanish > 0) {
			// Sinks the entity by its height as vanishTimer runs down; for example boundsY 2,
			// vanish 4 and 1 second left gives an offset of 2 × 0.75 = 1.5.
			float offsetY = dna.boundsY * (1 - vanishTimer / (float) dna.vanish);
			spatial.position.y = terrainHeight - offsetY;
			spatial.updateModelMatrixOnly();
			vanishTimer -= dt;
		}
		if (talkTimer > 0) {
			talkTimer -= dt;
			if (talkTimer <= 0) {
				label.setChat(null);
			}
		}
		// Entities with Throw run the movement code even at speed 0, so thrown objects still fly.
		if (speed > 0 || ActionType.match(dna.actions, ActionType.Throw)) {
			if (handleMovement(dt)) {
				requestUpdateModelMatrix = true;
			}
			if (movingTimer > 0) {
				requestUpdateModelMatrix = true;
				movingTimer -= dt;
			}
		}
		// Each frame blends the current rotation toward nextRotation by the elapsed fraction; at
		// fraction 1 it lands exactly on the target. A zero duration sets it at once.
		if (currentRotationTime < nextRotationTime) {
			currentRotationTime += dt;
			if (currentRotationTime > nextRotationTime) {
				currentRotationTime = nextRotationTime;
			}
			if (nextRotationTime > 0) {
				spatial.rotation.slerp(nextRotation, currentRotationTime / nextRotationTime);
			} else {
				spatial.rotation.set(nextRotation);
			}
			requestUpdateModelMatrix = true;
		}
		// With proximityFactor at 0 or below, reactions, controller, effects and labels are
		// skipped, and the matrix rebuild is kept pending until the entity counts again.
		if (proximityFactor > 0) {
			if (requestUpdateModelMatrix) {
				requestUpdateModelMatrix = false;
				spatial.updateModelMatrix();
			}
			if (nextReaction > 0) {
				controller.react(nextReaction);
				nextReaction = 0;
			}
			if (attacking) {
				lookAt(attackingTarget);
			} else {
				attackingTarget = null;
			}
			controller.update(dt);
			if (explode) {
				explode = false;
				Assets.effects.explosion.alloc().execute(spatial);
			}
			// Game credit pickups are collected automatically once, when the player comes within 2
			// units; collected stops the message being sent again.
			if ((dna.flags & DnaFlagType.GameCredit) == DnaFlagType.GameCredit) {
				if (!collected && (C.context != null && C.context.player != null)) {
					if (C.context.player.spatial.position.dst2(spatial.position) <= AUTO_COLLECT_DIST) {
						collected = true;
						C.session.send((byte) 15, new Act(state.id, state.creatorId, Act.Collect));
						AnalyticsManager.event("GP.Earn", 100, "currencyType", CreditEnums.CurrencyType.GameCurrency, "amount", state.xp, "action", "collect", "target", dna.name);
					}
				}
			}
			updateLabel(dt);
		} else {
			requestUpdateModelMatrix = true;
		}
		// Markers are always drawn half transparent and give no light.
		if (state.isMarker()) {
			color.a = 0.5f;
		} else if (dna.light != null) {
			if (C.game.renderer.inVisibilityRange(this, dna.light.range)) {
				C.context.environment.lights.add(spatial.position.x, spatial.position.z, dna.light.range * color.a, dna.light.r, dna.light.g, dna.light.b);
			}
		}
		if (modifierRateTimer > 0) {
			modifierRateTimer -= dt;
		}
		if (firingTimer > 0) {
			firingTimer -= dt;
		}
	}

	/**
	 * Creates the name label on first use; most callers go through this so a label exists only
	 * when needed.
	 */
	private LabelHud label() {
		if (label == null) {
			label = new LabelHud(25, Assets.font.light);
			label.height.set(25);
		}
		return label;
	}

	/**
	 * Defers the rebuild to the next update(), and only for entities that already show a label.
	 */
	public void refreshLabel() {
		if (label != null) {
			requestRefreshLabel = true;
		}
	}

	/**
	 * Places the label and talk icon above the projected screen position. The vertical offset is
	 * scaleReference × 100 / cameraDistanceToTarget, so it grows as the camera moves closer.
	 */
	private void updateLabel(float dt) {
		if (label != null && label.enabled) {
			tempV3.set(spatial.position);
			C.game.renderer.camera.project(tempV3);
			label.offsetY = tempV3.y + C.resolution.scaleReference * 100f / C.game.renderer.cameraDistanceToTarget;
			label.offsetX = tempV3.x - label.getActualWidth() / 2f;
			C.game.addLabel(label);
			if (this == C.context.player) {
				if (C.audio.recording) {
					if (!label.recordingIcon.visible) {
						label.recordingIcon.visible = true;
						label.recordingIcon.opacity = 1;
						label.layout();
					}
				} else {
					// Once recording stops, the icon fades out over 1 second before it is hidden
					// and the label laid out again.
					if (label.recordingIcon.opacity > 0) {
						label.recordingIcon.opacity -= dt;
						if (label.recordingIcon.opacity <= 0) {
							label.recordingIcon.visible = false;
							label.layout();
						}
					}
				}
			}
		}
		if (talkIcon != null) {
			tempV3.set(spatial.position);
			C.game.renderer.camera.project(tempV3);
			talkIcon.x.value = tempV3.x * C.resolution.invScale;
			talkIcon.y.value = tempV3.y * C.resolution.invScale;
			talkIcon.offsetY = C.resolution.scaleReference * 100f / C.game.renderer.cameraDistanceToTarget;
			talkIcon.offsetX = -25 * C.resolution.scale;
			C.game.addLabel(talkIcon);
		}
	}

	/**
	 * Creates the physics body once: a circle for the player, a solid polygon for dense dna, a
	 * sensor polygon for dna with a surface. Non-player entities then re-read terrain and sit at
	 * its height.
	 */
	protected void onBodyUpdate() {
		requestBodyUpdate = false;
		if (C.context.player == this) {
			if (body == null) {
				createCircleShape(C.context.world);
			}
		} else {
			if (dna.density >= 100) {
				if (body == null) {
					createPolygonShape(C.context.world, false, state.rotation);
				}
			} else if (dna.surface != 0 && body == null) {
				createPolygonShape(C.context.world, true, state.rotation);
			}
			if (fixture != null) {
				// Bodies of density under 100 and markers are sensors and do not block movement.
				fixture.setSensor(dna.density < 100 || state.isMarker());
			}
			onPositionChanged();
			spatial.position.y = nextPosition.y = terrainHeight;
			spatial.updateModelMatrix();
		}
	}

	/**
	 * Starts a new interpolation from the current position. A destTime at or below 0 is ignored,
	 * so handleMovement never divides by a zero step time.
	 */
	private void setNextStep(float destX, float destY, float destTime) {
		if (destTime > 0) {
			startPosition.set(spatial.position);
			// An immobile dna with Throw is a projectile, so it travels at THROW_HEIGHT instead of
			// ground height.
			if (dna.speed == 0 && ActionType.match(dna.actions, ActionType.Throw)) {
				nextPosition.set(destX, THROW_HEIGHT, destY);
			} else {
				nextPosition.set(destX, terrainHeight, destY);
			}
			nextPositionTime = destTime;
			currentPositionTime = 0;
			// Swapped (dz, dx) as in lookAt; dividing by the time does not change the angle.
			dir.set((nextPosition.z - spatial.position.z) / nextPositionTime, (nextPosition.x - spatial.position.x) / nextPositionTime);
			if (dir.len2() > 0) {
				nextRotation.setFromAxis(0, 1, 0, dir.angle());
			}
			nextRotationTime = 0.25f;
			currentRotationTime = 0;
		}
	}

	/**
	 * Advances the current step and returns whether the model matrix needs a rebuild. The player
	 * is pushed by impulses on its body at 80% of speed; other entities are placed by lerp. The
	 * physics body position then becomes the visible position.
	 */
	private boolean handleMovement(float dt) {
		boolean updateModelMatrix = false;
		if (currentPositionTime < nextPositionTime) {
			currentPositionTime += dt;
			if (currentPositionTime > nextPositionTime) {
				currentPositionTime = nextPositionTime;
			}
			if (this == C.context.player) {
				// The player stops pushing once within 1 unit (squared distance 1) of the goal and
				// ends the step.
				if (nextPosition.dst2(spatial.position) > 1) {
					dir.set(nextPosition.x - spatial.position.x, nextPosition.z - spatial.position.z);
					dir.nor();
					float velX = dir.x * speed * 0.8f * dt;
					float velY = dir.y * speed * 0.8f * dt;
					body.applyLinearImpulse(velX, velY, spatial.position.x, spatial.position.z, true);
				} else {
					currentPositionTime = nextPositionTime;
				}
				movingTimer = 0.35f;
			} else {
				// Lerping from startPosition each frame, not from the last position, keeps the
				// path exact however dt varies.
				spatial.position.set(startPosition);
				spatial.position.lerp(nextPosition, currentPositionTime / nextPositionTime);
				updateModelMatrix = true;
				movingTimer = 0.2f;
			}
		}
		// movingTimer keeps this running 0.35 or 0.2 seconds after a step ends, so the body can
		// settle and its final position is copied.
		if (movingTimer > 0) {
			if (body != null) {
				Vector2 pos = body.getPosition();
				if (this == C.context.player) {
					boolean limit = false;
					// The player's body is held inside the terrain, from 0 to size − 1 on both
					// axes.
					if (pos.x < 0) {
						pos.x = 0;
						limit = true;
					} else if (pos.x > C.context.terrain.size - 1) {
						pos.x = C.context.terrain.size - 1;
						limit = true;
					}
					if (pos.y < 0) {
						pos.y = 0;
						limit = true;
					} else if (pos.y >= C.context.terrain.size - 1) {
						pos.y = C.context.terrain.size - 1;
						limit = true;
					}
					// Squared distance to the server position; past the limit the body is stopped,
					// and after 5 seconds it is moved back to the server position.
					float dstFromServer = pos.dst2(state.x, state.y);
					if (dstFromServer > C.context.maxDistanceFromServer) {
						Environment.distantFromServerCount++;
						distantFromServerTimer += dt;
						body.setLinearVelocity(0, 0);
						if (distantFromServerTimer > MAX_SECONDS_DISTANT_FROM_SERVER) {
							distantFromServerTimer = 0;
							pos.x = state.x;
							pos.y = state.y;
							body.setTransform(spatial.position.x, spatial.position.z, state.rotation);
							limit = true;
						}
					} else {
						distantFromServerTimer = 0;
					}
					if (limit) {
						// A clamp or snap moves the body to pos with angle 0.
						body.setTransform(pos, 0);
					}
				}
				if (spatial.position.x == pos.x && spatial.position.z == pos.y) {
					updateModelMatrix = false;
				} else {
					updateModelMatrix = true;
				}
				spatial.position.x = pos.x;
				spatial.position.z = pos.y;
			}
			dir.set((nextPosition.z - spatial.position.z), (nextPosition.x - spatial.position.x));
			if (dir.len2() > 0.5f) {
				nextRotation.setFromAxis(0, 1, 0, dir.angle());
				currentRotationTime = dt;
				nextRotationTime = 0.1f;
			}
			// Terrain is only looked up again when the integer cell changes; for example x 3.9 to
			// 4.1.
			int newGridX = (int) spatial.position.x;
			int newGridY = (int) spatial.position.z;
			if (newGridX != lastGridX || newGridY != lastGridY) {
				lastGridX = newGridX;
				lastGridY = newGridY;
				onPositionChanged();
			}
			if (dna.speed == 0 && ActionType.match(dna.actions, ActionType.Throw)) {
				spatial.position.y = THROW_HEIGHT;
			} else {
				spatial.position.y = terrainHeight;
			}
		}
		return updateModelMatrix;
	}

	@Override
	public String toString() {
		return dna.name + "[" + id + "] " + getDisplayName() + " clanId=" + state.clanId + " " + state.quality + " " + spatial.position;
	}

	public void talk(byte channel, String message) {
		if (label != null) {
			talkTimer = 10;
			label.setChat(message);
		}
	}

	/**
	 * Square range, not circular: each axis is tested apart, so (range, range) corners are inside.
	 */
	public boolean inRange(float x, float y, float range) {
		return inRange(x, y, range, range);
	}

	public boolean inRange(Spatial otherSpatial, float range) {
		return inRange(otherSpatial.position.x, otherSpatial.position.z, range, range);
	}

	/**
	 * Touching test using the sum of both bounds per axis.
	 */
	public boolean inRange(Spatial otherSpatial) {
		return inRange(otherSpatial.position.x, otherSpatial.position.z, spatial.bounds.x + otherSpatial.bounds.x, spatial.bounds.z + otherSpatial.bounds.z);
	}

	public boolean inRange(float x, float y, float rangeX, float rangeY) {
		final float dx = Math.abs(spatial.position.x - x);
		final float dy = Math.abs(spatial.position.z - y);
		return dx <= rangeX && dy <= rangeY;
	}

	/**
	 * Admins and vulnerable targets are always allowed. In PvE, players cannot be modified.
	 * Targets with clanId −1 or −2 depend on terrain or dna modifiability; all others are allowed.
	 */
	public boolean canModify(LocalEntity target) {
		boolean result = true;
		if (state.entityType != EntityType.Admin) {
			if (!target.state.isVulnerable()) {
				if (C.context.channelState.isPvE() && EntityType.isPlayer(target.state.entityType)) {
					result = false;
				} else if (target.state.clanId == -2 || target.state.clanId == -1) {
					result = target.terrainIsModifiable || target.dna.modifiable;
				}
			}
		}
		return result;
	}

	/**
	 * Security 2 needs the viewer in a clan (id > 0), and the target either clanless or in the
	 * same clan. Security 1 needs the target to have no creator (0) or to be created by this
	 * entity.
	 */
	public boolean canAccess( LocalEntity target ){
		boolean result = true;
		if( target.dna.security == 2 ){
			if( state.clanId <= 0 || (target.state.clanId > 0 && target.state.clanId != state.clanId)){
				result = false;
			}
		} else if (target.dna.security == 1 ) {
			result = target.state.creatorId == 0 || target.state.creatorId == state.id ;
		}
		return result;
	}

	public boolean isModerator() {
		return (state.entityType == EntityType.Moderator || state.entityType == EntityType.Admin);
	}

	public boolean isPlayerZombie() {
		return Group.hasGroup(dna.group, Group.PlayerZombie);
	}

	protected void onDeath() {
		requestDeath = false;
	}

	/**
	 * Read-and-clear: returns true once for each onHit.
	 */
	public boolean isHitEffectPending() {
		final boolean wasHit = hit;
		hit = false;
		return wasHit;
	}

	public boolean isEnemy() {
		return Group.hasGroup(dna.group, Group.Enemy) || Group.hasGroup(dna.group, Group.Zombie);
	}

	/**
	 * Fills the cached name on first use, applies a quality variant when quality is not 1, and
	 * puts the clan tag before owned non-player entities.
	 */
	public String getDisplayName() {
		String result = name;
		if (result == null) {
			result = name = Translate.translate(dna);
		}
		if (state.quality != 1f) {
			result = QualityUtils.getName(dna, result, state.name, state.quality);
		}
		if (!EntityType.isPlayer(state.entityType)) {
			if (dna.ownership != OwnershipType.None) {
				if (clan != null) {
					result = clan.getTag() + " " + result;
				}
			}
		}
		return result;
	}

	public boolean isPlayer() {
		return EntityType.isPlayer(state.entityType);
	}

	public boolean isVanishing() {
		return (vanishTimer > 0);
	}

	/**
	 * A requiredLevel of 0 or less means no level is needed.
	 */
	public boolean hasRequiredLevel(Dna itemDna) {
		return itemDna.requiredLevel <= 0 || LevelUtils.level(state.xp) >= itemDna.requiredLevel;
	}
	
	/**
	 * Both branches rebuild the body so the sensor flag follows the marker state.
	 */
	public void onMarkerModeChanged() {
		if (state.isMarker()) {
			color.a = 0.5f;
			onBodyUpdate();
		} else {
			color.a = 1f;
			onBodyUpdate();
		}
	}

	/**
	 * Manhattan distance measured from the server position, not the drawn one; for example (0,0)
	 * to (3,4) gives 7.
	 */
	public float dst( float x, float y) {
		float dx = Math.abs(state.x - x);
		float dy = Math.abs(state.y - y);
		return dx + dy;
	}

}
