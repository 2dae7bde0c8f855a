/*
 * Serves the clan API from the in-memory tables in MockupDB, so clans, member records, game
 * sessions and user accounts are shared static state across all calls. Most methods pause 500 ms
 * first. A session key resolves to a user through gameSessionDao and then userDao, and a member
 * record tied to the user's key links that user to one clan with a role. create makes the caller
 * Leader, inviteUser records invites, requestJoin adds a PendingMember, and updateMember,
 * setNewLeader and deleteMember change or remove records. Failures the code checks for come back
 * as APIError or MockupAPIError values with numeric codes instead of exceptions.
 */
package fabrica.mockup.api;

import fabrica.api.response.APIError;
import fabrica.api.response.APIResponse;
import fabrica.mockup.db.MockupDB;
import fabrica.mockup.db.model.MockupClanMember;
import fabrica.mockup.db.model.MockupGameSession;
import fabrica.mockup.db.model.MockupUserAccount;
import fabrica.social.api.ClanAPI;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.constants.SocialEnums;

import java.util.ArrayList;
import java.util.List;

public class MockupClanAPI implements ClanAPI {

    /**
     * Blocks the calling thread for 500 ms to imitate a network round trip; an interrupt only ends
     * the wait early and the call then goes on normally.
     */
    private void simulateDelay() {  
        try {
            Thread.sleep( 500 );
        } catch ( InterruptedException ex ) {}
    }
    
    @Override
    public APIResponse<List<ClanInfo>> list() {
        simulateDelay();
        return new MockupAPIResponse<>( 
                MockupDB.clanDao.listAll() );
    }

    @Override
    public APIResponse<List<ClanInfo>> top20() {
        // Returns the same full clan list as list(), with no ranking or limit applied here.
        simulateDelay();
        return new MockupAPIResponse<>( 
                MockupDB.clanDao.listAll() );
    }

    @Override
    public APIResponse<List<ClanInfo>> search(String keyword) {
        simulateDelay();
        // Matches by substring of the tag with String.contains, so it is case-sensitive, an empty
        // keyword matches every clan, and the keyword must not be null.
        List<ClanInfo> result = new ArrayList<>();
        for( ClanInfo clanInfo : MockupDB.clanDao.listAll() ) {
            if( clanInfo.getTag().contains( keyword ) ) {
                result.add( clanInfo );
            }
        }
       
        return new MockupAPIResponse<>( result );
    }

    @Override
    public APIResponse<ClanInfo> getInfo(int clanId, String sessionKey) {
        simulateDelay();
        // Looks the clan up by numeric id rather than by clan key and wraps whatever findById
        // returns.
        ClanInfo clanInfo = MockupDB.clanDao.findById( clanId );
        
        return new MockupAPIResponse<>( clanInfo );
    }

