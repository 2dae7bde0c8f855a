package fabrica.mockup.db.dao;

import fabrica.mockup.db.model.MockupMail;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Mail lives in these maps, not in the inherited data map. Base-class save, find and listAll never
 * see mail added through addMail.
 */
public class MockupMailDao extends MockupDao<MockupMail> {

    private HashMap<String, MockupMail> mails = new HashMap<String, MockupMail>();
    private HashMap<String, List<MockupMail>> clanMail = new HashMap<String, List<MockupMail>>();
    private HashMap<String, List<MockupMail>> personalMail = new HashMap<String, List<MockupMail>>();

    /**
     * Any key already on the mail is replaced by a random one, and the mail gets the next id (1, 2,
     * ...). The Group category goes to the clan lists, and every other category goes to the personal
     * lists.
     */
    public void addMail(MockupMail mail, String recipientKey, SocialEnums.MailCategory category) {
        mail.setMailKey(StringUtils.RandomStringGenerator.generate());
        mail.setId(mails.size() + 1);
        mails.put(mail.getMailKey(), mail);

        if (category == SocialEnums.MailCategory.Group) {
            if(clanMail.get(recipientKey) == null) {
                clanMail.put(recipientKey, new ArrayList<MockupMail>());
            }
            clanMail.get(recipientKey).add(mail);
        } else {
            if(personalMail.get(recipientKey) == null) {
                personalMail.put(recipientKey, new ArrayList<MockupMail>());
            }
            personalMail.get(recipientKey).add(mail);
        }
    }

    /**
     * Returns null, not an empty list, for a recipient with no mail. The returned list is the
     * stored one.
     */
    public List<MockupMail> findByClanRecipientKey(String recipientKey) {
        return clanMail.get(recipientKey);
    }
    
    public List<MockupMail> findByPersonalRecipientKey(String recipientKey) {
        return personalMail.get(recipientKey);
    }

    public MockupMail findMailByKey(String key) {
        return mails.get(key);
    }
    
    /**
     * Returns an empty list when nothing matches.
     */
    public List<MockupMail> findByParentMailKey(String subjectMailKey) {
        ArrayList<MockupMail> result = new ArrayList<MockupMail>();
        
        for(MockupMail mockupMail : mails.values()) {
            if(subjectMailKey.equals(mockupMail.getParentMailKey())) {
                result.add(mockupMail);
            }
        }
        
        return result;
    }
}
