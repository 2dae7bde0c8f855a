/*
 * Adapts a libGDX FileHandle to FileWrapper: each operation forwards to the handle, and getParent,
 * child and listFiles wrap the resulting handles in new GdxFile objects. The constructor passes
 * handle.path() up as the filename, which replace relies on when the target is some other kind of
 * FileWrapper.
 */
package fabrica.utils.file;

import com.badlogic.gdx.files.FileHandle;

import fabrica.utils.FileWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * FileWrapper backed by a libGDX FileHandle; filename is the handle's path.
 */
public class GdxFile extends FileWrapper {
    private final FileHandle handle;

    public GdxFile(FileHandle handle) {
        super(handle.path());
        this.handle = handle;
    }

    @Override
    public String getName() {
        return handle.name();
    }

    @Override
    public boolean deleteDirectory() {
        return handle.deleteDirectory();
    }

    @Override
    public void delete() {
        handle.delete();
    }

    @Override
    public boolean exists() {
        return handle.exists();
    }

    @Override
    public FileWrapper getParent() throws IOException {
        return new GdxFile(handle.parent());
    }

    @Override
    public boolean mkdirs() throws IOException {
        handle.mkdirs();
        // FileHandle.mkdirs returns nothing, so success is judged afterwards by whether the path
        // is now a directory, which also holds when it already existed.
        return handle.isDirectory();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        // false means overwrite: an existing file is truncated, not appended to.
        return handle.write(false);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return handle.read();
    }

    @Override
    public void replace(FileWrapper target) {
        // A target of another kind is rebuilt from its filename, which the one-argument FileHandle
        // constructor treats as an absolute path.
        FileHandle targetHandle = target instanceof GdxFile ? ((GdxFile) target).handle : new FileHandle(target.filename);
        // The existing target is deleted first so that the move replaces it.
        if (targetHandle.exists()) {
            targetHandle.delete();
        }
        handle.moveTo(targetHandle);
    }

    @Override
    public FileWrapper child(String filename) {
        return new GdxFile(handle.child(filename));
    }

    @Override
    public List<FileWrapper> listFiles() {
        List<FileWrapper> result = new ArrayList<FileWrapper>();
        // list() gives an empty array for a plain file, so the result is then an empty list.
        for (FileHandle child : handle.list()) {
            result.add(new GdxFile(child));
        }
        return result;
    }

    @Override
    public String toString() {
        return handle.toString();
    }
}