    @Override
    public APIResponse<ClanWithMemberInfo> create(String tag, String description, byte foregroundSymbol, byte backgroundSymbol, int foregroundColor, int backgroundColor, String sessionKey) {
        simulateDelay();
        
        // check if clan already exists ( tag unique )
        for( ClanInfo clanInfo : MockupDB.clanDao.listAll() ) {
            // Tags are compared exactly, so "Abc" and "abc" count as different clans; a match
            // stops creation with code 50000 before anything is saved.
            if( clanInfo.getTag().equals( tag ) ) {
                return new APIError<ClanWithMemberInfo>( 50000L, 
                        "Hud.Clan.Error.AlreadyExists" );
            }
        }
        
        // try creating the clan
        ClanInfo clanInfo = new ClanInfo();
        clanInfo.setId( MockupDB.clanDao.getNextClanId() );
        // The clan key is built from the new id, for example id 7 gives "Clan7Key", and the same
        // key is used to store the clan and to link members to it.
        clanInfo.setClanKey( "Clan"+clanInfo.getId()+"Key" );
        clanInfo.setTag( tag );
        clanInfo.setDescription( description );
        clanInfo.setForegroundSymbol( foregroundSymbol );
        clanInfo.setBackgroundSymbol( backgroundSymbol );
        clanInfo.setForegroundColor( foregroundColor );
        clanInfo.setBackgroundColor( backgroundColor );
        clanInfo.setPoints( 0 );
        clanInfo.setActive( true );
        // The clan is stored before the caller's session is checked, so it exists even if the
        // steps below go wrong.
        MockupDB.clanDao.save( clanInfo.getClanKey(), clanInfo );
        
        MockupGameSession gameSession = MockupDB.gameSessionDao.find( sessionKey );
        // An unknown session key does not fail here: an unsaved session with debug keys stands in,
        // and the leader is then looked up under that debug user key.
        if( gameSession == null ) {
            gameSession = new MockupGameSession();
            gameSession.setSessionKey( "DEBUG_SESSION_KEY" );
            gameSession.setUserKey( "DEBUG_USER_KEY" );
        }
        MockupUserAccount user = MockupDB.userDao.find( gameSession.getUserKey() );

        // update member
        MockupClanMember existingMember = MockupDB.clanMemberDao.findByUserKey( user.getUserKey() );
        // The member key is set to the user key, which keeps one member record per user; a user
        // already in a clan has that record moved to the new clan.
        if( existingMember == null ) {
            existingMember = new MockupClanMember();
            existingMember.setUserKey( user.getUserKey() );
            existingMember.setClanMemberKey( user.getUserKey() );
        }
        existingMember.setClanKey( clanInfo.getClanKey() );
        // The creator always becomes Leader of the new clan, whatever role the reused record held
        // before.
        existingMember.setRole( SocialEnums.ClanMemberRole.Leader );
        MockupDB.clanMemberDao.save(existingMember.getClanMemberKey(), existingMember );

        // return clan info
        ClanWithMemberInfo clanWithMemberInfo = new ClanWithMemberInfo();
        clanWithMemberInfo.setClanInfo( clanInfo );
        clanWithMemberInfo.setClanMemberRole( existingMember.getRole() );
                
        return new MockupAPIResponse<>( clanWithMemberInfo );
    }

    @Override
    public APIResponse<ClanInfo> update(String clanKey, String description, byte foregroundSymbol, byte backgroundSymbol, int foregroundColor, int backgroundColor, boolean inviteOnly, String sessionKey) {
        simulateDelay();
        ClanInfo clanInfo = MockupDB.clanDao.find( clanKey );
        // The tag is not among the editable fields; only the look, the description and the
        // invite-only flag change.
        clanInfo.setDescription( description );
        clanInfo.setForegroundSymbol( foregroundSymbol );
        clanInfo.setBackgroundSymbol( backgroundSymbol );
        clanInfo.setForegroundColor( foregroundColor );
        clanInfo.setBackgroundColor( backgroundColor );
        clanInfo.setInviteOnly( inviteOnly );
        
        return new MockupAPIResponse<>( clanInfo );
    }

    @Override
    public APIResponse<List<ClanMemberInfo>> listMembers(String clanKey, String sessionKey) {
        
        simulateDelay();
        ArrayList<ClanMemberInfo> clanMemberInfoList = new ArrayList<>();

        for( MockupClanMember clanMember : MockupDB.clanMemberDao.listAll() ) {
            // Every member record for the clan is returned, whatever its role, including
            // PendingMember entries from requestJoin.
            if( clanMember.getClanKey().equals( clanKey ) ) {
                
                // Each member is joined with its user account to fill in name, rank, look and last
                // access time.
                MockupUserAccount user = MockupDB.userDao.find( clanMember.getUserKey() );
                ClanMemberInfo clanMemberInfo = new ClanMemberInfo();
                clanMemberInfo.setClanKey( clanKey );
                clanMemberInfo.setCharacterDnaId( user.getCharacterDnaId() );
                clanMemberInfo.setCharacterHairStyle( user.getCharacterHairStyle() );
                clanMemberInfo.setClanMemberRole( clanMember.getRole() );
                clanMemberInfo.setRank( user.getRank() );
                clanMemberInfo.setUsername( user.getUsername() );
                clanMemberInfo.setPublicUserKey( user.getPublicUserKey() );
                clanMemberInfo.setLastAccessTime( user.getLastAccessTime() );
                
                clanMemberInfoList.add( clanMemberInfo );
            }
        }
        
        return new MockupAPIResponse<>(clanMemberInfoList);
    }

