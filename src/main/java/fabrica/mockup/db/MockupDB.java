/*
 * Keeps one shared instance of each mock DAO in static final fields. As a result, every caller,
 * such as the mock user API, reads and changes the same sessions, users, channels, clans,
 * memberships and mail.
 */
package fabrica.mockup.db;

import fabrica.mockup.db.dao.MockupChannelDao;
import fabrica.mockup.db.dao.MockupClanDao;
import fabrica.mockup.db.dao.MockupClanMemberDao;
import fabrica.mockup.db.dao.MockupGameSessionDao;
import fabrica.mockup.db.dao.MockupMailDao;
import fabrica.mockup.db.dao.MockupUserDao;

public class MockupDB {
    public final static MockupUserDao userDao = new MockupUserDao();
    public final static MockupGameSessionDao gameSessionDao = new MockupGameSessionDao();
    public final static MockupChannelDao channelDao = new MockupChannelDao();
    public final static MockupClanDao clanDao = new MockupClanDao();
    public final static MockupClanMemberDao clanMemberDao = new MockupClanMemberDao();
    public final static MockupMailDao mailDao = new MockupMailDao();
}
