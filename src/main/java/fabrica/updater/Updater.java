/*
 * Brings a local storage folder in line with a server's checksum list over HTTP. run resolves the
 * storage root. getList then fetches a one-line version record, syncs the list file it names and
 * parses that file into RemoteFiles sorted by name. Each of these goes through syncFile, which
 * keeps a file whose MD5 already matches and otherwise copies or downloads it. Progress, errors
 * and completion go to the listener, and the first file that cannot be synced ends the run.
 */
package fabrica.updater;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public abstract class Updater implements Runnable {

	private static final int BUFFER_SIZE = 32768;

	/**
	 * The storage root, set at the start of run; every local path is resolved against it.
	 */
	private FileHandle files;

	private byte[] buffer = new byte[BUFFER_SIZE];
	private MD5Checksum checksum = new MD5Checksum();
	private final String host;
	private String path;
	private String localStoragePath;
	private final UpdaterListener listener;

	public Updater(String host, String versionPath, String localStoragePath,
			UpdaterListener listener) {
		this.host = host;
		this.path = versionPath;
		this.localStoragePath = localStoragePath;
		this.listener = listener;
	}

	private ArrayList<RemoteFile> getList() throws IOException {

		this.listener.onFileProgress("Checking for updates...", 50);

		String clientVersionResult = get("/version.updater");
		RemoteFile clientListFile = new RemoteFile(clientVersionResult);
		if (!syncFile(clientListFile))
			throw new IOException("Unable access update server.");

		// The record's tokens are checksum, empty, name and version, so "abc  ./files.txt 7"
		// yields version "7".
		String clientVersion = clientVersionResult.trim().split(" ")[3];
		// If the listener declines the version, run finishes without syncing anything and without
		// calling onComplete.
		if (listener.onVersionChange(clientVersion)) {

			this.listener.onFileProgress("Checking for updates...", 75);

			FileHandle downloaded = files.child(clientListFile
					.getLocalFilename());

			ArrayList<RemoteFile> result = new ArrayList<>();

			BufferedReader br = new BufferedReader(new FileReader(
					downloaded.file()));
			String line = null;
			while ((line = br.readLine()) != null) {
				try {
					result.add(new RemoteFile(line));
				} catch (Throwable t) {
					br.close();
					throw new IOException("Unable to parse");
				}
			}
			br.close();
			Collections.sort(result);

			this.listener.onFileProgress("Checking for updates...", 100);

			return result;
		}
		return null;
	}

	private boolean checkSum(RemoteFile remoteFile) throws MD5ChecksumException, IOException {

		boolean result = false;
		// A missing local file counts as a mismatch; the MD5 is only computed when the file
		// exists.
		FileHandle localFile = this.files.child(remoteFile.getLocalFilename());
		if (localFile.exists())
			result = remoteFile.checksum.equals(checksum.getMD5Checksum(localFile.file()));
		return result;
	}

	@Override
	public void run()
	{
		this.listener.onProgress(0);

		try {
			this.files = this.getOrCreateStorageDirectory(localStoragePath);
			ArrayList<RemoteFile> list = getList();
			if (list != null) {
				int size = list.size();
				int count = 0;

				for (int i = 0; i < list.size(); i++) {
					RemoteFile remoteFile = list.get(i);
					// Progress is computed before the file is synced, so for four files the
					// reports are 0, 25, 50 and 75, followed by onComplete.
					int progress = (count * 100) / size;

					// The first file that fails stops the run with onFailure, and files synced
					// earlier stay in place.
					if (!syncFile(remoteFile)) {
						this.listener.onFailure("Unable to sync files");
						return;
					}
					count++;
					this.listener.onProgress(progress);
				}

				this.listener.onComplete();
			}
		} catch(IOException e) {
			this.listener.onFailure(e.getMessage());
		}
	}

	private boolean syncFile(RemoteFile remoteFile)
	{
		try {
			boolean synced = true;

			boolean localFileMatchesRemote = false;
			try {
				// An IOException while reading the local file is treated the same as a checksum
				// mismatch.
				localFileMatchesRemote = checkSum(remoteFile);
			} catch (IOException e) { }

			if (localFileMatchesRemote)
				return synced;

			// Try the bundled assets first, then fall back to the server
			try {
				// The asset is only copied when no local file exists, so a stale local copy stays,
				// fails this check and moves on to the server download.
				downloadFromAssets(remoteFile.filename);
				if (checkSum(remoteFile))
					return synced;
			} catch (IOException e) {
				this.listener.onSyncError("Failed to download internal:" + remoteFile.filename + " - "
						+ e.getMessage(), "DownloadFromAssets", e);
			}

			// Up to three attempts; each failure is reported and followed by a three-second pause,
			// and an interrupted pause is ignored.
			for (int i = 0; i < 3; i++) {
				try {
					downloadFromServer(remoteFile.filename);
					if (!checkSum(remoteFile))
						throw new IOException("Invalid downloaded file (md5check): "+ remoteFile.filename);
					
					return synced;
				} catch (IOException e) {
					this.listener.onSyncError("Failed to download (" + i + "):" + remoteFile.filename + " - "
									+ e.getMessage(), "DownloadFromServer", e);
					try {
						Thread.sleep(3000);
					} catch (InterruptedException ex) {
					}
				}
			}
		} catch (MD5ChecksumException e) {
			// A checksum computation failure at any step abandons the file with no further
			// attempts.
			this.listener.onSyncError("Failed to check: " + remoteFile.filename + ". Cause: " + e.getMessage(), "MD5", e);
		}

		return false;
	}

	private void downloadFromAssets(String path) throws IOException {
		if (path.startsWith("./"))
			path = path.substring(1, path.length());
		else if (!path.startsWith("/"))
			path = "/" + path;

		// Looks the file up among the bundled assets under the storage path, using whatever
		// Gdx.files the host installed.
		FileHandle internalAssetFile = Gdx.files.internal(localStoragePath + "/" + path);

		if (internalAssetFile.exists()) {
			String statusFile = "Files";

			// The path's first folder names the status, so "/data/x.png" shows "Loading: data",
			// and a path without a folder shows "Files".
			int secondSlash = path.indexOf('/', 1);
			if (secondSlash > 1)
				statusFile = path.substring(1, secondSlash);

			String status = "Loading: " + statusFile;

			this.listener.onFileProgress(status, 0);

			FileHandle resultFile = storageFile(path);
			if (!resultFile.parent().exists())
				resultFile.parent().mkdirs();
			
			if (!resultFile.exists())
				internalAssetFile.copyTo(resultFile);

		}
	}

	/**
	 * The file of a listed path in the storage folder. A path that leads out of the folder is refused.
	 */
	private FileHandle storageFile(String path) throws IOException {
		FileHandle file = this.files.child(path);
		// Comparing canonical paths with a trailing separator refuses names such as "/../x" that
		// resolve outside the root, and refuses the root itself too.
		if (!file.file().getCanonicalPath().startsWith(this.files.file().getCanonicalPath() + File.separator))
			throw new IOException("Invalid file path: " + path);
		return file;
	}

	private void downloadFromServer(String path) throws IOException
	{
		String statusFile = "Files";

		int secondSlash = path.indexOf('/', 1);
		if (secondSlash > 1)
			statusFile = path.substring(1, secondSlash);

		String status = "Downloading: " + statusFile;

		this.listener.onFileProgress(status, 0);

		FileHandle resultFile = storageFile(path);
		URL url = buildUrl(path);

		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setConnectTimeout(10000);
		httpConn.setReadTimeout(10000);
		httpConn.setUseCaches(false);

		int responseCode = httpConn.getResponseCode();

		if (responseCode == HttpURLConnection.HTTP_OK)
		{
			if (!resultFile.parent().exists())
				resultFile.parent().mkdirs();
			if (resultFile.exists())
				resultFile.delete();

			OutputStream stream = resultFile.write(false);
			BufferedInputStream bufferinstream = null;

			try {
				int contentLength = httpConn.getContentLength();
				bufferinstream = new BufferedInputStream(httpConn.getInputStream());

				int contentRead = 0;

				while (true)
				{
					int bytesRead = 0;
					if ( (bytesRead = bufferinstream.read(this.buffer)) != -1)
					{
						stream.write(this.buffer, 0, bytesRead);
						contentRead += bytesRead;

						// The content length is -1 when the server does not send it, and then
						// per-chunk progress is skipped. The long multiply avoids overflow: 50,000
						// of 200,000 bytes gives 25.
						if (contentLength > 0)
							this.listener.onFileProgress(status, (int) ((contentRead*100L)/contentLength));
					}
					else
						break;
				}
			} finally {
				if (bufferinstream != null)
					bufferinstream.close();
				stream.close();
				httpConn.disconnect();
			}

			this.listener.onFileProgress(status, 100);
		}
		else {
			// Any status other than 200 becomes an IOException, which syncFile counts as a failed
			// attempt.
			httpConn.disconnect();
			throw new IOException("Error HTTP code: " + responseCode);
		}

		httpConn.disconnect();
	}
	
	private String get(final String path) throws IOException {
		URL url = buildUrl(path);

		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setConnectTimeout(10000);
		httpConn.setReadTimeout(10000);

		int responseCode = httpConn.getResponseCode();

		if (responseCode != HttpURLConnection.HTTP_OK) {
			httpConn.disconnect();
			throw new IOException("Error HTTP code: " + responseCode);
		} else {
			InputStream inputStream = httpConn.getInputStream();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						inputStream, "utf-8"));
				StringBuilder out = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without separators, so a multi-line body becomes one
					// string.
					out.append(line);
				}
				return out.toString();
			} finally {
				inputStream.close();
				httpConn.disconnect();
			}
		}
	}

	private URL buildUrl(String path) throws MalformedURLException
	{
		// Normalises the path to a single leading slash and adds the version path in front:
		// "updates" and "./x" give "/updates/x", fetched over HTTP from host.
		if (path.startsWith("./"))
			path = path.substring(1, path.length());
		else if (!path.startsWith("/"))
			path = "/" + path;

		String finalPath = this.path+path;
		if (!finalPath.startsWith("/"))
			finalPath = "/"+finalPath;

		return new URL("http", this.host, finalPath);
	}

	/**
	 * Supplies the storage root FileHandle for the given path; it is called once at the start of
	 * run.
	 */
	protected abstract FileHandle getOrCreateStorageDirectory(String path) throws IOException;
}
