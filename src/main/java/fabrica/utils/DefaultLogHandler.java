/*
 * Routes the LogHandler calls to one shared java.util.logging logger and installs a compact
 * one-line formatter. The tag arguments are ignored; i and report log at INFO, e at SEVERE and v
 * at FINEST.
 */
package fabrica.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class DefaultLogHandler implements LogHandler {

	private static Logger logger = Logger.getLogger( "com.fabrica" );

	public DefaultLogHandler() {
		// Constructing an instance swaps the formatter on the parent logger's first handler, which
		// affects every logger writing through it; the parent must have at least one handler or
		// this indexing throws.
		logger.getParent().getHandlers()[0].setFormatter( new SingleLogFormatter() );
	}

	public void filter( final String pattern ) {
		// Only one filter is kept: each call replaces the previous one, and records whose message
		// lacks the substring are dropped until clearFilters.
		logger.setFilter( new Filter() {
			@Override
			public boolean isLoggable( LogRecord record ) {
				return record.getMessage().contains( pattern );
			}
		} );
	}

	public void clearFilters() {
		logger.setFilter( null );
	}

	public void i( String tag, String msg ) {
		logger.info( msg );
	}

	public void e( String tag, String msg ) {
		logger.severe( msg );
	}

	public void e( String tag, String msg, Throwable e ) {
		logger.log( Level.SEVERE, msg, e );
	}

	public void v( String tag, String msg ) {
		logger.log( Level.FINEST, msg );
	}

	public void report( String msg, Throwable ex ) {
		logger.log( Level.INFO, msg, ex );
	}

	public void report( String msg ) {
		logger.log( Level.INFO, msg );
	}

	private class SingleLogFormatter extends Formatter {

		/**
		 * The Date and format object are reused across calls, so no per-record date object is
		 * created.
		 */
		Date dat = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss.SSS" );
		private String lineSeparator = "\n";

		public String format( LogRecord record ) {
			StringBuilder sb = new StringBuilder();
			// Minimize memory allocations here.
			dat.setTime( record.getMillis() );
			sb.append( sdf.format( dat ) );
			sb.append( " " );
			// Dont need class and function name
			String message = formatMessage( record );
			// Lines read as timestamp, two spaces, [LEVEL]: message, then a newline.
			sb.append( " [" + record.getLevel().getName() + "]" );
			sb.append( ": " );
			sb.append( message );
			sb.append( lineSeparator );
			if ( record.getThrown() != null ) {
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter( sw );
					// A thrown exception's stack trace follows the message line; failures while
					// rendering it are swallowed.
					record.getThrown().printStackTrace( pw );
					pw.close();
					sb.append( sw.toString() );
				}
				catch ( Exception ex ) {
				}
			}
			return sb.toString();
		}
	}

}
