/*
 * Holds the client-side state of one game session: the loaded terrain, a Box2D world, the live
 * entity list, the current selection with the ground actions that match it, a pending
 * move-to-target request and an in-progress drag. Whenever selection, player, link or transfer
 * state changes, a System.currentTimeMillis timestamp is stamped, so callers can poll the getters
 * and refresh only when a value is newer than the one they last saw. Choosing a selection
 * recomputes its matching actions against the player, and removing the selected entity triggers a
 * reselection. The constructor throws if the map cannot be loaded.
 */
package fabrica.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;
import fabrica.api.action.Transfer;
import fabrica.api.dna.Dna;
import fabrica.api.session.PlayerInfo;
import fabrica.api.type.ActionType;
import fabrica.api.world.ChannelState;
import fabrica.assets.MapAssets;
import fabrica.game.action.ActivateWaveAction;
import fabrica.game.action.ApplyAction;
import fabrica.game.action.ConsumeAction;
import fabrica.game.action.CraftAction;
import fabrica.game.action.DescribeItemAction;
import fabrica.game.action.EdgeTravelAction;
import fabrica.game.action.EquipAction;
import fabrica.game.action.FixAreaAction;
import fabrica.game.action.GoToAction;
import fabrica.game.action.GroundAction;
import fabrica.game.action.HoldAction;
import fabrica.game.action.InfoAction;
import fabrica.game.action.LinkAction;
import fabrica.game.action.MarkerAcceptAction;
import fabrica.game.action.MarkerCancelAction;
import fabrica.game.action.MorphAction;
import fabrica.game.action.OpenAction;
import fabrica.game.action.PackAction;
import fabrica.game.action.RemoveAction;
import fabrica.game.action.RotateAction;
import fabrica.game.action.SwitchAction;
import fabrica.game.action.TalkAction;
import fabrica.game.action.TeleportAction;
import fabrica.game.action.TradeAction;
import fabrica.game.action.TravelAction;
import fabrica.game.particle.Particles;
import fabrica.objective.ObjectiveHelperEvent;
import fabrica.objective.ObjectiveHelperEventType;
import fabrica.utils.Log;
import fabrica.utils.dao.Dao;
import fabrica.utils.dao.FileDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GameContext implements Disposable {
	public final static float MAX_DISTANCE = 100f;

	public LocalEntity player;
	public final ArrayList<PlayerInfo> onlinePlayers = new ArrayList<PlayerInfo>();
	public boolean onlinePlayersChanged;

	private MapAssets mapAssets;
	public Array<LocalEntity> groundEntities = new Array<LocalEntity>(LocalEntity.class);

	private final ArrayList<LocalEntity> selectionList = new ArrayList<LocalEntity>();
	private LocalEntity selected;
	private boolean lastSelectedIsEnemy;
	/**
	 * Set by onPackFromGround and consumed once by the next reselect, which clears it.
	 */
	private boolean packedFromGround;
	private Dna linkedDna;

	/**
	 * Entity the player is moving toward, with the range that counts as arrived and the action to
	 * run on arrival; null when nothing is pending.
	 */
	private LocalEntity reaching;
	private float reachingRange;
	private Runnable reachAction;

	/**
	 * Entity being dragged and where it started, kept so a cancelled drag can put it back.
	 */
	private LocalEntity lastDragEntity;
	private Vector3 lastDragInitialPos;

	/**
	 * Each stamp holds the wall-clock millis of the last change to its part of the state; 0 means
	 * it has not changed since construction.
	 */
	private long playerLastModified;
	private long playerContentLastModified;
	private long playerItemLastModified;
	private long selectedLastModified;
	private long selectionListLastModified;
	private long selectedContentLastModified;
	private long linkedLastModified;
	private long transferLastModified;
	private long selectedActionsLastModified;

	/**
	 * The getter returns this same list, so holders of it see it cleared and refilled on each
	 * setSelectedActions.
	 */
	private final ArrayList<GroundAction> selectedActions = new ArrayList<GroundAction>();
	private ArrayList<GroundAction> availableActions;
	private ArrayList<GroundAction> availableMarkerActions;

	public final Environment environment;
	public final Particles particles;
	public final DraggingBody draggingBody;
	public final RechargingSlots rechargingSlots;

	public float maxDistanceFromServer = 3;

	public final ChannelState channelState = new ChannelState();

	public final World world;

	/**
	 * The ignored names are the keys of a per-user preferences store; their values are not read
	 * back.
	 */
	private final Preferences ignoreListPreferences;
	public final Set<String> ignoreList;

	public final LocalTerrain terrain;
	private final LocalEntityManager entityManager;

	public final Array<LocalEntity> entityList;

	public GameContext(String username, ChannelState mapState) {
		channelState.copyFrom(mapState);

		environment = new Environment();
		particles = new Particles();

		entityManager = new LocalEntityManager(this);
		entityList = new Array<LocalEntity>(LocalEntity.class);
		// Zero gravity, with sleeping bodies allowed.
		world = new World(Vector2.Zero, true);
		draggingBody = new DraggingBody();
		rechargingSlots = new RechargingSlots();

		ignoreListPreferences = C.getPreferences(username + ".ignore");
		// A working copy of the stored keys; edits reach disk only through saveIgnoreList.
		ignoreList = new HashSet<String>(ignoreListPreferences.get().keySet());

		try {
			// The map comes from "Maps/<mapName>.dat", and any failure is rethrown as
			// IllegalStateException so no context exists without terrain.
			final String mapFile = "Maps/" + mapState.mapName + ".dat";
			if (Log.verbose) Log.v("Map loading: " + mapFile);
			final Dao<LocalTerrain> dao = new FileDao<LocalTerrain>(C.internal(mapFile));
			terrain = new LocalTerrain();
			dao.load(terrain);
			if (Log.verbose) Log.v("Map loaded: size is " + terrain.size);
		} catch (Exception e) {
			Log.e("Unable to load map", e);
			throw new IllegalStateException("Unable to load map", e);
		}

		initAvailableActions();
	}

	/**
	 * List order is priority order: setSelectedActions keeps it and fastAction runs the first
	 * match, so if both OpenAction and InfoAction match, Open is the fast action.
	 */
	public void initAvailableActions() {
		availableActions = new ArrayList<GroundAction>();

		availableActions.add(new SwitchAction());
		availableActions.add(new OpenAction());
		availableActions.add(new CraftAction());
		availableActions.add(new MorphAction());
		availableActions.add(new TravelAction());
		availableActions.add(new EdgeTravelAction());
		availableActions.add(new TeleportAction());
		availableActions.add(new ApplyAction());
		availableActions.add(new TalkAction());
		availableActions.add(new TradeAction());
		availableActions.add(new PackAction());
		availableActions.add(new EquipAction());
		availableActions.add(new ConsumeAction());
		availableActions.add(new LinkAction());
		availableActions.add(new HoldAction());
		availableActions.add(new RotateAction());
		availableActions.add(new InfoAction());
		availableActions.add(new ActivateWaveAction());
		availableActions.add(new FixAreaAction());
		availableActions.add(new GoToAction());
		availableActions.add(new RemoveAction());
		availableActions.add(new DescribeItemAction());

		// Used instead of the main list whenever the selected entity's state is a marker.
		availableMarkerActions = new ArrayList<GroundAction>();
		availableMarkerActions.add(new MarkerAcceptAction());
		availableMarkerActions.add(new MarkerCancelAction());
	}

	/**
	 * Created on first use from "Maps/<mapName>.jpg" and released in dispose.
	 */
	public MapAssets getMapAssets() {
		if (mapAssets == null) {
			mapAssets = new MapAssets("Maps/" + channelState.mapName + ".jpg");
		}
		return mapAssets;
	}

	public LocalEntity getEntity(Long targetId) {
		return entityManager.getEntity(targetId);
	}

	public void updatedQueuedEntities() {
		entityManager.sync();
	}

	public void addEntity(LocalEntity entity) {
		entityManager.addEntity(entity);
	}

	/**
	 * Compares against player.id, so setPlayer must have been called first; the player entity
	 * itself is never removed here.
	 */
	public void removeEntity(long id) {
		if (id == player.id) {
			Log.e("GameContext.removeEntity: tried to remove the player");
		} else {
			entityManager.removeEntity(id);
		}
	}

	/**
	 * Callbacks that keep entityList and the selection in step with entity changes.
	 */
	protected void onAddEntity(LocalEntity entity) {
		entityList.add(entity);
	}

	protected void onRemoveEntity(LocalEntity entity) {
		entityList.removeValue(entity, true);
		// Removal also takes the entity out of the selection list, and reselects if it was the
		// selected one.
		entity.dispose(world);
		if (selectionList.contains(entity)) {
			selectionList.remove(entity);
			selectionListLastModified = System.currentTimeMillis();
		}
		if (entity == selected) {
			reselect();
		}
	}

	/**
	 * After a pack from the ground, the first entry of the current list is preferred, and
	 * selectNearPlayer refreshes the list only if it is empty. Otherwise the list is refreshed and
	 * the nearest enemy is taken; if the last selection was not an enemy and no enemy is found,
	 * the first list entry is used instead. The result may be null.
	 */
	private void reselect() {
		LocalEntity entity = null;
		if (packedFromGround) {
			packedFromGround = false;
			if (selectionList.size() > 0) {
				entity = selectionList.get(0);
			} else {
				C.game.selectNearPlayer();
				if (selectionList.size() > 0) {
					entity = selectionList.get(0);
				}
			}
		} else {
			C.game.selectNearPlayer();
			if (lastSelectedIsEnemy) {
				entity = C.game.findNearestEnemy();
			} else {
				entity = C.game.findNearestEnemy();
				if (entity == null && selectionList.size() > 0) {
					entity = selectionList.get(0);
				}
			}
		}
		setSelected(entity);
	}

	@Override
	public void dispose() {
		// The ignore list is not saved here, so call saveIgnoreList before disposing if changes
		// must persist.
		entityManager.dispose();

		if (mapAssets != null) {
			mapAssets.dispose();
			mapAssets = null;
		}

		world.dispose();

		if (Log.verbose) {
			Log.v("Game context disposed");
		}
	}

	public void saveIgnoreList() {
		// Clearing first means names removed from the set also disappear from storage.
		ignoreListPreferences.clear();
		for (String ignored : ignoreList) {
			ignoreListPreferences.putBoolean(ignored, true);
		}
		ignoreListPreferences.flush();
	}

	/**
	 * Returns the first ground entity, in array order and other than src, whose box around (x, y)
	 * fits. The half-extents are the entity bounds plus the range, halved; for example boundsX 2
	 * and rangeX 1 give a half-width of 1.5.
	 */
	public LocalEntity findGroundEntityAt(LocalEntity src, float x, float y, float rangeX, float rangeY) {
		LocalEntity entity;
		for (int i = 0; i < groundEntities.size; i++) {
			entity = groundEntities.items[i];
			if (entity != src && entity.inRange(x, y, (entity.dna.boundsX + rangeX) / 2, (entity.dna.boundsZ + rangeY) / 2)) {
				return entity;
			}
		}
		return null;
	}

	/**
	 * The quest event fires even for null. lastSelectedIsEnemy keeps its previous value when the
	 * selection is cleared, and reselect relies on that value.
	 */
	public void setSelected(LocalEntity entity) {
		C.quests.event(new ObjectiveHelperEvent(ObjectiveHelperEventType.Select, entity));
		this.selected = entity;
		selectedLastModified = System.currentTimeMillis();
		setSelectedActions();
		if (selected != null) {
			lastSelectedIsEnemy = selected.isEnemy();
		}
	}

	public void setSelectedDnaChanged() {
		if (selected != null) {
			// An order of 1000 or more, or a positive vanish value, moves the selection away
			// first; the event and the action refresh then apply to whatever is selected
			// afterwards, possibly null.
			if (selected.dna.order >= 1000 || selected.dna.vanish > 0) {
				reselect();
			}
			C.quests.event(new ObjectiveHelperEvent(ObjectiveHelperEventType.Select, selected));
			setSelectedActions();
			selectedLastModified = System.currentTimeMillis();
			selectionListLastModified = System.currentTimeMillis();
		}
	}

	/**
	 * Copies the given entries, so later changes to the caller's list are not seen.
	 */
	public void setSelectionList(ArrayList<LocalEntity> entities) {
		selectionList.clear();
		selectionList.addAll(entities);
		selectionListLastModified = System.currentTimeMillis();
	}

	public ArrayList<LocalEntity> getSelectionList() {
		return selectionList;
	}

	public long getSelectionListLastModified() {
		return selectionListLastModified;
	}

	public long getSelectedLastModified() {
		return selectedLastModified;
	}

	public LocalEntity getSelected() {
		return selected;
	}

	/**
	 * The list is cleared before the quest system is told actions are about to change, then
	 * refilled in priority order with each action whose match accepts the player and the
	 * selection.
	 */
	public void setSelectedActions() {
		selectedActions.clear();
		C.quests.onBeforeActionsChanged();

		if (selected != null) {
			if (selected.state.isMarker()) {
				for (GroundAction action : availableMarkerActions) {
					if (action.match(player, selected, false)) {
						selectedActions.add(action);
					}
				}
			} else {
				for (GroundAction action : availableActions) {
					if (action.match(player, selected, false)) {
						selectedActions.add(action);
					}
				}
			}
		}

		selectedActionsLastModified = System.currentTimeMillis();
	}

	public long getSelectedActionsLastModified() {
		return selectedActionsLastModified;
	}

	public ArrayList<GroundAction> getSelectedActions() {
		return selectedActions;
	}

	/**
	 * Stamps both player and player-content times, since a new player entity changes both.
	 */
	public void setPlayer(LocalEntity player) {
		this.player = player;
		setPlayerLastModified();
		setPlayerContentLastModified();
	}

	public void setPlayerLastModified() {
		this.playerLastModified = System.currentTimeMillis();
	}

	public void setPlayerContentLastModified() {
		this.playerContentLastModified = System.currentTimeMillis();
	}

	public void setPlayerItemLastModified() {
		this.playerItemLastModified = System.currentTimeMillis();
	}

	public long getPlayerItemLastModified() {
		return playerItemLastModified;
	}

	public long getPlayerLastModified() {
		return playerLastModified;
	}

	public long getPlayerContentLastModified() {
		return playerContentLastModified;
	}

	public void setSelectedContentLastModified() {
		this.selectedContentLastModified = System.currentTimeMillis();
	}

	public long getSelectedContentLastModified() {
		return selectedContentLastModified;
	}

	/**
	 * Stamps the selection list as well, so list views refresh along with the selection.
	 */
	public void setSelectedLastModified() {
		this.selectedLastModified = System.currentTimeMillis();
		this.selectionListLastModified = System.currentTimeMillis();
	}

	/**
	 * Compared by identity, so the timestamp moves only when a different Dna object is set.
	 */
	public void setLinkedDna(Dna dna) {
		if (linkedDna != dna) {
			this.linkedDna = dna;
			linkedLastModified = System.currentTimeMillis();
		}
	}

	public Dna getLinkedDna() {
		return linkedDna;
	}

	public long getLinkedLastModified() {
		return linkedLastModified;
	}

	/**
	 * A null target posts any action to run on the next frame and clears the pending reach.
	 * Otherwise the target is stored, and if the player is already within range the arrival logic
	 * runs at once.
	 */
	public void reach(LocalEntity target, float range, Runnable onReachAction) {
		if (target == null) {
			if (onReachAction != null) {
				Gdx.app.postRunnable(onReachAction);
			}
			this.reaching = null;
			this.reachingRange = range;
			this.reachAction = null;
		} else {
			this.reaching = target;
			this.reachingRange = range;
			this.reachAction = onReachAction;
			if (player.inRange(target.spatial, reachingRange)) {
				onReachTarget();
			}
		}
	}

	public void onReachTarget() {
		if (reaching != null) {
			// A moving enemy, meaning isEnemy with speed above 0, stays the reach target so the
			// player keeps pursuing it. Anything else, such as an enemy with speed 0, clears it.
			if (!reaching.isEnemy() || !(reaching.dna.speed > 0)) {
				this.reaching = null;
			}
			if (reachAction != null) {
				// The arrival action runs only once, even when the reach target is kept.
				Gdx.app.postRunnable(reachAction);
				reachAction = null;
			}
		}
	}

	public boolean isReaching() {
		return reaching != null;
	}

	public LocalEntity getReachingTarget() {
		return reaching;
	}

	public float getReachingRange() {
		return reachingRange;
	}

	/**
	 * Cancelling a reach also undoes any drag in progress.
	 */
	public void onCancelReach() {
		this.reaching = null;
		this.reachAction = null;
		onCancelLastDrag();
	}

	public void setTransferLastModified() {
		transferLastModified = System.currentTimeMillis();
	}

	public long getTransferLastModified() {
		return transferLastModified;
	}

	/**
	 * The body is deactivated and the entity drawn at half alpha until the drag completes or is
	 * cancelled. The request names the entity as both item and source, uses toId 0, and sends its
	 * x and z position as the target, with message code 14.
	 */
	public void onRequestDrag(LocalEntity entity, Vector3 initialPos) {
		if (entity != null) {
			lastDragInitialPos = initialPos;
			lastDragEntity = entity;
			if (lastDragEntity.body != null) {
				lastDragEntity.body.setActive(false);
			}
			lastDragEntity.color.a = 0.5f;
			Transfer transfer = new Transfer();
			transfer.action = Transfer.Drag;
			transfer.itemId = entity.id;
			transfer.fromId = entity.id;
			transfer.toId = 0L;
			transfer.toX = entity.spatial.position.x;
			transfer.toY = entity.spatial.position.z;
			C.session.send((byte) 14, transfer);
		}
	}

	/**
	 * Restores the saved start position and rebuilds the model matrix so the entity is drawn back
	 * where it began.
	 */
	public void onCancelLastDrag() {
		if (lastDragEntity != null) {
			if (lastDragEntity.body != null) {
				lastDragEntity.body.setActive(true);
			}
			lastDragEntity.color.a = 1f;
			lastDragEntity.spatial.position.set(lastDragInitialPos);
			lastDragEntity.spatial.updateModelMatrix();
			lastDragEntity = null;
			lastDragInitialPos = null;
		}
	}

	/**
	 * Unlike cancel, this keeps the entity's current position.
	 */
	public void onCompletedDrag() {
		if (lastDragEntity != null) {
			if (lastDragEntity.body != null) {
				lastDragEntity.body.setActive(true);
			}
			lastDragEntity.color.a = 1f;
			lastDragEntity = null;
			lastDragInitialPos = null;
		}
	}

	public boolean isDraggingComplete() {
		return lastDragEntity == null;
	}

	/**
	 * Only raises the flag for the next reselect.
	 */
	public void onPackFromGround(LocalEntity target) {
		packedFromGround = true;
	}

	/**
	 * Runs the highest-priority matching action. If none match and the target's actions do not
	 * include Drag, it falls back to the right-hand combat action, then the left-hand one,
	 * whichever is available first.
	 */
	public void fastAction() {
		LocalEntity target = getSelected();
		if (target == null) {
			return;
		}

		final ArrayList<GroundAction> groundActions = getSelectedActions();
		if (groundActions.size() > 0) {
			final GroundAction action = groundActions.get(0);
			action.executeNow(player, target);
		} else if (!ActionType.match(target.dna.actions, ActionType.Drag)) {
			if (C.gameHud.getCombatActionsHud().getRightHandButton().isAvailable()) {
				C.gameHud.getCombatActionsHud().getRightHandButton().getAction().executeNow(player, target);
			} else if (C.gameHud.getCombatActionsHud().getLeftHandButton().isAvailable()) {
				C.gameHud.getCombatActionsHud().getLeftHandButton().getAction().executeNow(player, target);
			}
		}
	}

}
