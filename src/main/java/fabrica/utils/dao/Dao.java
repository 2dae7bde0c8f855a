/*
 * Reads and writes Message records to byte streams in two layouts. The versioned layout is a short
 * version number followed by records: the save methods write it, load reads back the first record
 * and open reads records until end of stream. The unversioned layout is one record with no header,
 * paired between saveUnversioned and readUnversioned. Subclasses supply the streams through the
 * public abstract methods and delegate to the protected helpers.
 */
package fabrica.utils.dao;

import fabrica.network.Message;
import fabrica.network.io.DataMessageInputStream;
import fabrica.network.io.DataMessageOutputStream;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.Visitor;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

public abstract class Dao<T extends Message> {
    public abstract void load(T instance) throws Exception;
    public abstract void open(T instance, Visitor<T> visitor) throws Exception;
    public abstract MessageInputStream open() throws Exception;
    public abstract void readUnversioned(T instance) throws Exception;
    public abstract void save(Collection<T> instances, short version) throws Exception;
    public abstract void save(T instance, short version) throws Exception;
    public abstract void saveInBackground(T instance, short version, SaveCallback callback) throws Exception;
    public abstract void saveUnversioned(T instance) throws Exception;
    
    /**
     * The same instance is refilled for every record, so a visitor that keeps records must copy
     * them. Every record is read with the single version taken from the header.
     */
    protected void open(InputStream istream, T instance, Visitor<T> visitor) throws Exception {
        try(DataMessageInputStream stream = new DataMessageInputStream(istream)) {
            short version = stream.readShort();
            try {
                // The loop ends only when a read throws EOFException. Any other exception is
                // printed and rethrown, since the visitor may have seen only some of the records.
                while(true) {
                    instance.read(stream, version);
                    visitor.visit(instance);
                }
            }
            catch(EOFException e) {
                // end of stream: all entries have been visited
            }
            catch(Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    protected void readUnversioned(InputStream istream, T instance) throws Exception {
        try(DataMessageInputStream stream = new DataMessageInputStream(istream)) {
            // A version of -1 marks data written without a header, as saveUnversioned produces, so
            // reading starts at the first byte of the record.
            instance.read(stream, (short) -1);
        }
    }
    protected void saveUnversioned(OutputStream ostream, T instance) throws Exception {
        try(DataMessageOutputStream stream = new DataMessageOutputStream(ostream)) {
            instance.write(stream);
        }
    }
    
    /**
     * Reads the header and then exactly one record; any later records are left unread.
     */
    protected void load(InputStream istream, T instance) throws Exception {
        try(DataMessageInputStream stream = new DataMessageInputStream(istream)) {
            short version = stream.readShort();
            instance.read(stream, version);
        }
    }
    
    /**
     * Unlike the other helpers, this one neither reads the header nor closes the stream, so the
     * caller reads the version and closes the stream itself.
     */
    protected MessageInputStream open(InputStream istream) throws Exception {
        return new DataMessageInputStream(istream);
    }

    /**
     * Writes the header once, then the instances in the collection's iteration order; an empty
     * collection yields only the version.
     */
    protected void save(OutputStream ostream, Collection<T> instances, short version) throws Exception {
        try(DataMessageOutputStream stream = new DataMessageOutputStream(ostream)) {
            stream.writeShort(version);
            for(T instance : instances) {
                instance.write(stream);
            }
        }
    }

    protected void save(OutputStream ostream, T instance, short version) throws Exception {
        try(DataMessageOutputStream stream = new DataMessageOutputStream(ostream)) {
            stream.writeShort(version);
            instance.write(stream);
        }
    }

    protected void saveInBackground(final OutputStream ostream, T instance, short version, final SaveCallback callback) throws Exception {
        // The record is encoded into memory on the calling thread, so later changes to instance do
        // not reach the output, and encoding errors are thrown here instead of going to the
        // callback.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        MessageOutputStream stream = new DataMessageOutputStream(baos);
        stream.writeShort(version);
        instance.write(stream);
        (new Thread() {
            public void run() {
                try {
                    baos.writeTo(ostream);
                    ostream.flush();
                    ostream.close();
                    callback.onSuccess();
                }
                catch (IOException e) {
                    try {
                        ostream.close();
                    }
                    catch (IOException ignored) {
                    }
                    callback.onFailure(e);
                }
            }
        }).start();
    }

    public interface SaveCallback {
        void onSuccess();
        void onFailure(Exception e);
    }
}
