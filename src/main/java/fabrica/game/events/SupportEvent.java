package fabrica.game.events;

import fabrica.api.message.Support;
import fabrica.game.session.Session;
import fabrica.network.Event;

public class SupportEvent extends Event<Session, Support> {

  public SupportEvent() {
    super((byte) 31);
  }

  @Override
  public void onTriggered(Session session, Support data) {
    // Only the Trapped type is handled, and every other support type is ignored.
    if(data.type == Support.Trapped) {
      session.requestTrappedTeleport();
      // The timer is read after the request and rounded up, so 4.2 s shows as 5.
      int secs = (int)Math.ceil(session.getTrappedTeleportTimer());
      session.sendNotification("SupportTrapped",""+secs);
    }

  }

  @Override
  protected Support create() {
    return new Support();
  }

}
