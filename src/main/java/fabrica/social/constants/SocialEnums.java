/*
 * Enumerations for the social service's domain values, each carrying a fixed integer id through
 * PersistentEnum, plus helpers that turn text tags or ids back into constants and check roles.
 * getId returns the number written in each constant's declaration, not its ordinal, so reordering
 * constants leaves ids unchanged while editing a number changes it. The tag converters map an
 * exact constant name to its constant and return null for anything else, and the two role checks
 * compare ids or constants to decide access and clan acceptance.
 */
package fabrica.social.constants;

import fabrica.api.PersistentEnum;

public class SocialEnums {

    public enum MessageType implements PersistentEnum {
        None(0), DailyReminder(1), MailReminder(2), CreditPurchaseReminder(3);

        private final int id;

        MessageType(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum ContentCategory implements PersistentEnum {
        None(0), Text(1), Image(2), Audio(3), Video(4), Link(5);

        private final int id;

        ContentCategory(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * Ids start at 1 with no None entry, so each id is one more than the ordinal: Group has
     * ordinal 0 but id 1.
     */
    public enum MailCategory implements PersistentEnum {
        Group(1), Personal(2), Public(3);

        private final int id;

        MailCategory(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum UserRelationship implements PersistentEnum {
        None(0), Self(1), Friend(2);

        private final int id;

        UserRelationship(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum MailManagementRole implements PersistentEnum {
        None(0), Admin(1), Normal(2), Guest(3);

        private final int id;

        MailManagementRole(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum OSPlatform implements PersistentEnum {
        iOS(0), Android(1), WindowsMobile(2), Kindle(3), Desktop(4);

        private final int id;

        OSPlatform(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * Ids start at 1 here too, and Image, Audio and Video also exist in ContentCategory with other
     * ids: Image is 1 here but 2 there.
     */
    public enum MediaType implements PersistentEnum {
        Image(1), Audio(2), Video(3);

        private final int id;

        MediaType(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum ChannelType implements PersistentEnum {
        Public(0), Personal(1), Friend(2);

        private final int id;

        ChannelType(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * Public is 2 here but 0 in ChannelType, so the same name carries a different id in each enum.
     */
    public enum ChannelCategory implements PersistentEnum {
        Private(0), Campaign(1), Public(2);

        private final int id;

        ChannelCategory(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum GameMode implements PersistentEnum {
        None(0), Private(1), PvE(2), PvP(3);

        private final int id;

        GameMode(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum UserRole implements PersistentEnum {
        /**
         * None holds the largest id, so when None is the required role in userRoleCanAccess it
         * admits every role except None itself, Banned included.
         */
        None(99999999), Admin(1), Moderator(2), Player(3), Banned(4);

        private final int id;

        UserRole(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum SocialNetworkSite implements PersistentEnum {
        None(0), GooglePlus(1), Facebook(2), Twitter(3), Garvatix(4), Deonn(5);

        private final int id;

        SocialNetworkSite(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    public enum ClanMemberRole implements PersistentEnum {
        /**
         * Ids rise from 0 to 7 with seniority, Leader highest; convertFromClanMemberRoleId matches
         * on these numbers and isAcceptedClanMember on the first three constants.
         */
        None(0), PendingMember(1), Probation(2), JuniorMember(3), Member(4), SeniorMember(5), CoLeader(6), Leader(7);

        private final int id;

        ClanMemberRole(int n) { this.id = n; }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * valueOf needs the exact, case-sensitive constant name; an unknown tag throws
     * IllegalArgumentException and a null tag throws NullPointerException, both caught, so the
     * caller gets null instead of an exception. The other tag converters below follow the same
     * steps for their own enums.
     */
    public static SocialNetworkSite convertFromSnsSiteTag(String snsSiteTag) {
        SocialNetworkSite snsSite = null;
        try {
            snsSite = SocialNetworkSite.valueOf(snsSiteTag);
        } catch (Exception ignored) {
        }

        return snsSite;
    }

    public static boolean userRoleCanAccess(UserRole entitlement, UserRole requiredRole) {// A smaller role id grants more rights; None never has access
        // Worked cases: Moderator (2) against Player (3) passes since 2 <= 3; Banned (4) against
        // Player (3) fails; Banned against Banned passes. A null entitlement throws
        // NullPointerException at getId.
        return entitlement.getId() != UserRole.None.getId() &&
                        entitlement.getId() <= requiredRole.getId();
    }

    public static UserRole convertFromUserRoleTag(String userRoleTag) {
        UserRole userRole = null;
        try {
            userRole = UserRole.valueOf(userRoleTag);
        } catch (Exception ignored) {
        }

        return userRole;
    }

    public static ClanMemberRole convertFromClanMemberRoleTag(String clanRoleTag) {
        ClanMemberRole clanRole = null;
        try {
            clanRole = ClanMemberRole.valueOf(clanRoleTag);
        } catch (Exception ignored) {
        }

        return clanRole;
    }

    /**
     * Scans the constants in declaration order and returns the one whose id matches; an id outside
     * 0 to 7, such as 8 or -1, leaves the result null.
     */
    public static ClanMemberRole convertFromClanMemberRoleId(int clanRoleId) {
        ClanMemberRole clanRole = null;

        for (ClanMemberRole role : ClanMemberRole.values()) {
            if (role.getId() == clanRoleId) {
                clanRole = role;
                break;
            }
        }

        return clanRole;
    }

    /**
     * Example: PvP returns GameMode.PvP, while pvp or PVP returns null because the match is
     * case-sensitive.
     */
    public static GameMode convertFromGameModeTag(String gameModeTag) {
        GameMode gameMode = null;
        try {
            gameMode = GameMode.valueOf(gameModeTag);
        } catch (Exception ignored) {
        }

        return gameMode;
    }

    public static ChannelCategory convertFromChannelCategoryTag(String channelCategoryTag) {
        ChannelCategory channelCategory = null;
        try {
            channelCategory = ChannelCategory.valueOf(channelCategoryTag);
        } catch (Exception ignored) {
        }

        return channelCategory;
    }

    public static ChannelType convertFromChannelTypeTag(String channelTypeTag) {
        ChannelType channelType = null;
        try {
            channelType = ChannelType.valueOf(channelTypeTag);
        } catch (Exception ignored) {
        }

        return channelType;
    }

    public static UserRelationship convertFromUserRelationshipTag(String userRelationshipTag) {
        UserRelationship userRelationship = null;
        try {
            userRelationship = UserRelationship.valueOf(userRelationshipTag);
        } catch (Exception ignored) {
        }

        return userRelationship;
    }

    public static MailCategory convertFromMailCategoryTag(String mailCategoryTag) {
        MailCategory mailCategory = null;
        try {
            mailCategory = MailCategory.valueOf(mailCategoryTag);
        } catch (Exception ignored) {
        }

        return mailCategory;
    }

    /**
     * Returns a ContentCategory parsed from names such as Text or Link; an unmatched tag gives
     * null.
     */
    public static ContentCategory convertFromContentTypeTag(String contentTypeTag) {
        ContentCategory contentCategory = null;
        try {
            contentCategory = ContentCategory.valueOf(contentTypeTag);
        } catch (Exception ignored) {
        }

        return contentCategory;
    }

    public static MessageType convertFromMessageTypeTag(String messageTypeTag) {
        MessageType messageType = null;
        try {
            messageType = MessageType.valueOf(messageTypeTag);
        } catch (Exception ignored) {
        }

        return messageType;
    }

    public static MailManagementRole convertFromMailManagementRoleTag(String mailManagementRoleTag) {
        MailManagementRole mailManagementRole = null;
        try {
            mailManagementRole = MailManagementRole.valueOf(mailManagementRoleTag);
        } catch (Exception ignored) {
        }

        return mailManagementRole;
    }

    public static MediaType convertFromMediaTypeTag(String mediaTypeTag) {
        MediaType mediaType = null;
        try {
            mediaType = MediaType.valueOf(mediaTypeTag);
        } catch (Exception ignored) {
        }

        return mediaType;
    }

    /**
     * Accepted means JuniorMember (id 3) or higher; None, PendingMember and Probation give false.
     * A null role differs from all three and so gives true.
     */
    public static boolean isAcceptedClanMember(ClanMemberRole clanRole) {
        return clanRole != ClanMemberRole.None &&
               clanRole != ClanMemberRole.PendingMember &&
               clanRole != ClanMemberRole.Probation;
    }
}