    @Override
    public APIResponse<ClanWithMemberInfo> requestJoin(String clanKey, String message, String sessionKey) {
        simulateDelay();
        
        // find clan
        ClanInfo clanInfo = MockupDB.clanDao.find( clanKey );
        MockupGameSession gameSession = MockupDB.gameSessionDao.find( sessionKey );
        if( gameSession == null ) {
            return new MockupAPIError<>( 30000L , "Invalid session key!" );
        }
        MockupUserAccount user = MockupDB.userDao.find( gameSession.getUserKey() );
        
        if( clanInfo.isInviteOnly() ) {
            // An invite-only clan accepts the request only when clanDao holds an invite for this
            // user and clan; otherwise code 50012 is returned and nothing changes.
            if(!MockupDB.clanDao.hasInvite(user.getUserKey(), clanKey))
                return new APIError<ClanWithMemberInfo>( 50012L , "This is an invite only clan." );
        }
        
        // clear invites
        MockupDB.clanDao.clearInvites(user.getUserKey());
        
        // update member
        MockupClanMember existingMember = MockupDB.clanMemberDao.findByUserKey( user.getUserKey() );
        // As in create, the member record is keyed by the user key, so joining moves the user out
        // of any clan they were in.
        if( existingMember == null ) {
            existingMember = new MockupClanMember();
            existingMember.setUserKey( user.getUserKey() );
            existingMember.setClanMemberKey( user.getUserKey() );
        }
        existingMember.setClanKey( clanInfo.getClanKey() );
        // Joining sets PendingMember; a later updateMember or setNewLeader call is what raises the
        // role.
        existingMember.setRole( SocialEnums.ClanMemberRole.PendingMember );
        MockupDB.clanMemberDao.save( existingMember.getClanMemberKey(), existingMember );
        
        // return clan info
        ClanWithMemberInfo clanWithMemberInfo = new ClanWithMemberInfo();
        clanWithMemberInfo.setClanInfo( clanInfo );
        clanWithMemberInfo.setClanMemberRole( existingMember.getRole() );
        return new MockupAPIResponse<>( clanWithMemberInfo );
    }

    @Override
    public APIResponse<Void> updateMember(String clanKey, String publicUserKey, SocialEnums.ClanMemberRole role, String sessionKey) {
        simulateDelay();
        
        // The target user is found by public key, and the role is then changed on that user's one
        // member record.
        MockupUserAccount user = MockupDB.userDao.findByPublicUserKey( publicUserKey );

        // find member
        MockupClanMember existingMember = MockupDB.clanMemberDao.findByUserKey( user.getUserKey() );

        // change role
        existingMember.setRole( role );

        // Success carries no body, so callers get a response with a null value.
        return new MockupAPIResponse<>( null );
    }

    @Override
    public APIResponse<Void> deleteMember(String clanKey, String publicUserKey, String sessionKey) {
        simulateDelay();
        MockupUserAccount user = MockupDB.userDao.findByPublicUserKey( publicUserKey );

        // find member
        MockupClanMember existingMember = MockupDB.clanMemberDao.findByUserKey( user.getUserKey() );
        
        // delete member entry
        if( existingMember != null ) {
            // A user with no member record is not an error; the call still returns success below.
            MockupDB.clanMemberDao.delete( existingMember.getClanMemberKey() );
        }
        
        return new MockupAPIResponse<>( null );
    }

    @Override
    public APIResponse<Void> clearPoints(String channelName, short gameServerId, int gameServerPort) {
        // Neither points method waits or touches MockupDB; both just report success with an empty
        // body.
        return new MockupAPIResponse<>(null);
    }

    @Override
    public APIResponse<Void> addPoints(String channelName, short gameServerId, int gameServerPort, String clanPointsListJsonStr) {
        return new MockupAPIResponse<>(null);
    }

