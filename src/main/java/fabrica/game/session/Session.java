/*
 * Runs one connected player's server-side session: it loads or creates the saved player state,
 * places the player's entity into a channel's world, and each tick pushes that world's changes to
 * the client over the connection. `init` and `onTravelRequest` go through `joinChannel`, which
 * ends in `sendInitialState`. That call is where `initializing` is cleared and regular syncing
 * starts. `sync` is the per-tick driver. It counts down cooldowns and timers, handles at most one
 * pending travel or teleport request, refreshes the set of visible entities through
 * `queryVisible`, and sends entity, container, credit, map-mark, time and world-state updates
 * whose stamps changed since `lastSynchronized`. The state is saved on a timer, on stop and before
 * reloads. `deactivatePlayer` detaches the entity so that other sessions drop it from their views.
 */
package fabrica.game.session;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Base64Coder;

import fabrica.Api;
import fabrica.api.Failure;
import fabrica.api.Identifiable;
import fabrica.api.IdentifiableList;
import fabrica.api.action.Denial;
import fabrica.api.action.Reaction;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.AnalyticsEvent;
import fabrica.api.message.Chat;
import fabrica.api.message.ContainerState;
import fabrica.api.message.EntityState;
import fabrica.api.message.MapMark;
import fabrica.api.message.MapMarkList;
import fabrica.api.message.Notification;
import fabrica.api.quest.Quest;
import fabrica.api.quest.QuestState;
import fabrica.api.response.APIResponse;
import fabrica.api.session.InitialState;
import fabrica.api.type.ChatChannel;
import fabrica.api.type.EntityType;
import fabrica.api.type.EquipType;
import fabrica.api.type.ObjectiveTriggerType;
import fabrica.api.type.TemperatureType;
import fabrica.api.world.WorldState;
import fabrica.api.world.WorldTime;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.channel.Channel;
import fabrica.game.channel.ChannelDestination;
import fabrica.game.clan.ClanSessionData;
import fabrica.game.credit.CreditManager;
import fabrica.game.data.EntityData;
import fabrica.game.quest.QuestHandler;
import fabrica.game.world.Entity;
import fabrica.game.world.Inventory;
import fabrica.game.world.QuadTreeNode;
import fabrica.game.world.QuadTreeQueryResult;
import fabrica.game.world.World;
import fabrica.network.BaseSession;
import fabrica.network.Connection;
import fabrica.network.Message;
import fabrica.social.api.UserAPI;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.UserInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.LevelUtils;
import fabrica.utils.Log;
import fabrica.utils.RandomUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

public class Session extends BaseSession implements Comparable<Session> {

    /**
     * Tells `init` how the state was obtained. `Created` and `LoadedRemotely` make `joinChannel`
     * reposition the player. `Created` also makes the channel give the player starting items.
     */
    public enum PlayerStateLoadResult {
        Created,
        LoadedLocally,
        LoadedRemotely
    }

    /**
     * Reused for every reaction packet sent from `sync`, so that no new object is made per entity
     * per tick.
     */
    public Reaction reaction;
    /**
     * Base delay in seconds for trapped-player repositioning. `requestTrappedTeleport` multiplies
     * it by the request count, and `init` uses a twelfth of it (60 / 12 = 5 seconds).
     */
    private static final float TRAPPED_DELAY = 60f;
    /**
     * Last inventory state sent to the client. Its `sync` against the player's container reports
     * whether anything changed.
     */
    public final ContainerState inventoryState;
    /**
     * Same as the inventory mirror, but for the container in `viewing`. `stopViewing` zeroes its
     * flag and id.
     */
    public final ContainerState viewingContainerState;
    private PlayerState state;
    private Channel currentChannel;
    private String currentLocation;
    /**
     * Pending cross-channel travel, set by `requestTravel` and consumed on the next
     * non-initializing `sync` tick.
     */
    private ChannelDestination channelTravelRequest;
    /**
     * Pending in-channel teleport target. It is handled only on a tick with no pending channel
     * travel.
     */
    private Dna teleportDestination;
    public Entity player;
    public Entity viewing;
    public UserInfo user;
    /**
     * True from `setInitializing` until `sendInitialState` runs. While true, `sync` only counts
     * down the timeout and `saveSession` refuses to save.
     */
    public boolean initializing;
    public float attackCooldownTime;
    public float attackLeftCooldownTime;
    public float attackRightCooldownTime;
    public float healthCooldownTimer;
    public float energyCooldownTimer;
    private long lastMembersModified;
    private long lastWorldMarksModified = 0;
    /**
     * Seconds until `onTeleportReposition` moves the player to the channel's reposition point. A
     * value of zero or less means nothing is pending.
     */
    private float trappedTeleportTimer;
    private int trappedTeleportCount;
    /**
     * Freeze window in seconds after a teleport or login. While it is positive, `isTeleporting` is
     * true and `sync` refreshes the player's quadtree timestamp.
     */
    private float teleportTimer;
    private float initializingTimeout;
    /**
     * The world's `nanoTime` at the end of the last full sync. Reaction and credit stamps newer
     * than it are resent, and resetting it to 0 forces them all to resend.
     */
    private long lastSynchronized;
    /**
     * Accumulates `dt` until it passes `sessionSaveInterval`. `requestSave` pushes it past the
     * limit to force a save on the next tick.
     */
    private float saveStateTimer;
    /**
     * Marks gathered in one `updateMapMarks` pass. The list is cleared and refilled every pass.
     */
    final ArrayList<MapMark> changedMarks;
    public final QuestHandler questHandler;
    boolean spectator;

    /**
     * IDs dropped from view during one `sync` tick, sent as a single batch. Its `size` is reset at
     * the start of each tick instead of making a new list.
     */
    private final IdentifiableList removedEntities;
    /**
     * Entities this client currently knows about, keyed by world entity. A missing key means the
     * client has not been sent that entity yet.
     */
    private final Map<Entity, SessionEntity> visibleEntities;

