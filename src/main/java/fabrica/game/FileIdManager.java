/*
 * Hands out 64-bit identifiers from a block owned by one server and keeps the last issued value in
 * storage under the key "ids." plus the server id. The constructor computes the block start, then
 * replaces it with the stored value when one exists. getNextId advances the counter under a lock,
 * and saveSnapshot writes it back under the same lock, so a save cannot interleave with an
 * increment.
 */
package fabrica.game;

import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;
import fabrica.utils.Log;
import fabrica.utils.dao.Dao;
import fabrica.utils.dao.DaoProvider;

import java.io.IOException;

public class FileIdManager extends IdManager {
    private static final short MAX_SERVER_ID = 256;
    /**
     * This is 2^56, so 256 servers each get an equal block and together span the whole long range.
     */
    private static long MAX_ID_PER_SERVER = 72057594037927936L;
    private long nextId = 0;
    private final Object lock = new Object();
    private final DaoProvider provider;

    public FileIdManager(short serverId, DaoProvider provider) {
        super("ids." + serverId);
        this.provider = provider;

        if(serverId >= MAX_SERVER_ID){
            throw new IllegalStateException("Invalid server id, min=0 max=" + (MAX_SERVER_ID - 1));
        }
        // The block start is offset by Long.MIN_VALUE: server 0 starts at Long.MIN_VALUE and
        // server 1 at Long.MIN_VALUE + 2^56. The first id handed out is one above this, because
        // getNextId increments before it returns.
        this.nextId = (long) serverId * MAX_ID_PER_SERVER + Long.MIN_VALUE;

        try {
            if(provider.keyExists(S.Keys.Identifiers, super.key)){
                Dao<IdMessage> idDao = provider.get(S.Keys.Identifiers, super.key);
                IdMessage data = new IdMessage();
                idDao.readUnversioned(data);
                nextId = data.getId();
            }
        } catch (Exception e) {
            // A saved value that cannot be read must not be replaced by a start value.
            Log.report("Unable to initialize IDs file", e);
            throw new IllegalStateException("Unable to initialize IDs file", e);
        }
    }

    @Override
    public void save() {
        try {
            Dao<IdMessage> idDao = provider.get(S.Keys.Identifiers, super.key);
            IdMessage data = new IdMessage(nextId);
            idDao.saveUnversioned(data);
        } catch (Throwable e) {
            // A failed save is only logged, so the caller is not told.
            Log.report("Unable to save global ids", e);
        }
    }

    @Override
    public long getNextId() {
        synchronized (lock){
            nextId++;
            return nextId;
        }
    }

    @Override
    public long peekCurrentId(){
        return nextId;
    }

    @Override
    public void saveSnapshot(){
        synchronized (lock){
            save();
        }
    }

    private static class IdMessage extends Message{
        long id;

		public IdMessage(){
        }

		public long getId() {
			return id;
		}

        public IdMessage(long id){
            this.id = id;
        }

        @Override
        public void read(MessageInputStream in, short version) throws IOException{
            id = in.readLong();
        }

        @Override
        public void write(MessageOutputStream out) throws IOException{
            out.writeLong(id);
        }
    }
}