    @Override
    public APIResponse<ClanWithMemberInfo> getClanWithMemberInfo(String sessionKey) {
        simulateDelay();
        
        MockupGameSession gameSession = MockupDB.gameSessionDao.find( sessionKey );
        if( gameSession == null ) {
            // Code 30000 for an unknown session matches the check in requestJoin and inviteUser.
            return new MockupAPIError<>( 30000L , "Invalid session key!" );
        }
        MockupUserAccount user = MockupDB.userDao.find( gameSession.getUserKey() );
        MockupClanMember existingMember = MockupDB.clanMemberDao.findByUserKey( user.getUserKey() );
        
        // A user with no member record gets code 50002 rather than an empty clan.
        if( existingMember == null )
            return new APIError<>( 50002L , "Member not found" );
        
        // find clan
        ClanInfo clanInfo = MockupDB.clanDao.find( existingMember.getClanKey() );
        
        // set and return clan info
        ClanWithMemberInfo result = new ClanWithMemberInfo();
        result.setClanInfo( clanInfo );
        // The role is passed through as stored, so a pending applicant sees PendingMember here.
        result.setClanMemberRole( existingMember.getRole() );
        
        return new MockupAPIResponse<>( result );
    }

    @Override
    public APIResponse<Void> inviteUser(String clanKey, String currentUserSessionKey, String publicUserKeyToInvite) {
        simulateDelay();
        
        // find game session by sessionKey
        MockupGameSession gameSession = MockupDB.gameSessionDao.find( currentUserSessionKey );
        if( gameSession == null ) {
            return new MockupAPIError<>( 30000L , "Invalid session key!" );
        }
        MockupUserAccount clanUser = MockupDB.userDao.find( gameSession.getUserKey() );
        MockupClanMember existingMember = MockupDB.clanMemberDao.findByUserKey( clanUser.getUserKey() );
        
        // check if clan member
        if( existingMember == null ) {
            // The inviter must have a member record; without one the error 50002 carries no
            // message.
            return new MockupAPIError<>( 50002L , null );
        }

        // check for clan permission
        if( existingMember.getRole() != SocialEnums.ClanMemberRole.CoLeader 
                && existingMember.getRole() != SocialEnums.ClanMemberRole.Leader ) {
            // Only Leader or CoLeader may invite; any other role, such as Member or PendingMember,
            // gets 50001.
            return new MockupAPIError<>( 50001L , "Not authorized!" );
        }
        
        // find user to add
        MockupUserAccount user = MockupDB.userDao.findByPublicUserKey( publicUserKeyToInvite );
        if( user == null ) {
            return new MockupAPIError<>( 20000L, "User not found!" );
        }
    
        // user must not already be in a clan
        MockupClanMember mockupClanMember = MockupDB.clanMemberDao.find(user.getUserKey());
        // The lookup uses the user key as the member key, which matches how create and requestJoin
        // key member records.
        if(mockupClanMember != null)
            return new MockupAPIError<>( 50008L , "The user is already in a clan, cannot request to join another clan!" );
        
        // A second invite to the same clan is refused with 50013 rather than stored twice.
        if(MockupDB.clanDao.hasInvite(user.getUserKey(), clanKey))
            return new MockupAPIError<>( 50013L , "The user was already invited! Ask him to join your clan." );

        // The stored invite is what later lets requestJoin past the invite-only check for this
        // user and clan.
        MockupDB.clanDao.inviteUser(user.getUserKey(), clanKey);   
        return new MockupAPIResponse<>( null );
    }
    
    @Override
    public APIResponse<Void> setNewLeader(String clanKey, String userKey)
    {
        simulateDelay();
        // The leader before steps down to CoLeader, so the clan keeps one leader.
        for( MockupClanMember clanMember : MockupDB.clanMemberDao.listAll() ) {
            if( clanMember.getClanKey().equals( clanKey ) && clanMember.getRole() == SocialEnums.ClanMemberRole.Leader ) {
                clanMember.setRole( SocialEnums.ClanMemberRole.CoLeader );
            }
        }
        // The new leader is set after the loop, so if userKey already belonged to the Leader, the
        // loop demotes them to CoLeader and this line restores Leader.
        MockupDB.clanMemberDao.findByUserKey( userKey ).setRole( SocialEnums.ClanMemberRole.Leader );
        return new MockupAPIResponse<>( null );
    }

}
