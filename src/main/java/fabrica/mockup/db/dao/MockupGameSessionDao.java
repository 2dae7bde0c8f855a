/*
 * Seeds one game session for the debug user and one for each of the five mockup users. Each
 * session is stored under its session key and linked by user key to the accounts in MockupUserDao.
 */
package fabrica.mockup.db.dao;

import fabrica.mockup.db.model.MockupGameSession;

public class MockupGameSessionDao extends MockupDao<MockupGameSession> {

    /**
     * X3Y3Key is the key MockupChannelDao gives the centre cell, the PvE channel with map Intro.
     * If that key changes there, these sessions point at no channel.
     */
    public MockupGameSessionDao() {
        // Build some mockup data: every session is connected to the X3Y3 channel.
        
        // Default / Dev Session
        MockupGameSession gameSession1 = new MockupGameSession();
        gameSession1.setConnectedChannelKey("X3Y3Key");
        // DEBUG_SESSION_KEY pairs with DEBUG_USER_KEY, the Admin user seeded in MockupUserDao.
        gameSession1.setSessionKey("DEBUG_SESSION_KEY");
        gameSession1.setUserKey("DEBUG_USER_KEY");
        save(gameSession1.getSessionKey(), gameSession1);
        
        // Sessions for the typical default Mockup Users:
        MockupGameSession user1session = new MockupGameSession();
        user1session.setConnectedChannelKey("X3Y3Key");
        // Session keys follow the pattern USERn_SESSION for UsernKey, from user 1 through user 5.
        user1session.setSessionKey("USER1_SESSION");
        user1session.setUserKey("User1Key");
        save(user1session.getSessionKey(), user1session);
        
        MockupGameSession user2session = new MockupGameSession();
        user2session.setConnectedChannelKey("X3Y3Key");
        user2session.setSessionKey("USER2_SESSION");
        user2session.setUserKey("User2Key");
        save(user2session.getSessionKey(), user2session);
        
        MockupGameSession user3session = new MockupGameSession();
        user3session.setConnectedChannelKey("X3Y3Key");
        user3session.setSessionKey("USER3_SESSION");
        user3session.setUserKey("User3Key");
        save(user3session.getSessionKey(), user3session);
        
        MockupGameSession user4session = new MockupGameSession();
        user4session.setConnectedChannelKey("X3Y3Key");
        user4session.setSessionKey("USER4_SESSION");
        user4session.setUserKey("User4Key");
        save(user4session.getSessionKey(), user4session);
        
        MockupGameSession user5session = new MockupGameSession();
        user5session.setConnectedChannelKey("X3Y3Key");
        user5session.setSessionKey("USER5_SESSION");
        user5session.setUserKey("User5Key");
        save(user5session.getSessionKey(), user5session);
    }
}
