/*
 * One checksum-list line: a checksum plus a file name, ordered by file name.
 */
package fabrica.updater;

import java.io.IOException;

public class RemoteFile implements Comparable<RemoteFile> {
	public String checksum;
	public String filename;

	public RemoteFile(String md5line) throws IOException
	{
		try{
			// Splitting on single spaces turns "abc  ./x" into "abc", "", "./x", so the name sits
			// at index 2; a line with fewer parts becomes an IOException.
			String[] split = md5line.trim().split(" ");
			checksum = split[0];
			filename = split[2];
		}catch(Throwable t){
			throw new IOException("Invalid result", t);
		}
	}
	
	public String getLocalFilename(){
		// Normalises the name to a leading slash: "./a/b" and "a/b" both become "/a/b", and "/a/b"
		// stays as it is.
		return filename.startsWith("./")?filename.substring(1,filename.length()):(!filename.startsWith("/")?"/"+filename:filename);
	}

	@Override
	public int compareTo(RemoteFile o) {
		return filename.compareTo(o.filename);
	}
}
