/*
 * Builds the signed-in user's profile from MockupDB: it resolves the session key to a user
 * account, then to that user's member record and clan. Each missing link yields either an error or
 * empty clan fields. Failures come back as APIError values with codes 30000 and 20000.
 */
package fabrica.mockup.api;

import fabrica.api.response.APIError;
import fabrica.api.response.APIResponse;
import fabrica.mockup.db.MockupDB;
import fabrica.mockup.db.model.MockupClanMember;
import fabrica.mockup.db.model.MockupGameSession;
import fabrica.mockup.db.model.MockupUserAccount;
import fabrica.social.api.GameSessionAPI;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.GetUserInfoResponseBody;

public class MockupGameSessionAPI implements GameSessionAPI {

    @Override
    public APIResponse<GetUserInfoResponseBody> getUserInfo(String sessionKey) {
        // The session must exist before its user key is read.
        MockupGameSession gameSession = MockupDB.gameSessionDao.find( sessionKey );
        if( gameSession == null ) {
            return new APIError<>( 30000L , "Invalid session key!" );
        }
        MockupUserAccount user = MockupDB.userDao.find( gameSession.getUserKey() );
        if( user == null ) {
            return new APIError<>( 20000L , "User not found: "+gameSession.getUserKey() );
        }
        
        // Not being in a clan is allowed; the clan fields below are then left empty.
        MockupClanMember clanMember = MockupDB.clanMemberDao.findByUserKey( user.getUserKey() );
        ClanInfo clanInfo = null;
        if( clanMember != null )
            clanInfo = MockupDB.clanDao.find(clanMember.getClanKey());
        
        // set user info
        GetUserInfoResponseBody responseBody = new GetUserInfoResponseBody();
        responseBody.setUserKey( user.getUserKey() );
        responseBody.setPublicUserKey( user.getPublicUserKey() );
        responseBody.setUsername( user.getUsername() );
        responseBody.setRole( user.getRole() );
        // With no clan found the id is reported as 0, for example for a user with no member
        // record.
        responseBody.setClanId( clanInfo == null?0:clanInfo.getId() );
        // The role depends on the clan lookup, not on the member record, so a member whose clan
        // key finds no clan is reported with a null role.
        responseBody.setClanMemberRole( clanInfo==null?null:clanMember.getRole() );
        responseBody.setSnsSite( user.getSnsSite() );
        responseBody.setCharacterDnaId( user.getCharacterDnaId() );
        responseBody.setCharacterHairStyle( user.getCharacterHairStyle() );
        
        return new MockupAPIResponse<>( responseBody );
    }
    
}
