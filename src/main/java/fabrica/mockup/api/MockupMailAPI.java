/*
 * Serves the mail part of the social API from the in-memory MockupDB rather than a server. Each
 * public method first sleeps, then resolves the session key to a game session and that session to
 * a user account, returning error 30000 or 20000 when a lookup misses, and only then reads or
 * changes MockupMail records through MockupDB.mailDao. Mails form threads: a subject has a null
 * parent key and each reply carries its subject's mail key. listMailSubjects pages the subjects
 * newest first and flags those with mail above the user's read mark, which markMailsAsRead sets.
 * Rights over Group and Public mail come from the caller's clan role.
 */
package fabrica.mockup.api;

import fabrica.api.response.APIError;
import fabrica.api.response.APIResponse;
import fabrica.api.response.APISuccess;
import fabrica.mockup.db.MockupDB;
import fabrica.mockup.db.model.MockupClanMember;
import fabrica.mockup.db.model.MockupGameSession;
import fabrica.mockup.db.model.MockupMail;
import fabrica.mockup.db.model.MockupUserAccount;
import fabrica.social.api.MailAPI;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ListMailChannelsResponseBody;
import fabrica.social.api.response.body.ListMailsResponseBody;
import fabrica.social.api.response.body.MailChannelInfo;
import fabrica.social.api.response.body.MailInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;
import fabrica.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MockupMailAPI implements MailAPI {
    /** Mail subjects on a page of listMailSubjects. */
    private static final int MAIL_PAGE_SIZE = 20;

    /**
     * Blocks the calling thread for 500 ms at the start of every public method; an interrupt ends
     * the sleep early and is swallowed, and since the thrown InterruptedException clears the
     * thread's interrupt flag, the call simply goes on.
     */
    private void simulateDelay() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * The number of the returned channels depends on whether the user is a member of any clan.
     * If the user is a member of a clan, the first entry of the returned channel list is the group channel.
     * After the group channel(if any), personal channels follow the group channel.
     *
     * @param sessionKey The session key to identify this game session.
     * @return User mail channel list
     */
    @Override
    public APIResponse<ListMailChannelsResponseBody> listMailChannels(String sessionKey) {
        simulateDelay();

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null)
            return new APIError<>(20000, "User does not exists!");

        ListMailChannelsResponseBody body = new ListMailChannelsResponseBody();
        // The internal user key, as the channel entries below and the mails' sender keys carry it.
        body.setRecipientKey(user.getUserKey());

        // group mail channel
        MockupClanMember clanMember = MockupDB.clanMemberDao.findByUserKey(user.getUserKey());
        // The clan channel is added only when the user has a membership and its clan record still
        // exists; it has no sender and is addressed to the clan key, so clients reach group mail
        // through the clan rather than a user.
        if(clanMember != null) {
            ClanInfo clan = MockupDB.clanDao.find(clanMember.getClanKey());
            if(clan != null) {
                MailChannelInfo mailChannelInfo = new MailChannelInfo();
                mailChannelInfo.mailCategory = SocialEnums.MailCategory.Group;
                mailChannelInfo.channelName = clan.getTag();
                mailChannelInfo.senderKey = null;
                mailChannelInfo.recipientKey = clan.getClanKey();
                mailChannelInfo.mailManagementRole = SocialEnums.MailManagementRole.Admin;
                body.addChannelInfo(mailChannelInfo);
            }
        }

        // These three accounts are looked up by fixed keys and dereferenced below without a null
        // check, so MockupDB must hold all of them for this method to return normally.
        MockupUserAccount user1 = MockupDB.userDao.find("User1Key");
        MockupUserAccount user2 = MockupDB.userDao.find("User2Key");
        MockupUserAccount user3 = MockupDB.userDao.find("User3Key");

        MailChannelInfo f1ChannelInfo = new MailChannelInfo();
        f1ChannelInfo.mailCategory = SocialEnums.MailCategory.Personal;
        f1ChannelInfo.channelName = user1.getUsername();
        f1ChannelInfo.senderKey = user1.getUserKey();
        f1ChannelInfo.recipientKey = user.getUserKey();
        f1ChannelInfo.mailManagementRole = SocialEnums.MailManagementRole.Normal;
        body.addChannelInfo(f1ChannelInfo);

        MailChannelInfo f2ChannelInfo = new MailChannelInfo();
        f2ChannelInfo.mailCategory = SocialEnums.MailCategory.Personal;
        f2ChannelInfo.channelName = user2.getUsername();
        f2ChannelInfo.senderKey = user2.getUserKey();
        f2ChannelInfo.recipientKey = user.getUserKey();
        f2ChannelInfo.mailManagementRole = SocialEnums.MailManagementRole.Normal;
        body.addChannelInfo(f2ChannelInfo);

        // Unlike the two channels above, this one has the current user as sender and the third
        // account as recipient.
        MailChannelInfo f3ChannelInfo = new MailChannelInfo();
        f3ChannelInfo.mailCategory = SocialEnums.MailCategory.Personal;
        f3ChannelInfo.channelName = user3.getUsername();
        f3ChannelInfo.senderKey = user.getUserKey();
        f3ChannelInfo.recipientKey = user3.getUserKey();
        f3ChannelInfo.mailManagementRole = SocialEnums.MailManagementRole.Normal;
        body.addChannelInfo(f3ChannelInfo);

        return new MockupAPIResponse<>(body);
    }

    @Override
    public APIResponse<ListMailsResponseBody> listMailSubjects(SocialEnums.MailCategory mailCategory,
                                                                String senderKey,
                                                                int pageIndex,
                                                                String sessionKey) {
        simulateDelay();

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null)
            return new APIError<>(20000, "User does not exists!");

        // Group mail is found through the caller's own clan, personal mail through the given
        // senderKey.
        List<MockupMail> mails = null;
        if (mailCategory == SocialEnums.MailCategory.Group) {
            MockupClanMember clanMember = MockupDB.clanMemberDao.findByUserKey(user.getUserKey());
            ClanInfo clan = clanMember == null ? null : MockupDB.clanDao.find(clanMember.getClanKey());
            // A user with no clan, or whose clan record is gone, leaves mails null, which yields
            // an empty page rather than an error.
            if (clan != null)
                mails = MockupDB.mailDao.findByClanRecipientKey(clan.getClanKey());
        } else if (mailCategory == SocialEnums.MailCategory.Personal) {
            // The senderKey argument is what is passed to the lookup by personal recipient key.
            mails = MockupDB.mailDao.findByPersonalRecipientKey(senderKey);
        } else {
            // Every category other than Group and Personal, Public included, is refused here.
            return new APIError<>(90000, "Invalid mail category!");
        }

        // subject mails keyed by mail id, newest first
        Map<Long, MailInfo> mailInfoMap = new TreeMap<>(Collections.<Long>reverseOrder());
        if (mails != null) {
            // The order of the DAO's list does not matter, since the TreeMap sorts the subjects by
            // id.
            for(int i = 0; i < mails.size(); i++) {
                MockupMail mail = mails.get(i);
                // Only live top-level mails become subjects; replies and deleted mails are
                // skipped, though replies still count in the unread pass below.
                if(!mail.isDeleted() && mail.getParentMailKey() == null){
                    MailInfo mailInfo = getAsMailInfo(mail);
                    mailInfoMap.put(mail.getId(), mailInfo);
                }
            }

            // This pass needs the map complete, because a reply may come before its subject in the
            // list. Example: with a read mark of 40, a reply with id 45 whose parent is subject 12
            // marks subject 12 unread, while subject 12 itself is read.
            long maxReadMailId = user.getMaxMailId();
            for(int i = 0; i < mails.size(); i++) {
                MockupMail mail = mails.get(i);
                // unread mail check
                if(mail.getId() > maxReadMailId) {
                    // find the mail subject of the mail
                    MockupMail subject;
                    if(mail.getParentMailKey() == null){
                        // This mail itself is the subject
                        subject = mail;
                    } else {
                        // The mail is a reply mail
                        subject = MockupDB.mailDao.findMailByKey(mail.getParentMailKey());
                    }

                    // A parent key that resolves to no mail is passed over without a log entry.
                    if(subject != null) {
                        long subjectMailId = subject.getId();
                        if (mailInfoMap.containsKey(subjectMailId)) {
                            mailInfoMap.get(subjectMailId).unread = true;
                        } else {
                            // Reached when the subject exists but is not in the map, for example a
                            // deleted subject, which the first pass left out.
                            Log.e("Subject mail not found: mailKey = " + mail.getMailKey());
                        }
                    }
                }
            }
        }

        ListMailsResponseBody listMailsResponseBody = new ListMailsResponseBody();
        // The page asked for: page 0 holds the MAIL_PAGE_SIZE newest subjects, page 1 the next ones.
        List<MailInfo> subjects = new ArrayList<>(mailInfoMap.values());
        // Both bounds are capped at the list size, so a page past the end comes back empty.
        // Example: with 45 subjects, page 2 gives first = min(40, 45) = 40 and end = min(60, 45) =
        // 45, so five subjects; page 3 gives first = 45 and no subjects.
        int first = Math.min(pageIndex * MAIL_PAGE_SIZE, subjects.size());
        listMailsResponseBody.addMailInfoList(subjects.subList(first, Math.min(first + MAIL_PAGE_SIZE, subjects.size())));
        return new APISuccess<>(listMailsResponseBody);
    }

    @Override
    public APIResponse<MailInfo> composeMail(SocialEnums.MailCategory mailCategory,
                                             SocialEnums.ContentCategory contentCategory,
                                             String mailContent,
                                             String extraData,
                                             String recipientKey,
                                             boolean isPublic,
                                             boolean isStickOnTop,
                                             String sessionKey) {
        simulateDelay();

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null)
            return new APIError<>(20000, "User does not exists!");

        String senderKey = user.getUserKey();

        // A compose always creates a subject: the parent key is null, the key is a fresh random
        // string, and the sender is the session's user rather than any argument.
        MockupMail mail = new MockupMail();
        mail.setCategory(mailCategory);
        mail.setContentCategory(contentCategory);
        mail.setTimestamp(System.currentTimeMillis());
        mail.setMailKey(StringUtils.RandomStringGenerator.generate());
        mail.setContent(mailContent);
        mail.setExtraData(extraData);
        mail.setParentMailKey(null);
        mail.setSenderKey(senderKey);
        mail.setSenderUsername(user.getUsername());
        mail.setRecipientKey(recipientKey);
        mail.setPublic(isPublic);
        mail.setStickOnTop(isStickOnTop);
        mail.setDeleted(false);

        // The recipient key and category are passed to addMail alongside the mail, even though the
        // mail already holds both.
        MockupDB.mailDao.addMail(mail, recipientKey, mailCategory);

        MailInfo mailInfo = getAsMailInfo(mail);

        return new MockupAPIResponse<>(mailInfo);
    }

    @Override
    public APIResponse<MailInfo> replyMail(String parentMailKey,
                                           SocialEnums.ContentCategory contentCategory,
                                           String mailContent,
                                           String extraData,
                                           String sessionKey) {
        simulateDelay();

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null)
            return new APIError<>(20000, "User does not exists!");

        MockupMail subject = MockupDB.mailDao.findMailByKey(parentMailKey);
        // Deleted subjects take no replies and answer with the same 90001 error as a missing key.
        if(subject == null || subject.isDeleted()){
            return new APIError<>(90001, "Subject not found!");
        }

        SocialEnums.MailCategory mailCategory = subject.getCategory();
        String recipientKey;
        // Group replies go to the clan the subject was sent to; any other reply goes back to the
        // subject's sender, even when the replying user is that sender.
        if (mailCategory == SocialEnums.MailCategory.Group) {
            recipientKey = subject.getRecipientKey();
        } else {
            recipientKey = subject.getSenderKey();
        }

        MockupMail mail = new MockupMail();
        mail.setCategory(mailCategory);
        mail.setContentCategory(contentCategory);
        mail.setTimestamp(System.currentTimeMillis());
        mail.setMailKey(StringUtils.RandomStringGenerator.generate());
        mail.setContent(mailContent);
        mail.setExtraData(extraData);
        // Setting the parent key is what keeps this reply out of listMailSubjects' subject list
        // and lets expandMail find it.
        mail.setParentMailKey(parentMailKey);
        mail.setSenderKey(user.getUserKey());
        mail.setSenderUsername(user.getUsername());
        mail.setRecipientKey(recipientKey);
        // A reply copies the subject's public flag and is never stuck on top.
        mail.setPublic(subject.isPublic());
        mail.setStickOnTop(false);
        mail.setDeleted(false);

        MockupDB.mailDao.addMail(mail, recipientKey, mailCategory);

        MailInfo mailInfo = getAsMailInfo(mail);

        return new MockupAPIResponse<>(mailInfo);
    }

    @Override
    public APIResponse<MailInfo> updateMail(String mailKey,
                                            boolean isPublic,
                                            boolean isStickOnTop,
                                            String sessionKey) {
        simulateDelay();

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null)
            return new APIError<>(20000, "User does not exists!");

        MockupMail mail = MockupDB.mailDao.findMailByKey(mailKey);

        // Only Group and Public mail may change these flags, and only by a Leader or CoLeader of
        // the clan whose key is the mail's recipient; personal mail is always refused with 10003.
        if (mail.getCategory() == SocialEnums.MailCategory.Group || mail.getCategory() == SocialEnums.MailCategory.Public) {
            if (!hasClanAdminPermission(mail.getRecipientKey(), user.getUserKey())) {
                return new APIError<>(10003, "No permission!");
            }
        } else {
            return new APIError<>(10003, "No permission!");
        }

        mail.setPublic(isPublic);
        mail.setStickOnTop(isStickOnTop);

        MailInfo mailInfo = getAsMailInfo(mail);

        return new MockupAPIResponse<>(mailInfo);
    }

    @Override
    public APIResponse<MailInfo> reviseMail(String mailKey,
                                            String mailContent,
                                            boolean isDeleted,
                                            String sessionKey) {
        simulateDelay();

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null)
            return new APIError<>(20000, "User does not exists!");

        MockupMail mail = MockupDB.mailDao.findMailByKey(mailKey);

        // Group and Public mail need a clan Leader or CoLeader; any other mail may be revised only
        // by its own sender.
        if (mail.getCategory() == SocialEnums.MailCategory.Group || mail.getCategory() == SocialEnums.MailCategory.Public) {
            if (!hasClanAdminPermission(mail.getRecipientKey(), user.getUserKey())) {
                return new APIError<>(10003, "No permission!");
            }
        } else {
            if (!mail.getSenderKey().equals(user.getUserKey())) {
                return new APIError<>(10003, "No permission!");
            }
        }

        mail.setContent(mailContent);
        // Deleting only sets a flag, and the content is replaced in the same call;
        // listMailSubjects and replyMail then treat the mail as gone.
        mail.setDeleted(isDeleted);

        MailInfo mailInfo = getAsMailInfo(mail);

        return new MockupAPIResponse<>(mailInfo);
    }

    /**
     * True only when the user's single membership is in this very clan and has the Leader or
     * CoLeader role; a user with no membership gets false. equals is called on clanKey, so it must
     * not be null.
     */
    private boolean hasClanAdminPermission(String clanKey, String userKey) {
        MockupClanMember member = MockupDB.clanMemberDao.findByUserKey(userKey);
        return member != null &&
                clanKey.equals(member.getClanKey()) &&
                (member.getRole() == SocialEnums.ClanMemberRole.Leader ||
                        member.getRole() == SocialEnums.ClanMemberRole.CoLeader);
    }

    @Override
    public APIResponse<ListMailsResponseBody> expandMail(String mailKey,
                                                          int pageIndex,
                                                          String sessionKey) {
        simulateDelay();

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null)
            return new APIError<>(20000, "User does not exists!");

        MockupMail mail = MockupDB.mailDao.findMailByKey(mailKey);

        // Unlike updateMail and reviseMail, only Group mail goes through the clan check here;
        // Public and Personal mail can be expanded only by their sender.
        if (mail.getCategory() == SocialEnums.MailCategory.Group) {
            if (!hasClanAdminPermission(mail.getRecipientKey(), user.getUserKey())) {
                return new APIError<>(10003, "No permission!");
            }
        } else {
            if (!mail.getSenderKey().equals(user.getUserKey())) {
                return new APIError<>(10003, "No permission!");
            }
        }

        String subjectMailKey = mail.getMailKey();

        // All replies to the subject are returned in the DAO's order, with unread left false on
        // each.
        List<MockupMail> replies = MockupDB.mailDao.findByParentMailKey(subjectMailKey);
        ListMailsResponseBody responseBody = new ListMailsResponseBody();
        List<MailInfo> replyInfoList = new ArrayList<>();
        for (MockupMail reply: replies) {
            MailInfo replyMailInfo = getAsMailInfo(reply);
            replyInfoList.add(replyMailInfo);
        }
        responseBody.addMailInfoList(replyInfoList);
        return new MockupAPIResponse<>(responseBody);
    }

    @Override
    public APIResponse<Void> markMailsAsRead(String maxMailKey,
                                             String sessionKey) {
        simulateDelay();

        MockupGameSession gameSession = MockupDB.gameSessionDao.find(sessionKey);
        if(gameSession == null)
            return new APIError<>(30000, "Invalid session key!");

        MockupUserAccount user = MockupDB.userDao.find(gameSession.getUserKey());
        if(user == null)
            return new APIError<>(20000, "User does not exists!");

        // The mail's id is stored on the user as the read mark.
        MockupMail mailByKey = MockupDB.mailDao.findMailByKey(maxMailKey);
        // Every mail with an id above this mark counts as unread in listMailSubjects; the mark is
        // overwritten, so passing an older mail's key moves it back and makes newer mail unread
        // again.
        user.setMaxMailId((int) mailByKey.getId());

        return new MockupAPIResponse<>(null);
    }

    /**
     * Copies display fields and the extra data (an audio mail's duration). Category, recipient,
     * parent key and the deleted flag are not carried over, and unread starts false so
     * listMailSubjects can set it.
     */
    private MailInfo getAsMailInfo(MockupMail mail) {
        MailInfo mailInfo = new MailInfo();
        mailInfo.timestamp = mail.getTimestamp();
        mailInfo.senderKey = mail.getSenderKey();
        mailInfo.senderUsername = mail.getSenderUsername();
        mailInfo.mailKey = mail.getMailKey();
        mailInfo.mailContent = mail.getContent();
        mailInfo.isPublic = mail.isPublic();
        mailInfo.isStickOnTop = mail.isStickOnTop();
        mailInfo.unread = false;
        mailInfo.contentCategory = mail.getContentCategory();
        mailInfo.extraData = mail.getExtraData();
        return mailInfo;
    }
}
