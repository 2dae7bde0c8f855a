/*
 * Runs the game's network front. It registers every handled event type with one EventHandler, then
 * listens through a Netty server and, when config.enableEnet is set, an ENet server one port
 * higher. A connection gets a Session when accepted, but that session joins the live queue only
 * through acceptSession. It leaves on disconnection or removeSession. Lookups, broadcasts,
 * maintenance shutdown and exit all walk that queue.
 */
package fabrica.game;

import fabrica.api.EventTracker;
import fabrica.api.Failure;
import fabrica.game.events.ActEvent;
import fabrica.game.events.AttackEvent;
import fabrica.game.events.BuildEvent;
import fabrica.game.events.BuyEvent;
import fabrica.game.events.CharChangedEvent;
import fabrica.game.events.ChatEvent;
import fabrica.game.events.ClanChangedEvent;
import fabrica.game.events.ClanCreateEvent;
import fabrica.game.events.CraftEvent;
import fabrica.game.events.EquipEvent;
import fabrica.game.events.HealEvent;
import fabrica.game.events.LabelEvent;
import fabrica.game.events.MarkEvent;
import fabrica.game.events.MoveEvent;
import fabrica.game.events.QuestInitEvent;
import fabrica.game.events.SellEvent;
import fabrica.game.events.SignInEvent;
import fabrica.game.events.SignedInEvent;
import fabrica.game.events.SignedOutEvent;
import fabrica.game.events.SocialEvent;
import fabrica.game.events.SupportEvent;
import fabrica.game.events.ThrowEvent;
import fabrica.game.events.TransferEvent;
import fabrica.game.events.TravelRequestEvent;
import fabrica.game.session.Session;
import fabrica.network.Connection;
import fabrica.network.ConnectionListener;
import fabrica.network.Event;
import fabrica.network.EventHandler;
import fabrica.network.Message;
import fabrica.network.enet.EnetServer;
import fabrica.network.netty.NettyServer;
import fabrica.social.api.response.body.UserInfo;
import fabrica.sync.ParalellExecutor;
import fabrica.utils.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Logger;

public class Server implements ConnectionListener {

	private int port;
	private EventHandler eventHandler;
	
	private EnetServer enetServer;
	private NettyServer nettyServer;
	
	Logger logger = Logger.getLogger(Server.class.getName());

