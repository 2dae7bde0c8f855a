/*
 * Relative paths of the social API endpoints, one constant per operation, grouped by area: user
 * and account actions, clans, mail, session lookup, file transfer, channels, a partner callback
 * and bans. No path has a leading slash, so each stays relative to whatever base it is joined to.
 */
package fabrica.social.constants;

public class SocialAPIRelUrls {
    /**
     * Most account paths sit under api/user, but FORCE_UPDATE_USERNAME goes under api/admin,
     * CHECK_SNS_ACCOUNT_ASSOCIATION under api/sns and the two cloud messaging paths under
     * api/messaging.
     */
    public static final String HANDSHAKE = "api/user/handshake";
    public static final String SIGN_IN = "api/user/signIn";
    public static final String SIGN_OUT = "api/user/signOut";
    public static final String UPDATE_META_DATA = "api/user/updateMetaData";
    public static final String UPDATE_CONNECTED_CHANNEL = "api/user/updateConnectedChannel";
    public static final String UPDATE_USERNAME = "api/user/updateUserName";
    public static final String FORCE_UPDATE_USERNAME = "api/admin/forceUpdateUserName";
    public static final String UNLOCK_PERSONAL_CHANNEL = "api/user/unlockPersonalChannel";
    public static final String GET_USER_INFO_BY_USERNAME = "api/user/getUserInfoByUsername";
    public static final String CHECK_SNS_ACCOUNT_ASSOCIATION = "api/sns/checkSnsAccountAssociation";
    public static final String CONNECT_TO_SNS_ACCOUNT = "api/user/connectToSnsAccount";
    public static final String DISCN_FROM_SNS_ACCOUNT = "api/user/disconnectFromSnsAccount";
    public static final String GET_USER_KEY_AND_RELATION = "api/user/getUserKeyAndRelation";
    public static final String SEND_CLOUD_MESSAGE = "api/messaging/sendCloudMessage";
    public static final String REGISTER_CLOUD_MESSAGING_ID = "api/messaging/registerCloudMessagingId";

    /**
     * Member-level clan actions such as invite, join, points and member updates live under
     * api/clan/member, while leader change, search, top20 and list stay directly under api/clan.
     */
    public static final String CLAN_CREATE = "api/clan/create";
    public static final String CLAN_DELETE = "api/clan/delete";
    public static final String CLAN_UPDATE = "api/clan/update";
    public static final String CLAN_INFO = "api/clan/info";
    public static final String CLAN_INVITE_REQUEST = "api/clan/member/invite";
    public static final String CLAN_SEARCH = "api/clan/search";
    public static final String CLAN_TOP_20 = "api/clan/top20";
    public static final String CLAN_LIST_MEMBERS = "api/clan/member/list";
    public static final String CLAN_WITH_MEMBER_INFO = "api/clan/member/info";
    public static final String CLAN_UPDATE_MEMBER = "api/clan/member/update";
    public static final String CLAN_DELETE_MEMBER = "api/clan/member/delete";
    public static final String CLAN_REQUEST_JOIN = "api/clan/member/join";
    public static final String CLAN_SET_NEW_LEADER = "api/clan/newLeader";
    public static final String CLAN_ADD_POINTS = "api/clan/member/addPoints";
    public static final String CLAN_CLEAR_POINTS = "api/clan/member/clearPoints";
    public static final String CLAN_LIST = "api/clan/list";

    /**
     * Mail paths all sit under api/mail; compose, revise and reply are three separate endpoints.
     */
    public static final String MAIL_COMPOSE = "api/mail/compose";
    public static final String MAIL_REVISE = "api/mail/revise";
    public static final String MAIL_UPDATE = "api/mail/update";
    public static final String MAIL_MARK_AS_READ = "api/mail/markAsRead";
    public static final String MAIL_EXPAND = "api/mail/expand";
    public static final String MAIL_LIST_SUBJECTS = "api/mail/listSubjects";
    public static final String MAIL_LIST_CHANNELS = "api/mail/listChannels";
    public static final String MAIL_REPLY = "api/mail/reply";

    public static final String GET_USER_INFO_BY_SESSION_KEY = "api/session/getUserInfo";

    /**
     * Upload is under api but download is the bare download path with no api prefix, so the two do
     * not share a parent segment.
     */
    public static final String UPLOAD_FILE = "api/upload";
    public static final String DOWNLOAD_FILE = "download";

    /**
     * Listing uses the deeper list/all path while update sits one level up under api/channel.
     */
    public static final String CHANNEL_LIST = "api/channel/list/all";
    public static final String CHANNEL_UPDATE = "api/channel/update";

    public static final String CHARTBOOST_CALLBACK = "api/partner/chartboost/callback";

    /**
     * Ban and unban sit under api/user, not under api/admin like the forced rename.
     */
    public static final String BAN_USER = "api/user/ban";
    public static final String UNBAN_USER = "api/user/unban";
}
