/*
 * The first watch call creates one WatchService and starts one daemon thread running poll; later
 * calls only register more directories with that same service. poll blocks on take, turns each
 * event's relative name into a full path under the watched directory, and calls every registered
 * listener in turn. Listeners sit in a copy-on-write list, so one can be added while events are
 * being dispatched without disturbing the loop.
 */
package fabrica.utils;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches directories on a daemon thread and tells the listeners, on that thread, of each file
 * created, modified or deleted in them (not in subdirectories).
 */
public class SimpleDirectoryWatchService {
	public interface OnFileChangeListener {
		void onFileCreate(String filePath);

		void onFileModify(String filePath);

		void onFileDelete(String filePath);
	}

	private final List<OnFileChangeListener> listeners = new CopyOnWriteArrayList<OnFileChangeListener>();
	private WatchService watchService;

	public void addListener(OnFileChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * Throws IOException when the directory does not exist.
	 */
	public synchronized void watch(String directory) throws IOException {
		// The lazy start runs under the method's lock, so two concurrent first calls cannot create
		// two services or two threads.
		if (watchService == null) {
			watchService = FileSystems.getDefault().newWatchService();
			Thread thread = new Thread("SimpleDirectoryWatchService") {
				@Override
				public void run() {
					poll();
				}
			};
			// A daemon thread, so the watcher does not keep the JVM from exiting.
			thread.setDaemon(true);
			thread.start();
		}
		Paths.get(directory).register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
				StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
	}

	private void poll() {
		while (true) {
			WatchKey key;
			try {
				// Blocks until a registered directory has events; an interrupt ends the loop and
				// the thread.
				key = watchService.take();
			} catch (InterruptedException e) {
				return;
			}
			Path dir = (Path) key.watchable();
			for (WatchEvent<?> event : key.pollEvents()) {
				// OVERFLOW events carry no file name, so they are skipped rather than passed to
				// listeners.
				if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
					continue;
				}
				// The event context is relative to the watched directory: a.txt changing in /data
				// gives /data/a.txt.
				String filePath = dir.resolve((Path) event.context()).toString();
				for (OnFileChangeListener listener : listeners) {
					if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE) {
						listener.onFileCreate(filePath);
					} else if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
						listener.onFileModify(filePath);
					} else {
						listener.onFileDelete(filePath);
					}
				}
			}
			// Without reset the key is not signalled again, and no further events for that
			// directory would be delivered.
			key.reset();
		}
	}
}
