package fabrica.game.commands;

import fabrica.game.S;
import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

import java.util.ArrayList;
import java.util.Collections;

public class HelpCommand extends Command
{
    private Commander commander;
    public HelpCommand(Commander commander)
    {
        super ("help", SocialEnums.UserRole.Player);
        this.commander = commander;
    }

    /**
     * Utility help command
     *
     * @param session Session who requested the action
     * @param args Command line
     * @throws Exception bad parameters, notify player
     */
    @Override
    public void execute (Session session, String... args) throws Exception
    {
        // Exactly two arguments show one command's details; any other count lists every visible
        // command.
        if (args.length == 2)
        {
            String commandName = getString(args, 1);
            // Lookup keys carry a leading slash, so "give" and "/give" both work.
            if (commandName.startsWith("/") == false)
            {
                commandName = "/" + commandName;
            }
            Command command = commander.getCommand(commandName);
            if (command == null)
            {
                throw new Exception(commandName + " not found");
            }
            reply(session, command.toString());
        }
        else
        {
            ArrayList<String> commandNames = new ArrayList<>();
            for (Command command : commander.listAll())
            {
                // If not debug, depending on the user.role, it will show the corresponding help for each command.
                // ex: if the user has role "player" and the command requires "admin", it won't show that command.
                if (S.debug || session.user.role.getId() <= command.role.getId())
                {
                    commandNames.add(command.name);
                }
            }
            // Sorted so the list is alphabetical whatever order listAll returns.
            Collections.sort(commandNames);
            StringBuilder sb = new StringBuilder ();
            for (String commandName : commandNames)
            {
                sb.append ("/").append(commandName).append(" ");
            }
            // Trim drops the trailing space; with no visible commands the reply is an empty
            // string.
            reply(session, sb.toString().trim());
        }
    }

    @Override
    public String getParamsHelp()
    {
        return "[command]";
    }

    @Override
    public String getUsageHelp()
    {
        return "List or details a [command]";
    }
}
