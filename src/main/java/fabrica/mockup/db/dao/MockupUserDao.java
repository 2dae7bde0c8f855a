/*
 * Seeds the debug admin user and five players, each keyed by its user key. It adds two lookups
 * that ignore case, one by username and one by public user key. Both scan the HashMap values in no
 * set order, stop at the first match and return null when nothing matches.
 */
package fabrica.mockup.db.dao;

import fabrica.mockup.db.model.MockupUserAccount;
import fabrica.social.constants.SocialEnums;

import java.util.Iterator;

public class MockupUserDao extends MockupDao<MockupUserAccount> {

    public MockupUserDao() {
        // Default Dev User:
        MockupUserAccount defaultUser = new MockupUserAccount();
        // This public key and the name Guest match what MockupChannelDao sets on every channel.
        defaultUser.setUserKey("DEBUG_USER_KEY");
        defaultUser.setPublicUserKey("DEBUG_PUBLIC_USER_KEY");
        defaultUser.setUsername("Guest");
        // Only this debug user is Admin, and unlike the five players it is given no rank.
        defaultUser.setRole(SocialEnums.UserRole.Admin);
        defaultUser.setCharacterDnaId((short) 2);
        defaultUser.setCharacterHairStyle((byte) 0);
        defaultUser.setSnsSite(SocialEnums.SocialNetworkSite.None);
        save(defaultUser.getUserKey(), defaultUser);

        // Default Mockup Users:
        MockupUserAccount user1 = new MockupUserAccount();
        user1.setUserKey("User1Key");
        user1.setPublicUserKey("User1PublicKey");
        user1.setUsername("KoolGuy");
        user1.setRole(SocialEnums.UserRole.Player);
        user1.setCharacterDnaId((short) 4);
        user1.setCharacterHairStyle((byte) 0);
        user1.setRank((byte) 5);
        user1.setSnsSite(SocialEnums.SocialNetworkSite.None);
        save(user1.getUserKey(), user1);

        MockupUserAccount user2 = new MockupUserAccount();
        user2.setUserKey("User2Key");
        user2.setPublicUserKey("User2PublicKey");
        user2.setUsername("KoolGal");
        user2.setRole(SocialEnums.UserRole.Player);
        user2.setCharacterDnaId((short) 6);
        user2.setCharacterHairStyle((byte) 1);
        user2.setRank((byte) 2);
        user2.setSnsSite(SocialEnums.SocialNetworkSite.None);
        save(user2.getUserKey(), user2);

        MockupUserAccount user3 = new MockupUserAccount();
        user3.setUserKey("User3Key");
        user3.setPublicUserKey("User3PublicKey");
        user3.setUsername("KoolKid");
        user3.setRole(SocialEnums.UserRole.Player);
        user3.setCharacterDnaId((short) 8);
        user3.setCharacterHairStyle((byte) 2);
        user3.setRank((byte) 10);
        user3.setSnsSite(SocialEnums.SocialNetworkSite.None);
        save(user3.getUserKey(), user3);

        MockupUserAccount user4 = new MockupUserAccount();
        user4.setUserKey("User4Key");
        user4.setPublicUserKey("User4PublicKey");
        user4.setUsername("mars_man");
        user4.setRole(SocialEnums.UserRole.Player);
        user4.setCharacterDnaId((short) 10);
        user4.setCharacterHairStyle((byte) 3);
        user4.setRank((byte) 10);
        user4.setSnsSite(SocialEnums.SocialNetworkSite.None);
        save(user4.getUserKey(), user4);

        MockupUserAccount user5 = new MockupUserAccount();
        user5.setUserKey("User5Key");
        user5.setPublicUserKey("User5PublicKey");
        user5.setUsername("hook");
        user5.setRole(SocialEnums.UserRole.Player);
        user5.setCharacterDnaId((short) 12);
        user5.setCharacterHairStyle((byte) 5);
        // Rank is stored as a byte, so it can hold values from -128 to 127; 88 fits.
        user5.setRank((byte) 88);
        user5.setSnsSite(SocialEnums.SocialNetworkSite.None);
        save(user5.getUserKey(), user5);
    }

    /**
     * Names are matched ignoring case, so "koolguy" returns user 1. A null username throws
     * NullPointerException as soon as a stored account is checked, while an account with a null
     * username simply does not match.
     */
    public MockupUserAccount findByUsername(String username) {
        MockupUserAccount result = null;

        for (Iterator<MockupUserAccount> iterator = data.values().iterator(); iterator.hasNext();) {
            MockupUserAccount account = iterator.next();

            if (username.equalsIgnoreCase(account.getUsername())) {
                result = account;
                break;
            }
        }

        return result;
    }

    /**
     * Same scan as findByUsername but on the public key, so keys that differ only by case are
     * treated as equal.
     */
    public MockupUserAccount findByPublicUserKey(String publicUserKey) {
        MockupUserAccount result = null;

        for (Iterator<MockupUserAccount> iterator = data.values().iterator(); iterator.hasNext();) {
            MockupUserAccount account = iterator.next();

            if (publicUserKey.equalsIgnoreCase(account.getPublicUserKey())) {
                result = account;
                break;
            }
        }

        return result;
    }
}
