/*
 * Admin command that starts a wave in the caller's world through startWaveByCommand and replies
 * with the wave number and the channel name.
 */
package fabrica.game.commands;

import fabrica.game.session.Session;
import fabrica.social.constants.SocialEnums;

public class WaveCommand extends Command {

    public WaveCommand() {
        super("wave", SocialEnums.UserRole.Admin);
    }

    @Override
    public void execute(final Session session, final String... params) throws Exception {
        // The wave number is read when two or more params are given; otherwise wave stays 0.
        int wave = params.length >= 2 ? getInt(params, 1) : 0;
        // Force is enabled only when a third param exists and parses to a positive integer; for
        // example, params giving 3 and 1 start wave 3 forced.
        boolean force = params.length >= 3 && getInt(params, 2) > 0;
        session.world.startWaveByCommand( wave, force);
        reply( session, "Starting wave " + wave + " at " + session.world.getChannel().channelName );
    }

    @Override
    public String getUsageHelp() {
        return "Force wave initialization'";
    }

    @Override
    public String getParamsHelp() {
        return "wave-number (optional)";
    }
}
