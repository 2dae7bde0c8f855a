/*
 * Adapts a java.io.File to the FileWrapper abstraction, so callers can open streams and create,
 * list, rename and delete local files through the common type. Each instance holds one File built
 * from the same path string it passes to the superclass as filename, and navigating to a child or
 * parent creates a new wrapper from a joined or parent path.
 */
package fabrica.utils.file;

import fabrica.utils.FileWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class StandardFileWrapper extends FileWrapper {
    private final File file;

    public StandardFileWrapper(String filename) {
        super(filename);
        file = new File(filename);
    }

    public StandardFileWrapper(FileWrapper parent, String child) {
        // Child paths are joined with a forward slash, so parent "data" and child "a.txt" give
        // "data/a.txt".
        this(parent.filename + "/" + child);
    }

    public StandardFileWrapper(File file) {
        // The inherited filename gets the full path, the same as file.
        super(file.getPath());
        this.file = file;
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new FileOutputStream(file);
    }

    @Override
    public boolean mkdirs() throws IOException {
        return file.mkdirs();
    }

    @Override
    public FileWrapper getParent() throws IOException {
        return new StandardFileWrapper(file.getParent());
    }

    @Override
    public String toString() {
        return file.toString();
    }

    @Override
    public void replace(FileWrapper destFile) {
        if (destFile.exists()) {
            destFile.delete();
        }
        if (!file.renameTo(new File(destFile.filename))) {
            throw new RuntimeException("Could not rename " + file + " to " + destFile);
        }
    }

    @Override
    public void delete() {
        file.delete();
    }

    @Override
    public FileWrapper child(String childFilename) {
        return new StandardFileWrapper(this, childFilename);
    }

    @Override
    public boolean deleteDirectory() {
        return deleteRecursively(file);
    }

    /**
     * Children are removed before the directory itself because File.delete only removes empty
     * directories; only the result of deleting f is returned, not that of its children.
     */
    private boolean deleteRecursively(File f) {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                deleteRecursively(c);
        }
        return f.delete();
    }

    @Override
    public List<FileWrapper> listFiles() {
        List<FileWrapper> result = new ArrayList<FileWrapper>();
        for (File fileEntry : file.listFiles()) {
            result.add(new StandardFileWrapper(fileEntry));
        }

        return result;
    }

    @Override
    public String getName() {
        return file.getName();
    }
}
