/*
 * Extends the default logger so error and report calls also append to a file. Each override first
 * delegates to the parent, then opens the file in append mode, writes a tagged message (plus a
 * stack trace when one is given) and closes it in finally. The tag argument is not written to the
 * file, and write failures are printed to standard error instead of being thrown.
 */
package fabrica.game.utils;

import fabrica.utils.DefaultLogHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * A log handler that also appends errors and reports to a file
 */
public class ServerLogHandler extends DefaultLogHandler {

	/**
	 * Receives both [e] and [report] entries, despite the constructor parameter naming only error
	 * logs.
	 */
	private final File reportLogFile;

	/**
	 * Constructor accepting the {@link File} to write to
	 * @param errorLogFile	the file to write error logs
	 */
	public ServerLogHandler(File errorLogFile) {
		this.reportLogFile = errorLogFile;
	}

	@Override
	public void e(String tag, String msg) {
		super.e(tag, msg);
		PrintWriter out = null;
		try {
			// The file is reopened for every message, so no handle is held between calls and
			// entries from earlier runs are kept.
			out = new PrintWriter(new BufferedWriter(new FileWriter(reportLogFile, true)));
			out.print("[e] ");
			out.println(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public void e(String tag, String msg, Throwable e) {
		super.e(tag, msg, e);
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(reportLogFile, true)));
			out.print("[e] ");
			out.println(msg);
			// The stack trace goes to the file writer, after the parent handler has already logged
			// it.
			e.printStackTrace(out);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public void report(String errMsg, Throwable e) {
		super.report(errMsg, e);
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(reportLogFile, true)));
			out.print("[report] ");
			out.println(errMsg);
			e.printStackTrace(out);
			// The end marker closes a multi-line entry so a report's stack trace can be told apart
			// from the following entries.
			out.println("[report] end");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
	}

	@Override
	public void report(String errMsg) {
		super.report(errMsg);
		PrintWriter out = null;
		try {
			out = new PrintWriter(new BufferedWriter(new FileWriter(reportLogFile, true)));
			out.print("[report] ");
			out.println(errMsg);
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (out != null) {
				out.close();
			}
		}
		
	}
}
