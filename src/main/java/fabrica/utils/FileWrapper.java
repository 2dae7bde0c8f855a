/*
 * Abstract handle on a file or directory path. It lets callers check, create, read, write, list,
 * replace and delete entries without binding them to one storage back end. Subclasses implement
 * every operation, and the path given at construction stays in the final filename field.
 */
package fabrica.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public abstract class FileWrapper
{
    public final String filename;

    public FileWrapper(String filename)
    {
        this.filename = filename;
    }

    public abstract String getName();

    public abstract boolean deleteDirectory();

    public abstract void delete();

    public abstract boolean exists();

    public abstract FileWrapper getParent() throws IOException;

    public abstract boolean mkdirs() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract void replace(FileWrapper target);

    public abstract FileWrapper child(String filename);

    public abstract List<FileWrapper> listFiles();
}
