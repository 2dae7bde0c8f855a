/*
 * Sends LogHandler calls to the libGDX application logger: v goes to debug, i goes to log, and e
 * and report go to error. Report messages always use the tag "report". Tag filtering is not
 * supported, because filter and clearFilters do nothing.
 */
package fabrica.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

public class GdxLogHandler implements LogHandler
{
    public GdxLogHandler()
    {
        // The level is read from Log.verbose only once, here, so debug output from v appears only
        // if verbose was set before this handler was built. Gdx.app must already exist.
        Gdx.app.setLogLevel(Log.verbose ? Application.LOG_DEBUG : Application.LOG_INFO);
    }

    public void v(String tag, String msg)
    {
        Gdx.app.debug(tag, msg);
    }

    public void filter(String logTag)
    {

    }

    public void clearFilters()
    {

    }

    public void i(String tag, String msg)
    {
        Gdx.app.log(tag, msg);
    }

    public void e(String tag, String msg)
    {
        Gdx.app.error(tag, msg);
    }

    public void e(String tag, String msg, Throwable e)
    {
        Gdx.app.error(tag, msg, e);
    }

    public void report(String msg, Throwable ex)
    {
        Gdx.app.error("report", msg, ex);
    }

    public void report(String msg)
    {
        Gdx.app.error("report", msg);
    }
}
