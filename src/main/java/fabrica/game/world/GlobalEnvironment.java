/*
 * Runs the world clock on its own thread and restores its state from storage. The constructor
 * loads WorldTime from the DAO under a key built from the server id. start launches run, which
 * calls update roughly every 15 ms with the elapsed seconds. The same loop also fires clan reloads
 * and id snapshots on timers. When the loop ends, run saves the time and releases the semaphore
 * that stopAndWait blocks on.
 */
package fabrica.game.world;

import fabrica.api.world.WorldTime;
import fabrica.game.S;
import fabrica.utils.Log;
import fabrica.utils.dao.Dao;

import java.io.IOException;
import java.util.concurrent.Semaphore;

public class GlobalEnvironment implements Runnable {
	
	private volatile boolean running;
	private long lastTimeInNanoseconds;
	private float clanReloadTimer;
	private float saveIdsTimer;
	private String keyName;
	private volatile Semaphore stopSemaphore;
	
	public WorldTime worldTime;
	
	public GlobalEnvironment() throws Exception {
		worldTime = new WorldTime();
		// The key is per server, so servers that share a store keep separate clocks.
		keyName = "environment." + (int) S.config.serverId + ".state";
		setupProvider();
		worldTime.calculateNights();
	}

	protected void setupProvider() throws Exception {
		// If no saved state exists, or loading fails, the clock starts at 420.
		if (S.daoProvider.keyExists(S.Keys.Environment, keyName)) {
			Dao<WorldTime> dao = S.daoProvider.get(S.Keys.Environment, keyName);
			try {
				dao.load(worldTime);
			} catch (IOException e) {
				e.printStackTrace();
				worldTime.time = 420;
			}
		}
		else
			worldTime.time = 420;
	}

	public void stop() {
		running = false;
	}
	
	@Override
	public void run() {
		running = true;
		lastTimeInNanoseconds = System.nanoTime();
		Log.i("Global environment started.");
		int errorCount = 0;
		for (;;) {
			long now = System.nanoTime();
			// Elapsed nanoseconds become seconds, so a 15 ms sleep gives a dt of about 0.015.
			float dt = (now - lastTimeInNanoseconds) / 1000000000.0f;
			lastTimeInNanoseconds = now;
			
			try {
				update(dt);
				// The count is reset after every good update, so only errors in a row count toward
				// the limit.
				errorCount = 0;
			}
			catch (Throwable ex) {
				Log.report("GlobalEnvironment error (" + errorCount + ")", ex);
				// The loop gives up on the eleventh failure in a row and still falls through to
				// the save below.
				if (++errorCount > 10)
					break;
			}
			
			try {
				Thread.sleep(15);
			} catch (InterruptedException e) {
				// An interrupt is treated as a stop request.
				running = false;
			}
			
			if (running == false) break;
		}
		
		// The time is saved on every exit path from the loop, including the error limit.
		try {
			Dao<WorldTime> dao = S.daoProvider.get(S.Keys.Environment, keyName);
			dao.save(worldTime, (short) 41);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Log.i("Global environment stopped.");
		// This lets a thread waiting in stopAndWait continue once the state has been saved.
		if (stopSemaphore != null)
			stopSemaphore.release();
	}

	public void update(float dt) {
		worldTime.update(dt, S.config.worldSpeed);
		
		//check for hot clan reload
		clanReloadTimer += dt;
		// The timer is reset to zero rather than reduced, so any time past the interval is
		// dropped.
		if (clanReloadTimer > S.config.clanReloadInterval) {
			clanReloadTimer = 0;
			// The reload runs on its own thread so that it does not hold up the clock loop.
			new Thread("GlobalEnvironment.update") {
				@Override
				public void run() {
					S.clanManager.reload();
					Log.i("Clans reloaded");
				}
			}.start();
		}
		
		saveIdsTimer += dt;
		if (saveIdsTimer > S.config.worldSaveInterval) {
			saveIdsTimer = 0;
			S.globalIds.saveSnapshot();
		}
	}

	public synchronized void start() {
		if (running == false) {
			// running is set before the thread starts, so a second start call made before run
			// begins does not launch another loop.
			running = true;
			new Thread(this, "GlobalEnvironment").start();
		}
	}

	public void stopAndWait() {
		// Only the first caller creates the semaphore and blocks until run releases it. Later
		// callers see it already set and return at once.
		if (stopSemaphore == null) {
			stopSemaphore = new Semaphore(0);
			stop();
			try {
				stopSemaphore.acquire();
			} catch (InterruptedException e) {
			}
		}
	}
	
}