	/**
	 * Cached pool: threads are made on demand, reused when idle, and each is named "Connection
	 * Async Job Thread".
	 */
	public ExecutorService asyncJobs = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "Connection Async Job Thread");
		}
	});
	
	/**
	 * A concurrent queue lets threads add and remove sessions while others iterate. Its iterators
	 * are weakly consistent and never throw ConcurrentModificationException.
	 */
	private ConcurrentLinkedQueue<Session> sessions = new ConcurrentLinkedQueue<Session>();
	
	/**
	 * Events are registered before either transport is built, and both transports share the same
	 * EventHandler. Only config.enableEnet is read from config.
	 */
	public Server (EventTracker tracker, ParalellExecutor executor, Config config) {
		this.eventHandler = new EventHandler(tracker, executor);
		
		this.register(new SignInEvent());
		this.register(new SignedInEvent());
		this.register(new SignedOutEvent());
		this.register(new MoveEvent());
		this.register(new ChatEvent());
		this.register(new AttackEvent());
		this.register(new HealEvent());
		this.register(new ThrowEvent());
		this.register(new TransferEvent());
		this.register(new ActEvent());
		this.register(new CraftEvent());
		this.register(new LabelEvent());
		this.register(new CharChangedEvent());		
		this.register(new TravelRequestEvent());
		this.register(new SocialEvent());
		this.register(new SellEvent());
		this.register(new EquipEvent());
		this.register(new QuestInitEvent());
		this.register(new SupportEvent());
		this.register(new MarkEvent());
		this.register(new BuildEvent());
		this.register(new BuyEvent());
		this.register(new ClanChangedEvent());
		this.register(new ClanCreateEvent());
		
		if (config.enableEnet) {
			Log.report("[SYSTEM][SERVER] Eanabling the enet server.");
			this.enetServer = new EnetServer(eventHandler, this);	
		}
		
		this.nettyServer = new NettyServer(eventHandler, this);	
	}

	public <T extends Message> void register (Event event) {
		eventHandler.register(event);
	}
	
	/**
	 * For port 7000, ENet starts first on 7001 when present, then Netty binds 7000.
	 */
	public void start (String address, int port) throws IOException, InterruptedException {
		this.port = port;
		
		if (enetServer != null) {
			Log.report("[SYSTEM][SERVER] Starting the enet server on port: "+(port+1));
			enetServer.start(address, port+1);
		}
		
		nettyServer.bind(address, port);
	}
	
	public int getPort () {
		return port;
	}
	
	/**
	 * Each session is sent the message and stopped but stays in the queue; it leaves through
	 * onDisconnection or removeSession.
	 */
	public void stopAllSessionsWithMessage (byte event, Message message) {
		Log.i("[SYSTEM][SERVER] Stopping "+sessions.size()+" sessions");
		for (Session session : sessions) {
			session.send(event, message);
			session.stop();
		}
	}
	
	// Session get methods
	
	public synchronized Session findSessionByUser (UserInfo user) {
		Session session;
		for (Iterator<Session> it = sessions.iterator(); it.hasNext();) {
			session = it.next();
			if (session != null && session.user != null && user.userKey.equals(session.user.userKey)) {
				return session;
			}
		}
		return null;
	}

	/**
	 * Linear scan that returns the first active session whose user has this key, or null.
	 */
	public Session findSessionByUserKey (String userKey) {
		Session session;
		for (Iterator<Session> it = sessions.iterator(); it.hasNext();) {
			session = it.next();
			if (session != null && session.user != null) {
				if (session.isActive() && userKey.equals(session.user.userKey)) {
					return session;
				}
			}
			
		}
		
		return null;
	}
	
	/**
	 * Works like findSessionByUserKey but compares the public user key.
	 */
	public Session findSessionByPublicUserKey (String publicUserKey) {
		Session session;
		for (Iterator<Session> it = sessions.iterator(); it.hasNext();) {
			session = it.next();
			if (session != null && session.user != null) {
				if (session.isActive() && publicUserKey.equals(session.user.publicUserKey)) {
					return session;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The username comparison ignores case.
	 */
	public Session findSessionByUsername (String username) {
		Session session;
		for (Iterator<Session> it = sessions.iterator(); it.hasNext();) {
			session = it.next();
			if (session != null && session.user != null) {
				if (session.isActive() && username.equalsIgnoreCase(session.user.username)) {
					return session;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Sends to every queued session, with no isActive check.
	 */
	public void broadcast (byte event, Message message) {
		for (Session session : sessions) {
			session.send(event, message);
		}
	}	
	
	public void stop () {	
		if (this.enetServer != null) {
			this.enetServer.stop();
		}
		
		this.nettyServer.stop();
	}
	
	/**
	 * Sessions are told and stopped before the transports close.
	 */
	public void exit (byte event, Message message) {
		this.stopAllSessionsWithMessage(event, message);
		this.stop();
	}
	
	/**
	 * Toggles the mode. From UpdatingServer it returns to None. From any other mode, every session
	 * is sent an UPDATING_SERVER failure as event 0 and stopped, then the mode becomes
	 * UpdatingServer.
	 */
	public void setMaintenanceMode () {
		if (S.config.maintenanceMode == MaintenanceMode.UpdatingServer) {
			Log.i("[SYSTEM][SERVER] Connection is on active status");
			S.config.maintenanceMode = MaintenanceMode.None;
		} else {
			Log.i("[SYSTEM][SERVER] Setting server to maintenance mode");			
			this.stopAllSessionsWithMessage((byte)0, new Failure(Failure.UPDATING_SERVER, ""));
			S.config.maintenanceMode = MaintenanceMode.UpdatingServer;
		}
	}
	
	@Override
	public void onConnectionAccepted (Connection connection) {
		// The session is only tied to the connection here; finders and broadcasts see it only
		// after acceptSession.
		Session session = new Session(connection);
		connection.setSession(session);
	}

	@Override
	public synchronized void onDisconnection (Connection connection) {
		Session session = (Session) connection.getSession();
		if (sessions.contains(session)) {
			logger.info("[SYSTEM][SERVER]  Disconneting session "+session);
			if (session.world != null) {
				session.world.remove(session.player);
			}
			session.stop();
			
			sessions.remove(session);
		}		
	}
	
	public int getSessionCount() {
		return sessions.size();
	}

	/**
	 * Returns the live queue, not a copy.
	 */
	public Queue<Session> getSessions() {
		return sessions;
	}

	public synchronized void acceptSession(Session session) {
		sessions.add(session);	
	}
	
	public synchronized void removeSession(Session session) {
		sessions.remove(session);
	}
	
}
