/*
 * Gives the caller's own state a quest found by name, getting or creating its quest state, and
 * reports success or failure as a chat message.
 */
package fabrica.game.commands;

import fabrica.api.message.Chat;
import fabrica.api.quest.Quest;
import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class QuestCommand extends Command
{
    public QuestCommand()
    {
        super("quest", SocialEnums.UserRole.Admin);
    }

    @Override
    public void execute(Session session, String... args) throws Exception
    {
        String questName = getString(args, 1);
        Quest myQuest = S.quests.findQuest(questName);
        if (myQuest != null)
        {
            // The quest always goes to the requesting admin; no other user can be named.
            session.getState().quests.getOrCreateQuestState(myQuest);
            session.send( (byte) 11, new Chat("Quest", "Enabled quest " + questName) );
        }
        else
        {
            // An unknown name yields a generic failure that does not repeat the name.
            session.send( (byte) 11, new Chat("Quest", "Failed to set quest") );
        }
    }

    @Override
    public String getParamsHelp()
    {
        return "QuestName";
    }

    @Override
    public String getUsageHelp()
    {
        return "Sets the current quest to the desired one";
    }
}
