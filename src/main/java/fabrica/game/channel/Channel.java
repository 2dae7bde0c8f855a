/*
 * Runs one game channel on its own thread. load reads an XML template through the DAO, fills the
 * configuration fields and, for non-private channels, creates the world named after the channel.
 * join turns a ChannelDestination from getDestinationForSession into a world keyed by its location
 * key, creating and loading that world when needed, then places the player and adds them. The run
 * loop ticks every world with the elapsed seconds, removes private worlds whose update returns
 * false, totals online players and every ten minutes pushes channel state to the social API on a
 * separate thread. The worlds map is shared between joining threads and the channel thread, and
 * the worldsChanged flag tells the loop to rebuild its snapshot of that map.
 */
package fabrica.game.channel;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.XmlReader;

import fabrica.Api;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.response.APIResponse;
import fabrica.api.type.DirectionType;
import fabrica.api.world.ChannelState;
import fabrica.api.world.WorldState;
import fabrica.api.world.WorldTime;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.data.EntityData;
import fabrica.game.world.Entity;
import fabrica.game.world.World;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.social.api.ChannelAPI;
import fabrica.social.api.UserAPI;
import fabrica.social.api.response.body.GetUserKeyAndRelationshipResponseBody;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;
import fabrica.utils.dao.Dao;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Channel implements Runnable {
    public float minPlayerHealth;
    public int maxPlayers;
    public float chanceOfDropItem;
    public SocialEnums.ChannelCategory channelCategory;
    public float minDifficulty;
    public float maxDifficulty;

    /**
     * every 10min channel state is updated.
     */
    private final long UPDATE_INTERVAL_NANOS = 10 * 60 * 1000000000L;
    /**
     * Array of worlds used for updating.
     */
    private final Array<World> updatingWorlds = new Array<World>(World.class);

    /**
     * search the private channel using relationships
     * @param location
     * @param sessionKey
     * @param userKey
     * @return
     * @throws ChannelValidationException
     */
    public ChannelDestination getDestinationForSession(String location, String sessionKey, String userKey) throws ChannelValidationException {
        // For a private channel, a null location sends the player to their own world, keyed by
        // their userKey. Otherwise the social API resolves the location's user key and
        // relationship: with no relationship the player goes to their own place, and with any
        // relationship they go to that user's world. Non-private channels key every destination by
        // channelName, so all players share one world.
        ChannelDestination destination;
        // type 1: private channel
        if( this.state.type == ChannelState.Private ){
            //no requested location -> my private channel
            if( location == null ){
                destination = new ChannelDestination(this, location, userKey);
            }
            else{
                UserAPI userAPI = Api.social.userAPI();
                APIResponse<GetUserKeyAndRelationshipResponseBody> response =  userAPI.getUserKeyAndRelation(location, sessionKey);
                // On an error status the body is never read, and the caller gets a
                // ChannelValidationException instead of a destination.
                if( response.getStatus() == APIResponse.Status.ERROR ){
                    throw new ChannelValidationException("Unable to access social api");
                }
                destination = response.getBody().getUserRelationship() == SocialEnums.UserRelationship.None
                            ? new ChannelDestination(this, null /* go to my place */, userKey)
                            : new ChannelDestination(this, location, response.getBody().getUserKey());
            }
        }
        else{
            destination = new ChannelDestination(this, location, channelName);
        }
        return destination;
    }

    /**
     * Holds type, map name, wave and secure-item flags; its type decides private versus shared
     * world handling throughout this class and the game mode reported to the social API.
     */
    public final ChannelState state = new ChannelState();
    public int requiredLevel;

    /**
     * Per-Dna limits filled from the Limits element; it is cleared on every load and handed out
     * only as copies through getDnaCounterMap.
     */
    private final Map<Dna, DnaCounter> limitMap = new HashMap<Dna, DnaCounter>();
    public float initPosX;
    public float initPosY;
    public String channelName;
    public String requiredQuestToUnlock;

    public float repositionPosX;
    public float repositionPosY;
    public boolean isLandingChannel;
    public int channelOrder;

    public ChannelSpawner spawner;
    public ChannelWave wave;

    public WorldTime fixedWorldTime = null;
    public WorldState fixedWorldState = null;

    /**
     * Stored as the template's minutes times 60; the default of 7 becomes 420.
     */
    public int initialTime;
    /**
     * Stored as the template's minutes times 60; the default of 15 becomes 900.
     */
    public float markerTimeout;

    /**
     * last time the channel state was sent to the social server.
     */
    private long lastChannelStateUpdateNanoseconds;

    /**
     * records the last update method called timestamp.
     */
    private long lastTimeInNanoseconds;
    /**
     * channel thread is running flag.
     */
    private volatile boolean running;
    /**
     * Kept by load so that reload can read the same template again.
     */
    private String channelKey;

    /**
     * Starts true so the first loop iteration builds the updating snapshot from whatever worlds
     * load already created.
     */
    private boolean worldsChanged = true;

    public int immuneTime;
    public int vulnerabilityTime;

    /**
     * Guarded by stopControl: run sets it at the very end, after worlds are saved, and
     * stopThreadAndWait waits on the same monitor for it.
     */
    private boolean stopped;
    private final Object stopControl = new Object();

    /**
     * Stays at -1 unless the template has a Coordinate element; the value is reported to the
     * social API as is.
     */
    public int coordinateX = -1;
    public int coordinateY = -1;
    /**
     * Maps a DirectionType constant to the name of the channel in that direction; filled from the
     * Neighbor element.
     */
    public Map<Integer, String> neighboringChannels = new HashMap<Integer, String>();

    public Channel() {
        // A synchronized map because join threads add and remove worlds while the channel thread
        // reads and removes them; compound get-then-put steps also lock on the map itself.
        worlds = Collections.synchronizedMap(new HashMap<String, World>());
    }

    /**
     * updates the channel state to social server in a separate thread in order not to block game thread.
     */
    private void updateChannelState() {
        // Only the game server configuration reports state; any other configuration returns
        // without starting a thread.
        if( S.serverConfiguration != ServerConfiguration.GameServerConfiguration ){
            return;
        }

        // A new thread is started for each report, and the fields it reads are taken when that
        // thread runs, not when it was started.
        new Thread("Channel Update Thread") {
            @Override
            public void run(){
                if( S.server == null ){
                    return;
                }

                SocialEnums.GameMode gameMode = getGameMode();
                String mapName = state.mapName;
                int gameServerPort = S.config.port;
                String gameServerName = S.config.gameServerName;
                short gameServerId = S.config.serverId;
                String version = S.config.version;

                Log.v("prepare to update channel for " + channelName + ".");

                // Encodes the neighbors as a JSON object keyed by the direction number, with each
                // entry holding the neighboring channel name under "value".
                Json json = new Json(JsonWriter.OutputType.minimal);
                json.setWriter(new StringWriter());
                json.writeObjectStart();
                Iterator<Map.Entry<Integer, String>> iterator = neighboringChannels.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, String> next = iterator.next();
                    json.writeObjectStart(String.valueOf(next.getKey()));
                    json.writeValue("value", next.getValue());
                    json.writeObjectEnd();
                }
                json.writeObjectEnd();
                // The first getWriter returns the libGDX JsonWriter, and its getWriter returns the
                // StringWriter set above, which holds the text.
                String neighboringChannelsJsonStr = json.getWriter().getWriter().toString();
                
                ChannelAPI channelAPI = Api.social.channelAPI();
                // onlinePlayersCount is the total from the loop's last successful tick.
                channelAPI.updateChannel(channelName, S.config.address, gameMode
                        , channelCategory, mapName, isLandingChannel, requiredLevel, coordinateX, coordinateY, neighboringChannelsJsonStr, channelOrder
                        , onlinePlayersCount, maxPlayers, gameServerPort
                        , gameServerName, gameServerId, version);
                Log.v("updated channel for " + channelName + ".");
            }
        }.start();
    }

    /**
     * Closure and Intro channels, and any other type, are reported as GameMode.None.
     */
    private SocialEnums.GameMode getGameMode() {
        SocialEnums.GameMode gameMode = SocialEnums.GameMode.None;
        switch (state.type) {
            case ChannelState.Private:
                gameMode = SocialEnums.GameMode.Private;
                break;
            case ChannelState.PvE:
                gameMode = SocialEnums.GameMode.PvE;
                break;
            case ChannelState.PvP:
                gameMode = SocialEnums.GameMode.PvP;
                break;
            default:
                break;
        }
        return gameMode;
    }

    @Override
    public void run() {
        running = true;
        lastTimeInNanoseconds = System.nanoTime();
        lastChannelStateUpdateNanoseconds = 0;

        Log.i(channelName + " channel started.");

        int errorCount = 0;

        // MAIN LOOP for a channel
        while( running ) {
            long now = System.nanoTime();
            // Elapsed seconds since the previous tick; a 33 ms sleep plus 2 ms of work gives about
            // 0.035.
            float dt = (now - lastTimeInNanoseconds) / 1000000000.0f;
            lastTimeInNanoseconds = now;

            // Reports at most once per ten-minute interval, measured from the last report time.
            if( now > (lastChannelStateUpdateNanoseconds + UPDATE_INTERVAL_NANOS) ){
                lastChannelStateUpdateNanoseconds = now;
                updateChannelState();
            }

            try {
                // The snapshot is rebuilt only when worlds were added or removed. Copying the
                // values into an ArrayList takes them in one call instead of iterating the shared
                // map while other threads change it.
                if( worldsChanged ){
                    worldsChanged = false;
                    updatingWorlds.clear();
                    for( World world : new ArrayList<World>(worlds.values()) ){
                        updatingWorlds.add(world);
                    }
                }

                int tmpOnlinePlayersCount = 0;

                // update each world instance of the channel individually
                for( int i=0; i<updatingWorlds.size; i++ ){
                    // Reads the Array's backing array directly; only indices below size are valid.
                    World world = updatingWorlds.items[i];
                    // A non-private world whose update returns false is left in the map and keeps
                    // being updated on later ticks.
                    if( !world.update(dt)) {
                        if( state.isPrivate() ){
                            // a private channel's world is removed once its update returns false.
                            world.shutdownInBackground();
                            // Removing the world here is possible because the loop walks the
                            // snapshot, not the map; the flag makes the next tick rebuild the
                            // snapshot without it.
                            worldsChanged = true;
                            worlds.remove(world.name);
                        }
                    }
                    // A world removed in this tick is still counted in this tick's total.
                    tmpOnlinePlayersCount += world.getOnlinePlayerCount();
                }

                // Any successful tick resets the count, so only eleven consecutive failing ticks
                // end the loop, since ++errorCount reaches 11 > 10.
                errorCount = 0;
                onlinePlayersCount = tmpOnlinePlayersCount;
            }
            catch( Throwable ex ){
                ex.printStackTrace();
                Log.e("Channel " + channelName + " error (" + errorCount + ")", ex);

                if( ++ errorCount > 10 ){
                    break;
                }
            }

            try{
                // Caps the loop at roughly 30 ticks per second.
                Thread.sleep(33);
            }
            catch( InterruptedException e ){
                // An interrupt ends the loop after this iteration and goes on to the shutdown
                // saves.
                running = false;
            }
        }

        // shutting down
        for( World world : new ArrayList<World>(worlds.values()) ){
            Log.v("Saving world and player state: " + world.name);
            try{
                // Each world is saved on its own; an exception is only printed, so the remaining
                // worlds are still saved.
                world.saveLastState(false);
                world.savePlayerStates();
            }
            catch( Exception e ){
                e.printStackTrace();
            }
        }

        // Cleared only after every world was saved, so no world is dropped unsaved by this step.
        worlds.clear();

        // errorCount is nonzero only if the last tick failed, for example 11 after the loop broke
        // on repeated errors.
        if( errorCount > 0 ){
            Log.report(this.channelName + " stopped with " + errorCount + " errors!");
        }
        else if( Log.verbose ){
            Log.i(this.channelName + " stopped gracefully.");
        }

        // Setting the flag under the monitor and notifying wakes any thread blocked in
        // stopThreadAndWait.
        synchronized (stopControl) {
            stopped = true;
            stopControl.notifyAll();
        }
    }

    /**
     * Written by the channel thread after each successful tick; read by getOnlinePlayersCount and
     * by the state update thread.
     */
    private int onlinePlayersCount;

    /**
     * The thread is named after channelName, so load should run first to set the name.
     */
    public void startThread(){
        new Thread(this, "Channel " + this.channelName).start();
    }

    public void stopThread(){
        // Only clears the flag; the loop exits after its current iteration, including the up-to-33
        // ms sleep.
        running = false;
    }

    public void stopThreadAndWait(){
        stopThread();
        // wait up to three times 20 seconds for the channel thread to stop
        int iters = 0;
        // The loop waits at most three times: with iters at 0, 1 and 2 it waits 20 s each, and at
        // 3 it logs and breaks, about 60 s in all. wait releases the monitor so run can set
        // stopped, and the loop leaves as soon as stopped is seen.
        synchronized(stopControl){
            do{
                if( stopped ){
                    break;
                }
                if( iters < 3 ){
                    Log.i("Waiting 20 seconds for channel thread: " + this.channelName + " to stop...");
                    try
                    {
                        stopControl.wait(20 * 1000);
                    }
                    catch( InterruptedException e ){
                        Log.e("Channel thread interrupted.");
                        break;
                    }
                }
                else{
                    if( !stopped ){
                        Log.e("Waited 60 seconds and the channel didn't stop.");
                    }
                    break;
                }
            }while( iters ++ < 3 );
        }
        Log.i("channel: " + this.channelName + " stopped.");
    }

    // ----------------------------------------------------------------
    // World operations
    /** The worlds managed by this channel. */
    public final Map<String, World> worlds;


    /**
     * @param worldName the name of world.
     * @return Returns the named World in this channel or creates a new one if it does not exist.
     */
    private World getOrInitializeWorld(String worldName) throws Throwable {
        // Under the map lock, a world that reports isLoading makes the caller fail with
        // ChannelLoadingException. A missing world is created and registered before loading, so
        // other joiners find it. Loading then runs outside the lock, so other worlds of the
        // channel are not blocked. worldsChanged is raised after load returns so the loop rebuilds
        // its snapshot.
        World world;
        boolean loadWorld = false;
        synchronized (worlds) {
            world = worlds.get(worldName);

            if (world != null && world.isLoading()) {
                throw new ChannelLoadingException(this.channelName + " not initialized, please wait a moment.");
            }

            if (world == null) {
                world = new World(this, worldName);
                loadWorld = true;
            }

            // Runs for an existing world too, where it puts the same instance back.
            worlds.put(worldName, world);
        }

        if (loadWorld) {
            world.load();
            worldsChanged = true;
        }

        return world;
    }

    /**
     * @param destination the destination in this channel for the player.
     * @param playerData the user data in this channel.
     * @param reposition whether or not to reposition this user.
     * @return Returns a user in the channel.
     * @note <strong>Important:</strong> If this method throws an exception the
     * player must be disconnected by the caller.
     */
    public Entity join(ChannelDestination destination, EntityData playerData, boolean reposition, boolean creatingNewPlayerData) throws Exception {
        // Stamps the channel name into the shared state before any world is used.
        state.channelName = channelName;


        // Picks the world: the resolved user key in a private channel, the channel name otherwise.
        String worldKey = destination.getLocationKey();
        World world = null;
        boolean failedFlag = false;
        try {
            world = getOrInitializeWorld(worldKey);
        }
        catch (ChannelLoadingException e) {
            throw e;
        }
        catch(WorldStateLoadException e) {
            worlds.remove(worldKey);
            throw e;
        }
        catch(Throwable e) {
            if (failedFlag) {
                world.failed();
            }
            // Any other failure also unregisters the world, is reported, and is rethrown wrapped
            // in a plain Exception.
            worlds.remove(worldKey);
            Log.report("Error loading " + worldKey, e);
            throw new Exception(e.getMessage(), e);
        }

        // Position is chosen in this order. A non-private channel whose location names a Dna uses
        // the closest location to the start point that matches that Dna. Otherwise a random
        // respawner is used, and otherwise the start point. New player data always uses the start
        // point, overriding any position found.
        if(reposition){
            Vector2 newPos = null;
            if( this.state.isPrivate() == false && DnaMap.contains(destination.getLocation())){
                Dna teleportDestination = DnaMap.get(destination.getLocation());
                newPos = world.findClosestLocation(initPosX, initPosY, teleportDestination);
            }

            if( newPos == null ){
                int respawnerNodeCount = world.terrain.respawners.size();
                if(respawnerNodeCount > 0){
                    // MathUtils.random(n) returns an int from 0 to n inclusive, so with 4
                    // respawners the index is 0 to 3.
                    newPos = world.terrain.respawners.get(MathUtils.random(respawnerNodeCount - 1));
                }
            }

            if ( newPos == null || creatingNewPlayerData ) {
                newPos = new Vector2(initPosX, initPosY);
            }
            // Without reposition the player keeps the position stored in playerData.
            playerData.setPositionState(newPos.x, newPos.y);
        }

        try {
            // An IllegalStateException from addPlayer is reported and wrapped; as the method's
            // note says, the caller must then disconnect the player.
            return world.addPlayer(playerData);
        }
        catch(IllegalStateException ex) {
            Log.report("Channel: unable to join " + playerData + " in world " + worldKey, ex);
            throw new Exception(ex.getMessage(), ex);
        }
    }

    /**
     * this methods returns a deep copy of current dna counter map.
     * @return
     */
    public Map<Dna, DnaCounter> getDnaCounterMap(){

        // Each copy is a new DnaCounter built from the Dna id and the normal limit, while the Dna
        // keys themselves are shared with the original map.
        Map<Dna, DnaCounter> dnaCounterMap = new HashMap<Dna, DnaCounter>(this.limitMap.size());
        for(Map.Entry<Dna, DnaCounter> entry : this.limitMap.entrySet()){
            DnaCounter dnaCounter = new DnaCounter(entry.getKey().id, entry.getValue().normal);
            dnaCounterMap.put(entry.getKey(), dnaCounter);
        }
        return dnaCounterMap;
    }

    /**
     * loads a channel based on given template(xml) and its key.
     *
     * @param channelKey
     */
    public void load(String channelKey){
        // The key is stored before reading, so reload uses it even if this load fails.
        this.channelKey = channelKey;
        try{
            // The DAO reads the stored template into XMLMessage, which parses the stream into an
            // XML element for loadProperties.
            Dao<Message> channelDao = S.daoProvider.get(S.Keys.Channels, channelKey);
            XMLMessage message = new XMLMessage(new XmlReader());
            channelDao.readUnversioned(message);
            this.loadProperties(message.getElement());

            // non-private channels load their world right away.
            if( !this.state.isPrivate() ){
                // Private channels create no world here; each player's world is created on demand
                // in join.
                this.getOrInitializeWorld(this.channelName);
            }
        }
        catch(Throwable throwable){
            // Any failure, including an invalid category or type, is rethrown as an
            // IllegalStateException naming the key.
            throw new IllegalStateException("Unable to load channel: " + channelKey, throwable);
        }
    }

    private void loadProperties(XmlReader.Element el) {
        /* Channel category */
        String channelCategoryTag = el.get("Category");
        // An unknown or missing category converts to null and stops the load.
        this.channelCategory = SocialEnums.convertFromChannelCategoryTag(channelCategoryTag);
        if (this.channelCategory == null) {
            throw new IllegalStateException("Invalid channel category: " + channelCategoryTag);
        }

        /* Is landing channel? */
        this.isLandingChannel = el.getBoolean("IsLandingChannel", false);

        /* Channel order */
        this.channelOrder = el.getInt("Order", Short.MAX_VALUE);

        /* Channel name */
        this.channelName = el.get("Name");

        /* Channel type: 1 private, 2 pve, 3 pvp, 4 closure, 5 intro */
        String typeName = el.get("Type");
        // The match ignores case, and the name is read first so the error for an unknown type
        // names the channel.
        if ("private".equalsIgnoreCase(typeName)) {
            this.state.type = ChannelState.Private;
        } else if ("pve".equalsIgnoreCase(typeName)) {
            this.state.type = ChannelState.PvE;
        } else if ("pvp".equalsIgnoreCase(typeName)) {
            this.state.type = ChannelState.PvP;
        } else if ("closure".equalsIgnoreCase(typeName)) {
            this.state.type = ChannelState.Closure;
        } else if ("intro".equalsIgnoreCase(typeName)) {
            this.state.type = ChannelState.Intro;
        } else {
            throw new IllegalStateException("Invalid channel type: " + this.channelName + " " + typeName);
        }

        /* Channel map name */
        this.state.mapName = el.get("Map");

        /* Allow secure items */
        this.state.allowSecureItems = el.getBoolean("AllowSecureItems", true);

        /* Wave */
        XmlReader.Element waveEl = el.getChildByName("Wave");
        // Whether a Wave element is present decides state.spawnWaves; without one, wave stays as
        // it was.
        if (waveEl != null) {
            this.state.spawnWaves = true;
            this.wave = new ChannelWave();
            this.wave.loadFromXML(waveEl);
        } else {
            this.state.spawnWaves = false;
        }

        this.requiredLevel = el.getInt("RequiredLevel", 0);
        this.minPlayerHealth = el.getFloat("MinPlayerHealth", 0f);
        this.maxPlayers = el.getInt("MaxPlayers", 0);

        /* Get the chance of drop */
        this.chanceOfDropItem = el.getFloat("ChanceOfDropItem", 10f*1f);

        /* Difficulty */
        XmlReader.Element difficulty = el.getChildByName("Difficulty");
        if(difficulty != null) {
            // The percentage is doubled and scaled: Min 50 becomes 1.0 and Max 75 becomes 1.5;
            // without a Difficulty element both are 1.
            this.minDifficulty = 2*difficulty.getFloatAttribute("Min") / 100f;
            this.maxDifficulty = 2*difficulty.getFloatAttribute("Max") / 100f;
        }
        else {
            this.minDifficulty = 1f;
            this.maxDifficulty = 1f;
        }

        /* Starting point */
        XmlReader.Element startAt = el.getChildByName("StartAt");
        // StartAt is read without a null check, so every template must contain it.
        this.initPosX = startAt.getFloatAttribute("X");
        this.initPosY = startAt.getFloatAttribute("Y");

        /* Reposition point */
        this.repositionPosX = this.initPosX;
        this.repositionPosY = this.initPosY;
        XmlReader.Element repositionAt = el.getChildByName("RepositionAt");
        if(repositionAt != null){
            this.repositionPosX = repositionAt.getFloatAttribute("X");
            this.repositionPosY = repositionAt.getFloatAttribute("Y");
        }

        /* Coordinate */
        XmlReader.Element coordinate = el.getChildByName("Coordinate");
        if(coordinate != null){
            this.coordinateX = coordinate.getInt("X");
            this.coordinateY = coordinate.getInt("Y");
        }

        /* neighbor */
        XmlReader.Element neighbor = el.getChildByName("Neighbor");
        if(neighbor != null){
            // The two arrays run in parallel, so the letter at index i maps to the DirectionType
            // constant at index i; directions with no name are left out.
            String[] directionStr = {"E", "S", "W", "N"};
            Integer[] directionInt = {DirectionType.E, DirectionType.S, DirectionType.W, DirectionType.N};
            for(int i = 0; i< directionStr.length; i++){
                String neighborChannelName = neighbor.get(directionStr[i]);
                if(neighborChannelName != null){
                    this.neighboringChannels.put(directionInt[i], neighborChannelName);
                }
            }
        }

        /* Immune time */
        this.immuneTime = el.getInt("ImmuneTime", 1);

        /* Marker timeout, read in minutes and stored multiplied by 60 */
        this.markerTimeout = el.getInt("MarkerTimeout", 15) * 60;

        /* Initial time, read in minutes and stored multiplied by 60 */
        this.initialTime = el.getInt("InitialTime", 7) * 60;

        /* Vulnerability time */
        this.vulnerabilityTime = el.getInt("VulnerabilityTime", 30);

        this.requiredQuestToUnlock = el.get("RequiredQuestToUnlock", null);

        /* World time */
        XmlReader.Element worldTimeEl = el.getChildByName("WorldTime");
        if( worldTimeEl != null ){
            this.fixedWorldTime = new WorldTime();
            // Hours become minutes: the default hour 6 gives 360, and speed 0 holds the time
            // still.
            this.fixedWorldTime.time = worldTimeEl.getInt("Hour", 6) * 60;
            this.fixedWorldTime.speed = 0f;
        }

        /* Fixed world state */
        XmlReader.Element worldStateEl = el.getChildByName("WorldState");
        if( worldStateEl != null ){
            this.fixedWorldState = new WorldState();
            // DangerLevel is narrowed to a byte.
            this.fixedWorldState.dangerLevel = (byte) worldStateEl.getInt("DangerLevel", 0);
        }

        XmlReader.Element spawnerEl = el.getChildByName("Spawner");
        if( spawnerEl != null ){
            this.spawner = new ChannelSpawner();
            this.spawner.loadFromXML(spawnerEl);
        }

        /** dna limit info. */
        this.limitMap.clear();
        // Each child gives its Normal limit to every space-separated DNA name in its text, so a
        // child with Normal 5 and text "a b" adds two entries with limit 5. A name listed twice
        // keeps the last limit, and unknown names, including empty tokens from doubled spaces, are
        // logged and skipped.
        XmlReader.Element limitsEl = el.getChildByName("Limits");
        if (limitsEl != null) {
            final int count = limitsEl.getChildCount();
            for (int i = 0; i < count; i++) {
                XmlReader.Element limitEl = limitsEl.getChild(i);

                int normalValue = limitEl.getIntAttribute("Normal");

                String[] dnas = limitEl.getText().split(" ");
                for( String dnaName : dnas ){
                    if( DnaMap.contains(dnaName) ){
                        Dna dna = DnaMap.get(dnaName);
                        limitMap.put(dna, new DnaCounter(dna.id, normalValue));
                    }
                    else{
                        Log.e("Warning: DNA " + dnaName + " defined in <Limit> tag doesn't exists");
                    }
                }
            }
       }
   }

    /**
     * reloads the channel from its key.
     */
    public void reload(){
        // Re-runs load with the stored key, overwriting fields and refilling limitMap; the
        // existing world of a non-private channel is reused.
        this.load(this.channelKey);
    }

    /*
         * XMLMessage is a class to parse Channel template.
         */
    private class XMLMessage extends Message {
        /**
         * Adapts the DAO's Message reading to XML parsing: read stores the parsed root element,
         * and write does nothing.
         */
        private XmlReader.Element element;

        public XmlReader.Element getElement() {
            return element;
        }

        private XmlReader reader;

        public XMLMessage(XmlReader reader) {
            this.reader = reader;
        }

        @Override
        public void read(MessageInputStream in, short version) throws IOException {
            // The cast requires the stream the DAO passes to be an InputStream.
            this.element = this.reader.parse((InputStream) in);
        }

        @Override
        public void write(MessageOutputStream out) throws IOException {
        }
    }

    /**
     * Returns 0 until the first successful tick has run.
     */
    public int getOnlinePlayersCount() {
        return this.onlinePlayersCount;
    }
}
