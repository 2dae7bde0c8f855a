/*
 * Sets up the client-side messenger. The constructor hands the base class a factory that builds
 * ClientSession connections, registers the event types this client handles, and then sets a data
 * version. The lifecycle hooks log when verbose and record analytics events, and onStart also
 * reports a Connecting status to the session manager. Exceptions are logged, reported to the
 * session manager as an Error status with their message, and recorded as an analytics event
 * carrying both the message and the throwable.
 */
package fabrica.session;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.network.Connection;
import fabrica.network.ConnectionFactory;
import fabrica.network.MessengerClient;
import fabrica.session.event.AnalyticsEventEvent;
import fabrica.session.event.ChatEvent;
import fabrica.session.event.ClanCreateResponseEvent;
import fabrica.session.event.ClansChangedEvent;
import fabrica.session.event.ContainerStateEvent;
import fabrica.session.event.CreditStateEvent;
import fabrica.session.event.DenialEvent;
import fabrica.session.event.DnaListEvent;
import fabrica.session.event.EntityAddEvent;
import fabrica.session.event.EntityRemoveEvent;
import fabrica.session.event.EntityUpdateEvent;
import fabrica.session.event.FailureEvent;
import fabrica.session.event.InitializeEvent;
import fabrica.session.event.ItemStateUpdateEvent;
import fabrica.session.event.MapMarkEvent;
import fabrica.session.event.MoveEvent;
import fabrica.session.event.NotificationEvent;
import fabrica.session.event.PlayerListEvent;
import fabrica.session.event.QuestStateEvent;
import fabrica.session.event.ReactionEvent;
import fabrica.session.event.StashStateEvent;
import fabrica.session.event.TimedOutEvent;
import fabrica.session.event.TravelAcceptedEvent;
import fabrica.session.event.WorldTimeEvent;
import fabrica.session.event.WorldUpdateEvent;
import fabrica.utils.Log;

/**
 * Implementation of the {@code Messenger} for the client side.
 * 
 *
 */
public class ClientMessenger extends MessengerClient {

  /**
   * Every connection the base class creates comes from this ClientSessionFactory, so each is a
   * ClientSession whose id is supplied by the session manager.
   */
  public ClientMessenger() {
    super(new ClientSessionFactory());
    register(new FailureEvent());
    register(new DenialEvent());
    register(new TimedOutEvent());
    
    register(new DnaListEvent());
    register(new EntityAddEvent());
    register(new EntityUpdateEvent());
    register(new EntityRemoveEvent());
    register(new ContainerStateEvent());
    register(new StashStateEvent());
    register(new ItemStateUpdateEvent());
    register(new MoveEvent());
    register(new CreditStateEvent());
    register(new WorldUpdateEvent());
    register(new WorldTimeEvent());
    
    register(new ChatEvent());
    register(new ReactionEvent());
    register(new InitializeEvent());
    register(new QuestStateEvent());
    register(new PlayerListEvent());
    
    register(new ClansChangedEvent());
    register(new MapMarkEvent());
    register(new AnalyticsEventEvent());
    register(new TravelAcceptedEvent());
    register(new NotificationEvent());
    
    register(new ClanCreateResponseEvent());
    
    // The data version is set only after all event registrations.
    setDataVersion((short) 35);
  }

  @Override
  protected void onStart() {
    if (Log.verbose) Log.v("ClientMessenger started");
    AnalyticsManager.event("D.MessengerOnStart", 300);
    // Only onStart pushes a status here; onStop records analytics but leaves the session manager's
    // status untouched.
    C.sessionManager.notifyConnectionStatus(ConnectionStatus.Connecting);
  }

  @Override
  protected void onStop() {
    if (Log.verbose) Log.v("ClientMessenger stopped");
    AnalyticsManager.event("D.MessengerOnStop", 300);
  }

  @Override
  public void handleException(String msg, Throwable e) {
    Log.e(msg, e);
    // The same message goes to the log, to the session manager and to analytics, so all three see
    // identical text.
    C.sessionManager.notifyConnectionError(ConnectionStatus.Error, msg);
    AnalyticsManager.event("D.NetException", 300, "msg", msg, "e", e);
  }


  /**
   * Package-private and static, so it needs no enclosing ClientMessenger instance.
   */
  static class ClientSessionFactory implements ConnectionFactory {

    @Override
    public Connection createConnection() {
      return new ClientSession();
    }

    @Override
    public int generateId() {
      // No id is generated locally; each call defers to the session manager.
      return C.sessionManager.getClientConnectionId();
    }

  }

}
