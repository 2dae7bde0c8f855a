/*
 * Runs tasks on numbered channels, with one single-thread executor per channel created the first
 * time that channel is used. dispatch and stop both lock on the instance while they touch the
 * channel map. stop takes a snapshot of the executors and shuts them all down under the lock, then
 * waits for each one outside it.
 */
package fabrica.sync;

import fabrica.utils.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ParalellExecutor {

	public static final int DEFAULT_SERIAL_CHANNEL = 0;
	private Logger logger = Logger.getLogger(ParalellExecutor.class.getName());
	/**
	 * Maps each channel number to its executor; it is only read or written while the instance lock
	 * is held.
	 */
	private HashMap<Integer, ExecutorService> executorChannels;
	/**
	 * One counter serves all channels, so threads get the names name1, name2 and so on, in the
	 * order they are created.
	 */
	private AtomicInteger counter;
	private final String name;
	
	public ParalellExecutor(String name) {
		executorChannels = new HashMap<>();
		counter = new AtomicInteger(0);
		this.name = name;
	}
	
	public synchronized void dispatch(final int channel, final Runnable runnable)
	{
		if (logger.getLevel()==Level.FINEST)
			logger.log(Level.FINEST, String.format(Locale.US,"[SYSTEM][DISPATCHER][%d] dispatching message on channel: %s", 	Thread.currentThread().getId(), channel));

		// Each channel gets its own single-threaded executor so tasks on a channel run in order
		if (!executorChannels.containsKey(channel)) {
			executorChannels.put(channel, Executors.newSingleThreadExecutor(new ThreadFactory(){
				@Override
				public Thread newThread(Runnable r) {
					return new Thread(r, ParalellExecutor.this.name + ParalellExecutor.this.counter.addAndGet(1));
				}
			}));
		}
		
		try
		{
			// After stop, an existing channel's executor refuses new work, and the task is then
			// dropped with only an info log line.
			executorChannels.get(channel).submit(runnable);
		}
		catch(RejectedExecutionException re)
		{
			logger.log(Level.INFO, "Rejecting task on channel " + channel);
		}
	}
	
	public void stop()
	{
		logger.info("[SYSTEM] stopping parallell executor");
		ExecutorService[] services;
		synchronized (this) {
			services = executorChannels.values().toArray(new ExecutorService[0]);
			for (ExecutorService executors : services)
				executors.shutdown();
		}
		// The waits run outside the lock so that dispatch is not blocked, and each executor may
		// take up to one minute.
		for(ExecutorService executors : services)
		{
			try {
				executors.awaitTermination(1, TimeUnit.MINUTES);
			} catch (InterruptedException ie) {
				Log.e("Failed to wait executor service", ie);
			}
		}
	}
	
	
	
}
