package fabrica.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An event handler that does not use a data description. Each packet is dispatched to the event registered
 * for its id on a single-threaded executor.
 */

@SuppressWarnings("UnusedDeclaration")
public class SimpleEventHandler extends EventHandler
{
    ExecutorService service;

    public SimpleEventHandler()
    {
        super( null, null );
        service = Executors.newSingleThreadExecutor();
    }

    public void dispatch( final Packet packet )
    {
        service.submit( new Runnable() {
            @Override
            public void run()
            {
                try {
                    events[packet.eventId].onTriggered( packet.session, packet.getMessage() );
                }
                catch( Throwable e ) {
                    packet.session.getConnection().onError( e );
                }
            }
        } );
    }

    public void stop()
    {
        service.shutdown();
    }
}
