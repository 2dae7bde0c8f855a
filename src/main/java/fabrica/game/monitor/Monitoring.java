/*
 * Runs an embedded HTTP server on the configured monitor port that reports on the game server and
 * controls it, with routing in serve by the ending of the URI. Every route except /sessions first
 * calls auth, which compares the "k" query parameter with the configured key. Each handler appends
 * its HTML or JSON to a single StringBuilder that becomes the response body. The counters stored
 * in fields are filled by updateMemAndCPU, which the stats and query pages call first, so
 * /sessions returns whatever the last refresh stored. The html helper escapes user-supplied text
 * before it goes into markup.
 */
package fabrica.game.monitor;

import com.badlogic.gdx.utils.JsonWriter;

import fabrica.api.Failure;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.session.PlayerInfo;
import fabrica.api.type.EntityType;
import fabrica.api.type.EquipType;
import fabrica.api.type.Group;
import fabrica.game.S;
import fabrica.game.channel.Channel;
import fabrica.game.data.EntityData;
import fabrica.game.session.PlayerState;
import fabrica.game.session.Session;
import fabrica.game.utils.SessionWrapper;
import fabrica.game.world.World;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.utils.LevelUtils;
import fabrica.utils.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.management.ManagementFactory;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class Monitoring extends NanoHTTPD {
    /**
     * Chat columns are read from this monitor's map while holding the map's lock, and each line
     * list is read while holding that list's own lock.
     */
    public final ChatMonitor chatMonitor = new ChatMonitor();

    /**
     * These fields are snapshots written only by updateMemAndCPU; until its first call they stay
     * zero.
     */
    private int sessionCount;
    private int threadCount;
    private int activeSessionCount;
    private long usedMemory;
    private long freeMemory;
    private long totalMemory;
    private double cpuUsage;

    /**
     * start() runs inside the constructor, so a constructed instance is already listening on the
     * configured port.
     */
    public Monitoring() throws IOException {
        super(S.config.monitorServerPort);
        start();
        Log.i("Connection monitoring started on port: " + S.config.monitorServerPort + ".");
    }

    public void updateMemAndCPU() {
        // Integer division truncates to whole megabytes, so 1,572,864 bytes is reported as 1.
        final int mb = 1024 * 1024;

        sessionCount = S.server.getSessionCount();
        // A session counts as active only when it has a player and that player reports active, so
        // activeSessionCount is never above sessionCount taken from the same walk.
        int active = 0;
        for (Session session : S.server.getSessions()) {
            if (session.player != null && session.player.isActive()) {
                active++;
            }
        }
        activeSessionCount = active;

        threadCount = ManagementFactory.getThreadMXBean().getThreadCount();
        Runtime runtime = Runtime.getRuntime();
        // Used memory is the current heap size minus its free part, not a share of the maximum
        // heap the JVM may grow to.
        usedMemory = (runtime.totalMemory() - runtime.freeMemory()) / mb;
        freeMemory = runtime.freeMemory() / mb;
        totalMemory = runtime.totalMemory() / mb;

        // This is the system load average rather than a percentage, and the JDK returns a negative
        // value on platforms where it is unavailable.
        cpuUsage = ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage();
    }

    @Override
    public void stop() {
        // The parent stops the listener first; the log line follows only if that call returns.
        super.stop();
        Log.i("Connection monitoring stopped.");
    }

    @Override
    public Response serve(String uri, Method method, Map<String, String> header, Map<String, String> params, Map<String, String> files) {
        // On a failed key check auth writes the unauthorized page into this same builder, so that
        // page becomes the whole response.
        StringBuilder sb = new StringBuilder();

        // Routes match by suffix and are tried in this order, so the first matching ending wins
        // and any path ending in "/query" reaches the JSON stats.
        if (uri.endsWith("/query")) {
            if (auth(params, sb)) {
                jsonStats(params, sb);
            }
        } else if (uri.endsWith("/stats")) {
            if (auth(params, sb)) {
                stats(params, sb);
            }
        } else if (uri.endsWith("/chat")) {
            if (auth(params, sb)) {
                chat(params, sb);
            }
        } else if (uri.endsWith("/user")) {
            if (auth(params, sb)) {
                user(params, sb);
            }
        } else if (uri.endsWith("/sessions")) {
            // Needs no key and does not refresh, so it returns the session count from the most
            // recent stats or query request.
            sb.append(sessionCount);
        } else if (uri.endsWith("/exit")) {
            if (auth(params, sb)) {
                // /exit and /update both call exit with code 0 and differ only in the Failure
                // reason passed; "OK" is appended after exit returns.
                S.server.exit((byte) 0, new Failure(Failure.UNKNOWN, ""));
                sb.append("OK");
            }
        } else if (uri.endsWith("/update")) {
            if (auth(params, sb)) {
                S.server.exit((byte) 0, new Failure(Failure.UPDATING_SERVER, ""));
                sb.append("OK");
            }
        } else if (uri.endsWith("/verbose")) {
            if (auth(params, sb)) {
                // Each call flips the flag, so two calls in a row restore the previous level.
                Log.verbose = !Log.verbose;

                // The empty name selects the java.util.logging root logger; the level is set on
                // the logger and on each of its handlers because a handler filters records by its
                // own level as well.
                Logger root = LogManager.getLogManager().getLogger("");
                Handler[] handlers = root.getHandlers();
                Level level = Log.verbose ? Level.FINEST : Level.INFO;
                root.setLevel(level);
                for (Handler h : handlers) {
                    h.setLevel(level);
                }
                Log.i("Verbose: " + (Log.verbose ? "on" : "off"));
            }
        } else if (uri.endsWith("/maintenance")) {
            if (auth(params, sb)) {
                // Nothing is appended on success, so an authorized maintenance request gets an
                // empty body.
                S.server.setMaintenanceMode();
            }
        } else {
            // Any other path, including "/", serves a small index page linking to the stats and
            // chat pages with the key in the query string.
            if (auth(params, sb)) {
                sb.append("<html>");
                sb.append("<head><title>Fabrica Monitor</title></head>");
                sb.append("<body>");
                sb.append("<p><a href='/stats?k=").append(S.config.monitorKey).append("'>Stats</a></p>");
                sb.append("<p><a href='/chat?k=").append(S.config.monitorKey).append("'>Chat</a></p>");
                sb.append("</body>");
                sb.append("</html>");
            }
        }
        if (Log.verbose)
            Log.v("Monitoring: " + uri + " params " + params.size());

        return new Response(sb.toString());
    }

    /**
     * The libGDX JsonWriter calls return the same writer, so root, channels, channelJson and the
     * rest all name one object; nesting is set only by the order of object/array calls and their
     * matching pop calls.
     */
    private void jsonStats(Map<String, String> params, StringBuilder sb) {
        updateMemAndCPU();

        JsonWriter writer = new JsonWriter(new StringWriter());
        try {
            JsonWriter root = writer.object()
                    .set("activeSessions", activeSessionCount)
                    .set("sessions", sessionCount)
                    .set("threads", threadCount)
                    .set("usedMemory", usedMemory)
                    .set("freeMemory", freeMemory)
                    .set("totalMemory", totalMemory)
                    .set("cpuUsage", cpuUsage);

            JsonWriter channels = root.object("channels");
            for (Channel channel : S.channels.values()) {
                JsonWriter channelJson = channels.object(channel.channelName);
                channelJson.set("playerCount", channel.getOnlinePlayersCount());

                // Iterates a copy of the entry set, so the loop walks a snapshot of the worlds
                // rather than the live map.
                for (Map.Entry<String, World> entry : new ArrayList<Map.Entry<String, World>>(channel.worlds.entrySet())) {
                    World world = entry.getValue();

                    JsonWriter worldJson = channels.object(world.name);
                    worldJson.set("playerCount", world.getOnlinePlayerCount());

                    JsonWriter playersArray = worldJson.array("players");
                    for (PlayerInfo playerInfo : world.getPlayerList().players) {
                        playersArray.value(playerInfo.name);
                    }
                    playersArray.pop();

                    JsonWriter entities = worldJson.object("entities");
                    MonitorWorldStats monitorWorldStats = new MonitorWorldStats(world);
                    // entityCount is the number of DnaStats entries in the list, not the sum of
                    // their counts.
                    entities.set("entityCount", monitorWorldStats.dnas.size());

                    JsonWriter entityArray = entities.array("items");
                    for (DnaStats dnaStats : monitorWorldStats.dnas) {
                        // Each array element is a one-key object mapping the dna name to its
                        // count.
                        entityArray.object().set(dnaStats.name, dnaStats.count).pop();
                    }
                    entityArray.pop();

                    entities.pop();
                    worldJson.pop();
                }
                channelJson.pop();
            }

            channels.pop();
            root.pop();
            sb.append(writer.getWriter().toString());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing "k" gives null, and equals(null) is false, so such requests are refused.
     */
    private boolean auth(Map<String, String> params, StringBuilder sb) {
        String key = params.get("k");
        boolean allow = S.config.monitorKey.equals(key);
        if (!allow) {
            sb.append("<html>");
            sb.append("<head><title>Fabrica Monitor</title></head>");
            sb.append("<body>");
            sb.append("<p>Unauthorized: Invalid key</p>");
            sb.append("</body>");
            sb.append("</html>");
        }
        return allow;
    }

    private void chat(Map<String, String> params, StringBuilder sb) {
        sb.append("<html>");
        sb.append("<head><title>Fabrica Monitor - Chat</title></head>");
        sb.append("<body style='font-size:0.7em'>");
        sb.append("<h1>Connection chat</h1>");
        sb.append("<table><tr>");
        // Without a filter every chat column is shown; with one, only the list stored under that
        // key is shown.
        String filter = params.get("filter");
        if (filter == null) {
            // Holds the map's lock for the whole walk; the filtered branch below holds it for its get.
            synchronized (chatMonitor.map) {
                for (Map.Entry<String, ArrayList<String>> entry : chatMonitor.map.entrySet()) {
                    writeChatColumn(entry.getKey(), entry.getValue(), sb);
                }
            }
        } else {
            ArrayList<String> data;
            synchronized (chatMonitor.map) {
                data = chatMonitor.map.get(filter);
            }
            // An unknown filter still renders one column, titled "Not found: <filter>" and left
            // empty.
            if (data == null) {
                writeChatColumn("Not found: " + filter, new ArrayList<String>(), sb);
            } else {
                writeChatColumn(filter, data, sb);
            }
        }
        sb.append("</tr></table>");
        sb.append("</body>");
        sb.append("</html>");
    }

    /**
     * The title is URL-encoded for the filter link and HTML-escaped for the visible text; the
     * lines are written from the end of the list back, so the last stored line appears first.
     */
    private void writeChatColumn(String title, ArrayList<String> source, StringBuilder sb) {
        String link = "#";
        try {
            // The link stays "#" only if UTF-8 encoding throws.
            link = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Unlikely
        }
        sb.append("<td style='vertical-align: top; margin-right: 20px;'>");
        sb.append("<p>").append("<a href='/chat?k=").append(S.config.monitorKey).append("&filter=").append(link).append("'>").append(html(title)).append("</a></p>");
        // Holds the list's lock while reading, so its size and indexes stay consistent during the
        // walk.
        synchronized (source) {
            for (int ii = source.size() - 1; ii >= 0; ii--) {
                sb.append(html(source.get(ii))).append("<br/>");
            }
        }
        sb.append("</td>");
    }

    private void stats(Map<String, String> params, StringBuilder sb) {
        updateMemAndCPU();

        sb.append("<html>");
        sb.append("<head><title>Fabrica Monitor</title></head>");
        sb.append("<body style='font-size:0.85em'>");
        sb.append("<h1>Connection stats</h1>");
        sb.append("<div>Sessions: ").append(activeSessionCount).append(" of ").append(sessionCount).append("</div>");
        sb.append("<div>Threads: ").append(threadCount).append("</div>");
        sb.append("<div>CPU: ").append(cpuUsage).append("</div>");
        sb.append("<div>Mem (used): ").append(usedMemory).append("mb</div>");
        sb.append("<div>Mem (free): ").append(freeMemory).append("mb</div>");
        sb.append("<div>Mem (total): ").append(totalMemory).append("mb</div>");
        sb.append("<div>Next global id: ").append(S.globalIds.peekCurrentId()).append("</div>");

        // An absent or unknown channel parameter yields null here, and the page then lists all
        // channels instead.
        Channel channel = S.channels.get(params.get("channel"));
        if (channel != null) {
            includeChannel(channel, params.get("world"), sb);
        } else {
            listChannels(sb);
        }
        sb.append("</body>");
        sb.append("</html>");
    }

    private void listChannels(StringBuilder sb) {
        sb.append("<h2>Channels</h2>");

        // The values are copied into a list before the loop, so the loop walks a snapshot of the
        // channels.
        ArrayList<Channel> list = new ArrayList<>(S.channels.values());
        for (Channel channel : list) {
            int worldCount = channel.worlds.size();
            int sessionCount = channel.getOnlinePlayersCount();
            sb.append("<div><a href='/stats?k=").append(S.config.monitorKey).append("&channel=").append(html(channel.channelName)).append("'>").append(html(channel.channelName)).append("</a>: ");
            sb.append(worldCount).append(" worlds with ").append(sessionCount).append(" players");
            sb.append("</div>");
        }
    }

    private void includeChannel(Channel channel, String worldName, StringBuilder sb) {
        // With no world parameter, the world named after the channel is shown.
        if (worldName == null) {
            worldName = channel.channelName;
        }
        sb.append("<h2>").append(html(channel.channelName)).append(" @ ").append(html(worldName)).append("</h2>");

        // An empty world map gets its own message before any lookup by name is tried.
        if (channel.worlds.size() == 0) {
            error(sb, "No worlds running");
            return;
        }

        World world = channel.worlds.get(worldName);
        if (world == null) {
            error(sb, "World not found " + worldName + " in channel " + channel.channelName);
            return;
        }

        // Wave details appear only for channels that have a wave set.
        if (channel.wave != null) {
            sb.append("<h3>Wave mode: ").append(channel.wave.mode).append("</h3>");
            sb.append("<div>Map points: ").append(world.sumOfMapPoints).append("</div>");
            sb.append("<div>Max map points: ").append(channel.wave.maxMapPoints).append("</div>");
        }

        sb.append("<h3>Players: ").append(world.getOnlinePlayerCount()).append("</h3>");
        sb.append("<div>");
        for (PlayerInfo playerInfo : world.getPlayerList().players) {
            sb.append(html(playerInfo.name)).append(", ");
        }
        sb.append("</div>");

        sb.append("<h3>Dnas</h3>");

        MonitorWorldStats monitorWorldStats = new MonitorWorldStats(world);

        for (DnaStats dnaStats : monitorWorldStats.dnas) {
            sb.append("<div><b>");
            sb.append(html(dnaStats.name)).append(" ").append(dnaStats.count);
            // A negative normal value means none is defined, so only the name and count are shown
            // in bold.
            if (dnaStats.normal >= 0) {
                // The factor is printed with three decimals, so 0.12345 appears as "0.123" (with
                // the default locale's decimal mark).
                sb.append("</b> - normal: ").append(dnaStats.normal).append(" (").append(String.format("%.3f", dnaStats.normalizingFactor)).append(")");
            } else {
                sb.append("</b>");
            }
            sb.append("</div>");
        }
    }

    /**
     * The message is escaped, so a world or user name in it cannot add markup.
     */
    void error(StringBuilder sb, String msg) {
        sb.append("<p>Error: ").append(html(msg)).append("<p/>");
    }

    /**
     * Escapes the five HTML-special characters, so "a<b" becomes "a&lt;b". Null is rendered as the
     * text "null".
     */
    private static String html(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Loads the player by the "username" parameter and renders the character, account and session
     * fields, followed by a list of every item the character holds, nested items included.
     */
    private void user(Map<String, String> params, StringBuilder sb) {
        sb.append("<html>");
        sb.append("<head><title>Fabrica Monitor</title></head>");
        sb.append("<body style='font-size:0.85em'>");

        String username = params.get("username");
        if (username == null) {
            error(sb, "Missing username parameter");
            return;
        }

        SessionWrapper sessionWrapper;
        try {
            // Any exception from the lookup is reported as two error lines, the lookup failure and
            // then the exception class and message, before returning.
            sessionWrapper = SessionWrapper.findByUsername(username);
        } catch (Exception e) {
            error(sb, "Unable to load user data for: " + username);
            error(sb, String.valueOf(e.getClass()) + " " + e.getMessage());
            return;
        }

        EntityData charState = sessionWrapper.getEntityState();
        PlayerState playerState = sessionWrapper.getPlayerState();
        sb.append("<h1>").append(html(username)).append("'s stats</h1>");

        sb.append("<div>Id: ").append(charState.id).append("</div>");
        if (sessionWrapper.user != null) {
            sb.append("<div>UserKey: ").append(sessionWrapper.user.userKey).append("</div>");
        }
        sb.append("<div>SessionKey: ").append(playerState.sessionKey).append("</div>");
        sb.append("<div>Name: ").append(html(charState.name)).append("</div>");
        sb.append("<div>Dna: ").append(html(DnaMap.get(charState.dnaId))).append("</div>");
        sb.append("<div>Type: ").append(EntityType.getName(charState.entityType)).append("</div>");
        sb.append("<div>Level: ").append(LevelUtils.level(charState.xp)).append("</div>");

        Channel channel = sessionWrapper.getChannel();
        if (channel != null) {
            sb.append("<div>Channel: ").append(html(channel.channelName)).append("</div>");
        }

        sb.append("<div>Game Credits: ").append(sessionWrapper.getGameCredits()).append("</div>");
        sb.append("<div>Premium Credits: ").append(sessionWrapper.getPremiumCredits()).append("</div>");

        sb.append("<div>Craft count: ").append(playerState.stats.craft).append("</div>");
        sb.append("<div>Kill count: ").append(playerState.stats.kill).append("</div>");
        sb.append("<div>Death count: ").append(playerState.stats.death).append("</div>");
        sb.append("<div>Friendly fire: ").append(playerState.stats.friendlyFire).append("</div>");

        sb.append("<div>Creation: ").append(new Date(playerState.stats.creationTimestamp)).append("</div>");
        sb.append("<div>Last signed in: ").append(new Date(playerState.stats.lastSignInTimestamp)).append("</div>");

        sb.append("<div>Health: ").append(charState.health).append("</div>");
        sb.append("<div>Energy: ").append(charState.energy).append("</div>");

        // Only a positive clanId leads to a clan lookup; zero or less shows "None".
        if (charState.clanId > 0) {
            ClanInfo clan = S.clanManager.findById(charState.clanId, false);
            sb.append("<div>Clan: ").append(html(clan.getTag())).append("</div>");
            sb.append("<div>Clan Role: ").append(sessionWrapper.user.clanMemberRole).append("</div>");
        } else {
            sb.append("<div>Clan: None</div>");
        }

        // Bit 1 of the player flags marks god mode
        if ((playerState.flags & 1) == 1) {
            sb.append("<div>God mode: on</div>");
        }

        // List stash
        if (charState.hasStash()) {
            sb.append("<div>Stash: ").append(charState.stash().size).append(" item(s)</div>");
        }

        // List items
        ArrayList<EntityData> items = new ArrayList<>();
        // Collects every descendant entity, with each child's own children added before the child
        // itself.
        recurseEntityItems(charState, items);
        // Sorts by dnaId ascending; Collections.sort is stable, so items with the same dnaId keep
        // their collection order.
        Collections.sort(items, new Comparator<EntityData>() {
            @Override
            public int compare(EntityData o1, EntityData o2) {
                return o1.dnaId < o2.dnaId ? -1 : o1.dnaId > o2.dnaId ? 1 : 0;
            }
        });
        if (items.size() > 0) {
            sb.append("<h2>").append(items.size()).append(" item(s)</h2>");
            sb.append("<ul>");
            for (EntityData item : items) {
                sb.append("<li>").append("[").append(item.id).append("] ").append(html(getItemName(item))).append("</li>");
            }
            sb.append("</ul>");
        }

        sb.append("</body>");
        sb.append("</html>");
    }

    /**
     * Returns the dna name, preceded by a quality word for equippable items and for enemy or
     * zombie dnas.
     */
    private String getItemName(EntityData item) {
        Dna dna = DnaMap.get(item.dnaId);

        float quality = item.quality;
        StringBuilder sb = new StringBuilder();
        // An entity counts as an enemy if its dna group has either the Enemy or the Zombie bit.
        boolean isEnemy = Group.hasGroup(dna.group, Group.Enemy) || Group.hasGroup(dna.group, Group.Zombie);
        // This condition reduces to isEnemy or equip != None, so only non-equippable, non-enemy
        // items appear without a quality word.
        if (!isEnemy && dna.equip != EquipType.None || isEnemy) {
            String qualityClassTag;
            // Thresholds are checked from the top down: 1.0 gives "Normal", 0.3 gives "VeryLow",
            // and 0 or less gives "Broken".
            if (quality >= 1.6) {
                qualityClassTag = "VeryHigh";
            } else if (quality >= 1.2) {
                qualityClassTag = "High";
            } else if (quality >= 0.8) {
                qualityClassTag = "Normal";
            } else if (quality >= 0.4) {
                qualityClassTag = "Low";
            } else if (quality > 0) {
                qualityClassTag = "VeryLow";
            } else {
                qualityClassTag = "Broken";
            }
            sb.append(qualityClassTag);
            sb.append(" ");
        }
        sb.append(dna.name);
        return sb.toString();
    }

    /**
     * Depth-first walk over listChildren that adds each child after its subtree, so the result is
     * in post-order and excludes the starting entity.
     */
    private void recurseEntityItems(EntityData entity, ArrayList<EntityData> result) {
        for (EntityData item : entity.listChildren()) {
            recurseEntityItems(item, result);
            result.add(item);
        }
    }

}