    public World world;
    /**
     * Counts down to the next world-time packet. The 100 default delays the first one, while
     * `joinChannel` sets 0 so the time is sent on the first tick after a join.
     */
    public float worldTimeStateTimer = 100f;

    /**
     * Copy of the clan manager's modification id. The clan list is resent whenever the two differ.
     */
    private byte lastClanListModifiedId = 0;
    /**
     * Starting at the interval value makes the first `updateMapMarks` call with a positive `dt`
     * exceed 35 and send marks at once.
     */
    private float mapMarkRefreshTimer = REFRESH_MARK_INTERVAL;
    private static final float REFRESH_MARK_INTERVAL = 35.0f;
    /**
     * Set from outside and consumed by the next full `sync` tick, which fires one `Pack` quest
     * trigger for it and then clears it.
     */
    private Dna lastRewardedItem = null;

    public Dna getLastRewardedItem() {
        return lastRewardedItem;
    }

    public void setLastRewardedItem(Dna lastRewardedItem) {
        this.lastRewardedItem = lastRewardedItem;
    }

    /**
     * `setInitializing` starts the init timeout at once, so a client that never completes `init`
     * is stopped by `sync`.
     */
    public Session(Connection connection) {
        this.visibleEntities = new HashMap<Entity, SessionEntity>();
        this.questHandler = new QuestHandler();
        this.reaction = new Reaction();
        this.inventoryState = new ContainerState();
        this.viewingContainerState = new ContainerState();
        this.changedMarks = new ArrayList<MapMark>();
        this.removedEntities = new IdentifiableList();
        this.connection = connection;
        this.setInitializing();
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    public String getAddress() {
        // Relies on the connection reporting a socket address. `toString` calls this too.
        return connection.getSocketAddress().toString();
    }

    /**
     * Main per-tick update, driven by elapsed seconds in `dt`. Outside initialization it assumes
     * `player`, `state` and `world` are set. A tick that handles a travel or teleport request
     * skips all sending and saving for that tick.
     */
    public void sync(final float dt) {
        // Runs before the initializing check, so the player's quadtree node stays stamped as
        // visible even while loading.
        this.updateQuadtreeOfPlayer();
        if (this.initializing) {
            this.initializingTimeout -= dt;
            if (this.initializingTimeout < 0.0f) {
                Log.report("[Session] " + this + " timed out on initializing - " + this.player);
                // After a timeout the session sends a failure and stops. `stop` tries to save, but
                // `saveSession` skips saving while initializing.
                this.stopWithMessage((byte)0, new Failure(Failure.UNKNOWN, "Initialize timeout"));
            }
        }
        else {
            final long now = System.currentTimeMillis();
            // Idle time is measured from the last change to the player's tasks. For example, with
            // a 600000 ms timeout and tasks last modified at t, the session stops on the first
            // tick after t + 600000.
            if (this.player != null && now > this.player.tasks.getLastModified() + S.config.sessionIdleTimeout) {
                if (Log.verbose) {
                    Log.v(this + " idle timeout (" + (now - this.player.tasks.getLastModified()) + ")");
                }
                this.stopWithMessage((byte)3, new Failure(Failure.UNKNOWN, ""));
            }
            else {
                if (this.lastRewardedItem != null) {
                    this.trigger(ObjectiveTriggerType.Pack, lastRewardedItem, 1);
                    this.lastRewardedItem = null;
                }

                if (this.attackCooldownTime > 0.0f) {
                    this.attackCooldownTime -= dt;
                }
                if (this.attackLeftCooldownTime > 0.0f) {
                    this.attackLeftCooldownTime -= dt;
                }
                if (this.attackRightCooldownTime > 0.0f) {
                    this.attackRightCooldownTime -= dt;
                }
                if (this.healthCooldownTimer > 0.0f) {
                    this.healthCooldownTimer -= dt;
                }
                if (this.energyCooldownTimer > 0.0f) {
                    this.energyCooldownTimer -= dt;
                }
                // Channel travel wins over a same-channel teleport. A teleport requested in the
                // same tick waits for a later tick, and only if no new travel request replaces it.
                if (this.channelTravelRequest != null) {
                    this.onTravelRequest(this.channelTravelRequest);
                    this.channelTravelRequest = null;
                }
                else if (this.teleportDestination != null) {
                    this.onTeleportRequest(this.teleportDestination);
                    this.teleportDestination = null;
                }
                else {
                    if (this.trappedTeleportTimer > 0.0f) {
                        this.trappedTeleportTimer -= dt;
                        if (this.trappedTeleportTimer <= 0.0f) {
                            // Fires once, on the tick where the countdown crosses zero. Later
                            // ticks leave the timer at or below zero.
                            this.onTeleportReposition();
                        }
                    }
                    if (this.teleportTimer > 0.0f) {
                        this.teleportTimer -= dt;
                        this.updateQuadtreeOfPlayer();
                    }

                    // Marks entries visible or not before the loop below decides what to sync,
                    // keep or drop.
                    this.queryVisible(dt);

                    // Reuses the list buffer. Only IDs added in this tick are sent.
                    removedEntities.size = 0;
                    int nextVisibleEntityCount = 0;
                    SessionEntity e;

                    final Iterator<Map.Entry<Entity, SessionEntity>> iter = this.visibleEntities.entrySet().iterator();
                    while (iter.hasNext()) {
                        final Map.Entry<Entity, SessionEntity> entry = iter.next();
                        e = entry.getValue();

                        // Visible entries send packet 7 only when their own `sync` reports a
                        // change. The flag passed in tells it whether the entry is this session's
                        // own player.
                        if (e.visible) {
                            if (e.sync(e.entity == this.player)) {
                                this.connection.send((byte) 7, e);
                            }

                            // Reactions newer than the last full sync are forwarded, so each
                            // reaction goes out once per session unless `lastSynchronized` is
                            // reset.
                            if (e.entity.lastReactionModified > this.lastSynchronized) {
                                this.reaction.id = e.id;
                                this.reaction.reaction = e.entity.lastReaction;
                                this.connection.send((byte) 19, this.reaction);
                            }

                            // An entity that became inactive, for example another session's player
                            // after `deactivatePlayer`, is dropped from the client even while in
                            // range.
                            if (!e.entity.isActive()) {
                                this.removedEntities.add(e.id);
                                iter.remove();
                            }
                            else {
                                ++nextVisibleEntityCount;
                            }
                        }
                        else if (e.entity.isActive() && this.player.inRangeAndVisible(e.entity, S.config.sessionViewCachedRange)) {
                            e.cacheLastModified();
                        }
                        else {
                            this.removedEntities.add(e.id);
                            iter.remove();
                        }
                    }

                    // Counts only entries that were visible and still active this tick. It is read
                    // through `visibleEntityCount()`.
                    this.visibleEntityCount = nextVisibleEntityCount;

                    if (this.removedEntities.size > 0) {
                        this.connection.send((byte) 8, this.removedEntities);
                    }
                    if (this.inventoryState.sync(this.player.containerState)) {
                        this.connection.send((byte) 9, this.inventoryState);
                    }
                    if (this.viewing != null && this.viewingContainerState.sync(this.viewing.containerState)) {
                        this.connection.send((byte) 9, this.viewingContainerState);
                    }
                    // Credits are resent when their stamp is newer than the previous sync. Because
                    // `joinChannel` sets `lastSynchronized` to 0, they go out again after each
                    // join.
                    if (this.state.credits.lastModified > this.lastSynchronized) {
                        this.connection.send((byte) 41, state.credits);
                    }

                    updateMapMarks(dt);

                    this.worldTimeStateTimer -= dt;
                    if (this.worldTimeStateTimer <= 0.0f) {
                        // After the first send, world time is repeated every 60 seconds of `dt`. A
                        // channel with a fixed time always sends that instead of the live clock.
                        this.worldTimeStateTimer = 60.0f;
                        if (fixedWorldTime != null) {
                            this.connection.send((byte) 28, fixedWorldTime);
                        }
                        else {
                            this.connection.send((byte) 28, this.world.worldTime);
                        }
                    }
                    // Compares by inequality, not recency. Setting `worldStateLastSync` to -1
                    // forces a resend unless the world's stamp is itself -1.
                    if (this.world.worldStateModified != this.worldStateLastSync) {
                        this.worldStateLastSync = this.world.worldStateModified;
                        if (fixedWorldState != null) {
                            this.connection.send((byte) 10, fixedWorldState);
                        }
                        else {
                            this.connection.send((byte) 10, this.world.worldState);
                        }
                    }
                    if (this.lastClanListModifiedId != S.clanManager.lastModifiedId) {
                        this.sendClanList();
                    }

                    // Stamped after all comparisons of this tick, so changes made during the tick
                    // still count as newer on the next one.
                    this.lastSynchronized = this.world.nanoTime;
                    this.saveStateTimer += dt;
                    if (this.saveStateTimer > S.config.sessionSaveInterval) {
                        this.saveStateTimer = 0.0f;
                        try {
                            // Errors from a timed save are only logged, and only in verbose mode.
                            // The timer is already reset, so the next attempt waits a full
                            // interval.
                            this.saveSession(false);
                        } catch (IOException e2) {
                            if (Log.verbose) {
                                Log.e("Unable to save " + this + " (save timer)", e2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Seconds until the next spatial query. Zero or less runs a query on the next call, which is
     * what `refreshVision` relies on.
     */
    private float visionQueryTimer = 0;

    /**
     * Rebuilds the visibility flags of `visibleEntities` from a quadtree query around the player.
     * It runs at most once per `visionQueryInterval`, and between queries the flags from the last
     * query stay in effect. Entities seen for the first time are added and announced with packet
     * 5.
     */
    private void queryVisible(final float dt) {
        if (this.player != null) {
            if (this.visionQueryTimer <= 0.0f) {
                this.lastSyncPos.set(this.player.pos);
                this.visionQueryTimer = S.config.visionQueryInterval;
                this.queryResult.clear();
                // The quadtree returns whole nodes near the player, so each item is checked again
                // by exact distance below.
                this.world.quadTree.query(this.player.pos.x, this.player.pos.y, S.config.sessionViewRange, this.queryResult);

                // set all entities as invisible
                for (SessionEntity visibleEntity : this.visibleEntities.values()) {
                    visibleEntity.visible = false;
                }
                Entity e;
                SessionEntity sessionEntity;
                long currentTimeMillis = System.currentTimeMillis();
                for (int i = 0, n = queryResult.count; i < n; i++) {
                    final QuadTreeNode node = this.queryResult.items[i];
                    for (int j = 0, si = node.items.size(); j < si; j++) {
                        e = node.items.get(j);
                        // Keeps items at a distance of exactly `sessionViewRange` or less. Written
                        // as a negated greater-than, so a NaN distance also passes this check.
                        if (!(player.dst(e) > S.config.sessionViewRange)) {
                            // Other entities must be active and pass the player's own
                            // range-and-visibility test. The player itself skips this check.
                            if (e != this.player && (!e.isActive() || !this.player.inRangeAndVisible(e, S.config.sessionViewRange))) {
                                continue;
                            }
                            // Players of spectating sessions are hidden from everyone else but
                            // still see themselves.
                            if (e == this.player || (e.session == null || !e.session.spectator)) {
                                sessionEntity = visibleEntities.get(e);
                                if (sessionEntity == null) {
                                    sessionEntity = new SessionEntity(e);
                                    visibleEntities.put(e, sessionEntity);
                                    connection.send((byte) 5, sessionEntity);
                                }
                                sessionEntity.visible = true;
                                // Stamps the node with the time of this query whenever it held at
                                // least one entity shown to this session.
                                node.lastVisibleTime = currentTimeMillis;
                            }
                        }
                    }
                }
                if (Log.verbose && visibleEntities.size() == 0) {
                    Log.v(this.user.username + " visible entities = 0");
                }
            }
            // Decremented after a possible query, so a query sets the full interval and this
            // tick's `dt` already counts against it.
            this.visionQueryTimer -= dt;
        }
    }

    public void debugNetwork() {
    }

    /**
     * Moves the player to another channel or location. Arriving at the exact channel and location
     * already held is only logged. Otherwise the social service is told of the new channel first,
     * and a refusal there stops the session before any local change.
     */
    private void onTravelRequest(final ChannelDestination destination) {
        final Channel channel = destination.getChannel();
        final String location = destination.getLocation();
        if (channel == this.currentChannel && location != null && location.equals(this.currentLocation)) {
            Log.e(this.user + " travel: already in " + channel.channelName + " @ " + location);
        }
        else {
            UserAPI userAPI = Api.social.userAPI();
            APIResponse<Void> response = userAPI.updateConnectedChannel(S.config.serverId, S.server.getPort(), destination.getChannel().channelName, destination.getLocation(), this.player.session.state.sessionKey);
            if (response.getStatus() == APIResponse.Status.ERROR) {
                this.stopWithMessage((byte)0, new Failure(Failure.UNKNOWN, "Cannot update channel"));
            }
            else {
                // Marks the session as initializing before detaching the player, so `sync` ignores
                // the session until `joinChannel` finishes and `sendInitialState` clears the flag.
                this.setInitializing();
                this.deactivatePlayer();
                try {
                    this.joinChannel(destination, true, false);
                    // Runs only after a successful join, since it reads `currentChannel` as set by
                    // `joinChannel`.
                    this.player.immunize(currentChannel.immuneTime);
                } catch (Exception e) {
                    Log.report("Failed to travel to channel: " + channel.channelName, e);
                    // Any failure while joining ends the session, with the exception's message
                    // sent to the client.
                    this.stopWithMessage((byte)0, new Failure(Failure.UNKNOWN, e.getMessage()));
                }
            }
        }
    }

    private int visibleEntityCount;
    public int visibleEntityCount() { return this.visibleEntityCount; }

    /**
     * Same-channel teleport to the closest location the world finds for the destination DNA. The
     * player's tasks are stopped and the one-second freeze starts even when no location is found.
     */
    private void onTeleportRequest(final Dna destination) {
        this.teleportTimer = 1.0f;
        this.player.tasks.stopAll();

        Vector2 newPos = this.world.findClosestLocation(this.player.pos.x, this.player.pos.y, destination);
        if (newPos == null) {
            Log.report("Failed to travel to location: " + destination);
        }
        else {
            this.player.teleport(newPos.x, newPos.y);
            // Forces an immediate visibility query at the new position instead of waiting for the
            // vision timer.
            this.refreshVision();
            this.connection.send((byte) 19, new Reaction(0L, Reaction.Teleport));
            if (Log.verbose) {
                Log.v(this.player + " traveling in same channel " + this.player.pos);
            }
        }
    }

    /**
     * Used for trapped players: it sends an analytics event and moves the player to the channel's
     * fixed reposition coordinates.
     */
    private void onTeleportReposition() {
        this.connection.send((byte) 42, new AnalyticsEvent("GP.Reposition", "channel", this.currentChannel.channelName));
        this.player.teleport(this.currentChannel.repositionPosX, this.currentChannel.repositionPosY);
        this.refreshVision();
    }

    private void updateQuadtreeOfPlayer() {
        if (this.player != null && this.player.quadTreeNode != null) {
            player.quadTreeNode.lastVisibleTime = System.currentTimeMillis();
        }
    }

    /**
     * Only acts when the clan manager's id changed since the last send. It then sends an empty
     * `Identifiable` under packet 30 and records the new id, so repeated calls send at most once
     * per change.
     */
    public void sendClanList() {
        if (this.lastClanListModifiedId != S.clanManager.lastModifiedId) {
            this.lastClanListModifiedId = S.clanManager.lastModifiedId;
            this.connection.send((byte) 30, new Identifiable());
        }
    }

    /**
     * Skips silently while initializing. A missing user or state raises `IOException`, which
     * `stop` and the save timer catch, while `prepareToReload` rethrows it. `force` is passed
     * through to the DAO.
     */
    public void saveSession(final boolean force) throws IOException {
        if (this.initializing) {
            if (Log.verbose) {
                Log.e("Session warning: Saving session during initialization of " + this.user + ". Save canceled.");
            }
            return;
        }
        if (this.user == null || this.state == null) {
            throw new IOException("Session already stopped");
        }
        S.sessionDao.save(this.user, this.state.asByteArray(), force);
    }

    /**
     * Sends the message before stopping the connection, so the client can receive why it was
     * disconnected.
     */
    public void stopWithMessage(final byte event, final Message msg) {
        if (Log.verbose) {
            Log.v("Close connection after writing (stopWithMessage): " + this + " event: " + event);
        }
        this.connection.send(event, msg);
        this.stop();
    }

    /**
     * Tears the session down in a fixed order. The droppable check runs while the player is still
     * attached, then the state is saved, then the connection stops, and the player is deactivated
     * last. A failed save is reported but does not prevent the rest.
     */
    public void stop() {
        if (this.player != null) {
            this.player.verifyDroppable();
        }
        if (this.state != null) {
            Log.v("Session user: '"+ this.state.character.name +"' is being removed");
        }
        try {
            this.saveSession(false);
        } catch (IOException e) {
            Log.report("Failed to save session of user '" + this.state.character.name + "' when the user is closing!", e);
        }
        this.connection.stop();
        this.deactivatePlayer();
        if (this.state != null) {
            Log.v("Session user '"+ this.state.character.name +"' removed successfully");
        }
    }

    public boolean isActive() {
        // A session counts as active only while its player entity exists and is active.
        // `deactivatePlayer` sets the entity inactive, which makes this false.
        return this.player != null && this.player.isActive();
    }

    @Override
    public String toString() {
        return "Session " + this.user + " [" + this.getAddress() + "]" + (this.isActive() ? "" : "[inactive]");
    }

    public void setUser(final UserInfo user) {
        this.user = user;
    }

    /**
     * Loads the saved player state, or builds a fresh one if none exists, then overlays account
     * data from `user`. A `DaoException` from the load is treated as no saved state. Any other
     * exception propagates to `init`.
     */
    private PlayerStateLoadResult loadOrCreateData(final String sessionKey) throws Exception {
        boolean newlyCreated = false;
        try {
            this.setState(S.sessionDao.loadFromUser(this.user));
        } catch (DaoException e) {
            newlyCreated = true;
            this.state = null;
        }

        PlayerStateLoadResult result = PlayerStateLoadResult.LoadedLocally;

        // Account data attached to the user marks the result as remote. A newly built state
        // overrides this with `Created` below.
        if (this.user.userData != null) {
            result = PlayerStateLoadResult.LoadedRemotely;
        }

        if (this.state == null) {
            this.setState(new PlayerState());
            this.state.stats.creationTimestamp = System.currentTimeMillis();

            Dna character;
            if (S.config.initialPlayerDna == null) {
                final int playerDnaCount = DnaMap.getPlayers().size();
                // With no configured starting DNA, one player DNA is picked at random.
                // `MathUtils.random(n)` is inclusive, so for 4 player DNAs the index is 0 to 3.
                character = DnaMap.getPlayers().get(MathUtils.random(playerDnaCount - 1));
            }
            else {
                character = DnaMap.get(S.config.initialPlayerDna);
            }

            this.state.character.id = S.globalIds.getNextId();
            this.state.character.setCreationState(character, 0L, 0, EntityType.Normal, 1.0f);
            this.state.character.setCharStateFromDna(character);
            // Starting health and energy are the DNA's values scaled by its spawn quality. For
            // example, health 100 with quality 0.8 gives 80.
            this.state.character.setLifeState(character.health * character.spawnQuality, character.energy * character.spawnQuality, (int) character.attentionRange, TemperatureType.Normal);

            if (newlyCreated) {
                // Only states made after the DAO threw get this head start: xp for a level drawn
                // by `randInt(10, 25)`.
                this.state.character.xp = LevelUtils.xpRequired(RandomUtils.randInt(10, 25));
            }

            result = PlayerStateLoadResult.Created;

            if (Log.verbose) {
                Log.v("New user created for account " + this.user.username + " with " + character);
            }
        }

        // These fields are overwritten on every login, whether the state was loaded or created, so
        // the account's current clan and role always replace the saved ones.
        this.state.sessionKey = sessionKey;
        this.state.character.clanId = this.user.clanId;
        this.state.character.rank = (byte) this.user.clanMemberRole.getId();

        // Names with any non-ASCII character are replaced by a fixed prefix plus the first five
        // characters of the public user key. The replacement also changes `user.username` itself.
        if(!this.user.username.matches("\\A\\p{ASCII}*\\z")) {
            this.user.username = "invalid_username." + this.user.publicUserKey.substring(0,5);
        }

        this.state.character.name = this.user.username;
        this.state.credits.load(user, state);
        this.state.stats.lastSignInTimestamp = System.currentTimeMillis();
        this.state.stats.setModified();
        // Admin and Moderator roles set the entity type. Otherwise a saved `NonPlayer` type is
        // reset to `Normal` and any other saved type is kept.
        if (this.user.role == SocialEnums.UserRole.Admin) {
            this.state.character.entityType = EntityType.Admin;
        }
        else if (this.user.role == SocialEnums.UserRole.Moderator) {
            this.state.character.entityType = EntityType.Moderator;
        }
        else if (this.state.character.entityType == EntityType.NonPlayer)
        {
            this.state.character.entityType = EntityType.Normal;
        }

        if (this.state.character.clanId > 0) {
            S.clanManager.register(this.state.character.clanId, this);
        }
        // Setting -1 forces the next map-mark pass to treat world marks as changed.
        this.lastWorldMarksModified = -1L;

        return result;
    }

    /**
     * Loads state, joins the requested channel and finishes login. The join must come first,
     * because the terrain check and item validation below read the player and world it sets. A
     * player at an invalid spot is repositioned after 5 seconds, while a valid one is frozen for
     * `initialFreezeTime`.
     */
    public void init(final String sessionKey, ChannelDestination intendedDestination) throws Exception {
        this.setInitializing();

        PlayerStateLoadResult result = loadOrCreateData(sessionKey);

        boolean isNewPlayer = (result == PlayerStateLoadResult.Created);
        // Only a state loaded locally keeps its saved position. For example, `LoadedRemotely`
        // gives reposition true.
        boolean reposition = (result == PlayerStateLoadResult.LoadedLocally) ? false : true;

        this.joinChannel(intendedDestination, reposition, isNewPlayer);

        if (!this.world.terrain.hasValidLocationInRange(this.player.dna, this.player.state.x, this.player.state.y, 1)) {
            this.trappedTeleportTimer = TRAPPED_DELAY / 12;
            Log.i("[Session] " + this + " initialized at invalid location " + this.getCurrentChannel().channelName + " " + this.player.state.x + ":" + this.player.state.y );
        }
        else {
            this.teleportTimer = S.config.initialFreezeTime;
        }
        validateUserItems();
        // Pending notifications stored in the state are delivered once and then cleared, so they
        // are not saved again.
        for (int i = 0; i < this.state.notifications.size; ++i) {
            this.connection.send((byte) 11, state.notifications.items[i]);
        }
        this.state.notifications.clear();

        this.state.playerClass.validate(this);
        this.updateUserMetaData();

        if (Log.verbose) {
            Log.v(this.player + " initialized");
        }
    }

    /**
     * Repairs the player's items after joining. Without an equipped backpack, it re-equips one
     * found among the children or recreates the starting items if none exists or equipping fails.
     * With a backpack, it removes carried and stashed items whose DNA is unknown or not allowed in
     * equipment or packs.
     */
    private void validateUserItems() {
        //Make sure player has backpack
        if (this.player.backpack == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("Warning: " + player + " logged in without a backpack: ");

            EntityData backpackItem = null;
            for (EntityData item : this.player.state.listChildren()) {
                if (item == null) {
                    sb.append("\n [Null Item]");
                } else {
                    Dna dna = DnaMap.contains(item.dnaId) ? DnaMap.get(item.dnaId) : null;
                    sb.append("\n");
                    if (dna != null && dna.equip == EquipType.Backpack) {
                        sb.append(dna + " " + item.id + " (BACKPACK)");
                        backpackItem = item;
                    } else {
                        sb.append(dna + " " + item.id);
                    }
                }
            }

            Log.report(sb.toString());

            // With no backpack among the children, the player gets the standard starting items
            // again.
            if (backpackItem == null) {
                Log.report("Warning: " + player + " logged without a backpack (recreated)");

                this.player.createWithItems();
            }
            else {
                Log.report("Warning: " + player + " logged without a backpack (re-equipped)");
                this.player.equipAtSlot(backpackItem, (byte)1);
                (new Inventory()).update(this.player);

                if (player.backpack == null) {
                    Log.report("Warning: " + player + " still logged without a backpack! (re-equipped -> recreated) ");
                    this.player.createWithItems();
                }
            }
        } else {
            // Items are collected first and removed afterwards, so the child list is not changed
            // while it is being iterated.
            ArrayList<EntityData> itemsToRemove = new ArrayList<EntityData>();
            for (EntityData item : this.player.state.listChildren()) {
                if (DnaMap.contains(item.dnaId)) {
                    Dna itemDna = DnaMap.get(item.dnaId);
                    if (!itemDna.isEquipAndPackAllowed()) {
                        itemsToRemove.add(item);
                    }
                } else {
                    itemsToRemove.add(item);
                }
            }

            for (EntityData item : itemsToRemove) {
                Log.report(this.player + " had an invalid item (backpack): " + item);
                this.player.state.removeChild(item.id);
                // Refreshes the container after each removal, so the client's inventory mirror
                // sees the change.
                this.player.updateContainer(true);
            }
            itemsToRemove = new ArrayList<EntityData>();
            for (EntityData item : this.player.state.listStashChildren()) {
                if (DnaMap.contains(item.dnaId)) {
                    Dna itemDna = DnaMap.get(item.dnaId);
                    if (!itemDna.isEquipAndPackAllowed()) {
                        itemsToRemove.add(item);
                    }
                } else {
                    itemsToRemove.add(item);
                }
            }

            for (EntityData item : itemsToRemove) {
                Log.report(this.player + " had an invalid item (stash): " + item);
                // Stash removals do not refresh the container, unlike the carried-item removals
                // above.
                this.player.state.removeFromStash(item.id);
            }
        }
    }

    /**
     * Places `state.character` into the destination channel and resets every per-world sync field,
     * so the client gets a full fresh view. The order matters: `player` and `world` must be set
     * before the quadtree update and `sendInitialState`, and `visibleEntities` is cleared so every
     * entity in range is announced again as new.
     */
    private void joinChannel(final ChannelDestination destination, boolean resposition, boolean creatingNewPlayerData) throws Exception {
        this.currentChannel = destination.getChannel();
        this.currentLocation = destination.getLocation();
        this.player = this.currentChannel.join(destination, this.state.character, resposition, creatingNewPlayerData);
        if (creatingNewPlayerData) {
            this.player.createWithItems();
        }
        this.fixedWorldTime = currentChannel.fixedWorldTime;
        this.fixedWorldState = currentChannel.fixedWorldState;
        this.player.session = this;

        if(this.player.state.clanId > 0) {
            ClanInfo clan = S.clanManager.findById(this.player.state.clanId, false);
            // A clan that cannot be found or is inactive is removed from the player and saved at
            // once with `force`. At this point `initializing` is still true, so `saveSession`
            // returns without saving.
            if(clan == null || !clan.isActive()) {
                Log.report("Removing clan id from player " + this.player.session + " as it is inactive [" + this.player.state.clanId + "]");
                this.player.state.clanId = 0;
                this.player.session.saveSession(true);
            }
        }

        this.player.state.modifiedStates = 127;
        this.player.state.removeState((byte)16);
        this.player.state.setEquipStateModified();
        this.player.state.removeFlag(EntityState.FLAG_VULNERABLE);
        this.player.updateLink();
        if(this.player.link != null)
        {
            // A linked follower is moved to the player's position so it arrives together with the
            // player.
            this.player.link.follower.teleport(this.player.pos.x, this.player.pos.y);
        }
        new Inventory().update(this.player);
        this.world = this.player.world;
        this.world.updateQuadTree(this.player);
        // Zero sends world time on the next tick, and -1 makes the world state compare as changed,
        // assuming the world's stamp is not -1.
        this.worldTimeStateTimer = 0.0f;
        this.worldStateLastSync = -1;
        if (Log.verbose) {
            Log.v(this.player + " " + EntityType.getName(this.player.state.entityType) + " joined " + this.currentChannel.channelName + " quest=" + this.questHandler);
        }
        this.lastWorldMarksModified = -1L;
        this.questHandler.load(this.state.quests);
        // Sending the initial state also clears `initializing`, so `sync` begins full updates from
        // the next tick.
        this.sendInitialState();
        this.updateQuadtreeOfPlayer();
        this.visibleEntities.clear();
        this.viewing = null;
        this.lastSynchronized = 0L;
        this.refreshVision();
    }

    /**
     * Builds the full login snapshot from the player, world, quests, credits and class, and sends
     * it as packet 22. This is the only place in this class where `initializing` becomes false.
     */
    private void sendInitialState() {
        final InitialState response = new InitialState();
        response.userFlags = this.state.flags;
        response.character.copyFrom(this.player.state.availableStates, this.player.state, true);
        response.mapState = this.player.world.channelState;
        response.containerState = this.player.containerState;
        response.questsState = this.questHandler.getActiveQuests(this.world);
        response.creditState = this.state.credits;
        response.classState = this.state.playerClass;
        this.connection.send((byte) 22, response);
        this.initializing = false;
        if (Log.verbose) {
            Log.v(this + " sent initial state");
        }
    }

    public void refreshVision() {
        this.visionQueryTimer = 0.0f;
    }

    /**
     * Saves and detaches the player while keeping the connection open. A failed save aborts before
     * any state changes. Afterwards the session waits in initializing mode, and all sync trackers
     * are reset for the next join.
     */
    public void prepareToReload() throws Exception {
        if (Log.verbose) {
            Log.v(this.player + " is about to reload");
        }
        try {
            this.saveSession(false);
        } catch (IOException e) {
            throw new Exception("Error saving session before reload", e);
        }
        this.setInitializing();
        this.deactivatePlayer();
        this.visibleEntities.clear();
        this.viewing = null;
        // Unlike `joinChannel`, this delays the next world-time packet by 100 seconds of ticks
        // instead of sending it at once.
        this.worldTimeStateTimer = 100.0f;
        this.worldStateLastSync = -1;
        this.lastSynchronized = 0L;
        this.refreshVision();
    }

    /**
     * Restarts the init timeout each time, so every join or reload gets the full
     * `initializingTimeout`.
     */
    private void setInitializing() {
        this.initializing = true;
        this.initializingTimeout = S.config.initializingTimeout;
    }

    /**
     * Detaches the player entity from this session. It unregisters the clan membership, stops
     * movement and tasks, deactivates the entity and any linked follower, and clears the entity's
     * back-reference. Other sessions then drop the entity because it is inactive.
     */
    public void deactivatePlayer() {
        if (this.player != null) {
            if(this.player.state.clanId > 0) {
                S.clanManager.unregister(this.player.state.clanId, this);
            }
            this.player.state.setTargetStateStopped();
            this.player.tasks.stopAll();
            this.player.setActive(false);
            if(this.player.link != null && this.player.link.follower != null) {
                this.player.link.follower.setActive(false);
                this.player.link = null;
            }
            this.player.session = null;
        }
        this.viewing = null;
    }

    public void stopViewing() {
        this.viewing = null;
        this.viewingContainerState.flag = 0;
        this.viewingContainerState.id = 0L;
    }

    /**
     * Every 35 seconds of ticks, rebuilds and sends the map marks for this player. In a private
     * channel these are all other active session players in the world. Otherwise they are active
     * clan members in the same world. World marks and quest markers are added after that.
     */
    private void updateMapMarks(float dt) {
        this.mapMarkRefreshTimer += dt;
        if (this.mapMarkRefreshTimer > REFRESH_MARK_INTERVAL) {
            changedMarks.clear();
            this.mapMarkRefreshTimer = 0;

            if (currentChannel.state.isPrivate()) {
                Queue<Entity> sessionEntities = this.world.getSessionEntities();
                if (sessionEntities != null) {
                    for (Entity entity : sessionEntities) {
                        Session session = entity.session;
                        // Skips this session and detached or inactive ones, so only live players
                        // get markers.
                        if (session != null && session != this && session.isActive()) {
                            MapMark mark = new MapMark();
                            mark.set(MapMark.PlayerMarker, entity.dna.id, (short)(int)entity.pos.x, (short)(int)entity.pos.y);
                            changedMarks.add(mark);
                        }
                    }
                }
            } else if (this.player.state.clanId > 0) {
                ClanSessionData clanSessions = S.clanManager.findClanSessions(this.player.state.clanId);
                if (clanSessions != null) {
                    for (int i = 0; i < clanSessions.sessions.size; i++) {
                        Session session = clanSessions.sessions.items[i];
                        // Clan sessions may be in other worlds. Only those in this world and still
                        // active are marked.
                        if (session != null && session != this && session.world == this.world && session.isActive()) {
                            Entity entity = session.player;
                            MapMark mark = new MapMark();
                            mark.set(MapMark.ClanMemberMarker, entity.dna.id, (short)(int)entity.pos.x, (short)(int)entity.pos.y);
                            changedMarks.add(mark);
                        }
                    }
                }
            }

            if (this.changedMarks != null ||
                    this.lastWorldMarksModified != this.world.worldMarks.lastModified ||
                    this.lastMembersModified != S.clanManager.getLastMembersModified()) {
                this.lastWorldMarksModified = this.world.worldMarks.lastModified;
                this.lastMembersModified = S.clanManager.getLastMembersModified();
                this.world.worldMarks.addToList(this.changedMarks);
            }

            // Quest markers are added last, after player and world marks.
            S.quests.updateQuestMarkers(this.world, this.changedMarks, this);

            // Sent only when at least one mark was collected.
            if (!this.changedMarks.isEmpty()) {
                this.connection.send((byte)35, new MapMarkList(this.changedMarks));
                if (Log.verbose) {
                    Log.v(this +" - sent map marks: " + changedMarks.size());
                }
            }
        }
    }

    public void sendNotification(String action, String data) {
        this.connection.send((byte) 27, new Notification(action, data));
    }

    public void notify(String type, String text) {
        this.connection.send((byte) 11, new Chat(type, text));
    }

    public void notifyError(String type, String text) {
        this.connection.send((byte) 11, new Chat(this.player.state.id, ChatChannel.ERROR, type, text));
    }

    public void requestSave() {
        // Setting the timer one second past the interval makes the next full `sync` tick save,
        // whatever its `dt`.
        this.saveStateTimer = S.config.sessionSaveInterval + 1f;
        if (Log.verbose) {
            Log.v(this.user + " session save request");
        }
    }

    public void deny(byte id, short actionId) {
        this.connection.send((byte) 39, new Denial(id, actionId));
    }

    /**
     * Hands the player off to the social server. Pending game and premium credit changes are
     * flushed first, then the serialized state is sent Base64-encoded with the sign-out. Returns
     * true only for an `OK` response, and an `IOException` is logged and yields false.
     */
    public boolean pushToSocialServer(String destinationChannelKey, String publicUserKey) {
        boolean pushed = false;

        if (CreditManager.get().hasDeltaChanges(user.userKey, CreditEnums.CurrencyType.GameCurrency)) {
            CreditManager.get().synchronizeCreditBatch(CreditEnums.CurrencyType.GameCurrency, false);
        }
        if (CreditManager.get().hasDeltaChanges(user.userKey, CreditEnums.CurrencyType.PremiumCurrency)) {
            CreditManager.get().synchronizeCreditBatch(CreditEnums.CurrencyType.PremiumCurrency, false);
        }

        try {
            UserAPI userAPI = Api.social.userAPI();
            String userDataBase64 = new String(Base64Coder.encode(this.state.asByteArray().toByteArray()));
            APIResponse<Void> response = userAPI.signOut(this.state.sessionKey, destinationChannelKey, publicUserKey, userDataBase64);
            if (response.getStatus() == APIResponse.Status.OK) {
                pushed = true;
            }
        } catch (IOException e) {
            Log.report(this + " unable to sign out from social server", e);
        }
        return pushed;
    }

    /**
     * Reports the character's DNA, hair style, level and session key to the social service on a
     * separate thread. The values are read on the calling thread first, so later changes to the
     * state do not affect the request.
     */
    public void updateUserMetaData()
    {
        final short characterDnaId = state.character.dnaId;
        final byte characterHairStyle = state.character.hairModel;
        final byte level = LevelUtils.level(state.character.xp);
        final String sessionKey = state.sessionKey;

        new Thread("Metadata Thread") {
            public void run() {
                // Up to 10 tries, one second apart, and it stops at the first response that is not
                // `ERROR`. An interrupt during the wait is printed and the loop continues.
                int attempts = 10;

                while (attempts > 0) {
                    UserAPI userAPI = Api.social.userAPI();
                    APIResponse<Void> response = userAPI.updateMetaData(characterDnaId, characterHairStyle, level, sessionKey);

                    if (response.getStatus() != APIResponse.Status.ERROR) {
                        break;
                    }else {
                        attempts--;

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    public PlayerState getState() {
        return this.state;
    }

    public void setState(final PlayerState state) {
        this.state = state;
    }

    public void send(final byte packet, final Message data) {
        this.connection.send(packet, data);
    }

    /**
     * Orders sessions by their player entity id. If either session has no player, the two compare
     * as equal.
     */
    @Override
    public int compareTo(final Session o) {
        if (o.player == null || this.player == null) {
            return 0;
        }
        return (int) (this.player.state.id - o.player.state.id);
    }

    public Channel getCurrentChannel() {
        return this.currentChannel;
    }

    /**
     * Only records the request, and a later call replaces an earlier one. `sync` handles it on its
     * next full tick.
     */
    public void requestTeleport(Dna destination) {
        teleportDestination = destination;
    }

    /**
     * Recorded like a teleport request, but handled before any pending teleport in `sync`.
     */
    public void requestTravel(ChannelDestination destination) {
        channelTravelRequest = destination;
    }

    /**
     * A null quest is ignored. Otherwise the quest state is fetched or created in the saved state,
     * marked accepted and sent to the client.
     */
    public void acceptQuest(final Quest quest) {
        if (quest == null) {
            if (Log.verbose) {
                Log.v(this + " accepting (null quest)");
            }
            return;
        }
        if (Log.verbose) {
            Log.v(this + " accepting " + quest.name);
        }
        final QuestState questState = this.state.quests.getOrCreateQuestState(quest);
        questState.accept();
        this.connection.send((byte) 24, questState);
    }

    public boolean trigger(ObjectiveTriggerType type, Dna dna, int amount) {
        return this.questHandler.trigger(this, type, dna, amount);
    }

    public void onQuestCompleted(QuestState quest) {
        this.connection.send((byte)24, quest);
        if (Log.verbose) {
            Log.v(this + " quest [" + quest.id + "] completed! Next quest: ");
        }
    }

    /**
     * Kept for the last vision query position. It is only set, in `queryVisible`.
     */
    private final Vector2 lastSyncPos = new Vector2();
    /**
     * Reused between vision queries and cleared before each one.
     */
    private final QuadTreeQueryResult queryResult = new QuadTreeQueryResult();
    private Connection connection;
    /**
     * World-state stamp last sent. -1 forces the next comparison in `sync` to differ.
     */
    private int worldStateLastSync;

    /**
     * Copied from the channel on join. When non-null, `sync` sends it in place of the world's live
     * time.
     */
    private WorldTime fixedWorldTime;
    private WorldState fixedWorldState;

    /**
     * Accepted only when no reposition is pending. Each accepted request waits longer: 60 seconds
     * the first time, 120 the second, 180 the third, because the count only grows during the
     * session.
     */
    public boolean requestTrappedTeleport() {
        if (this.trappedTeleportTimer <= 0.0f) {
            ++this.trappedTeleportCount;
            this.trappedTeleportTimer = TRAPPED_DELAY * this.trappedTeleportCount;
            Log.report("Trapped " + this.player + " request teleport to origin " + this.currentChannel.channelName + " (" + this.trappedTeleportCount + ")");
            return true;
        }
        return false;
    }

    public boolean isTeleporting() {
        // True during a pending trapped reposition or the post-teleport or login freeze.
        return this.trappedTeleportTimer > 0.0f || this.teleportTimer > 0.0f;
    }

    public float getTrappedTeleportTimer() {
        return this.trappedTeleportTimer;
    }

    public void onSignedOut() {
        S.server.onDisconnection(this.connection);
    }

    public boolean isSpectator() {
        return spectator;
    }

    public void spectate() {
        // Toggles spectating. Other sessions stop adding this player once their next vision query
        // runs.
        this.spectator = !spectator;
    }

    @Override
    public int hashCode() {
        // Hashes by the user's key, so `user` must be set before a session is put into a
        // hash-based collection.
        return user.userKey.hashCode();
    }
}
