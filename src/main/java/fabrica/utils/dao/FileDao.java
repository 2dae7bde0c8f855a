/*
 * Binds the stream-based Dao helpers to one file, taking a fresh input or output stream from the
 * wrapped FileWrapper on each call. setFile points later calls at another file without creating a
 * new Dao.
 */
package fabrica.utils.dao;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.utils.FileWrapper;
import fabrica.utils.Visitor;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public class FileDao<T extends Message> extends Dao<T> {
    FileWrapper file;

    public FileDao(FileWrapper file) {
        this.file = file;
    }

    /**
     * Later calls use the new file, while a stream already returned by open() still reads the old
     * one.
     */
    public void setFile(FileWrapper file) {this.file = file;}
    
    @Override
    public void open(T instance, Visitor<T> visitor) throws Exception {
        // The file stream is closed here once every record has been visited or a read has failed.
        try (InputStream istream = file.getInputStream()) {
            super.open(istream, instance, visitor);
        }
    }
    
    @Override
    public void load(T instance) throws Exception {
        super.load(file.getInputStream(), instance);
    }
    
    @Override
    public void readUnversioned(T instance) throws Exception {
        super.readUnversioned(file.getInputStream(), instance);
    }

    @Override
    public void saveUnversioned(T instance) throws Exception {
        super.saveUnversioned(file.getOutputStream(), instance);
    }

    @Override
    public MessageInputStream open() throws Exception {
        // the caller owns the returned stream and closes it
        return super.open(file.getInputStream());
    }

    @Override
    public void save(Collection<T> instances, short version) throws Exception {
        // Writes one version header followed by every instance, which open(instance, visitor)
        // reads back record by record.
        try (OutputStream ostream = file.getOutputStream()) {
            super.save(ostream, instances, version);
        }
    }

    @Override
    public void save(T instance, short version) throws Exception {
        try (OutputStream ostream = file.getOutputStream()) {
            super.save(ostream, instance, version);
        }
    }

    @Override
    public void saveInBackground(T instance, short version, SaveCallback callback) throws Exception {
        // the background writer closes the stream once it is done
        super.saveInBackground(file.getOutputStream(), instance, version, callback);
    }
}
