/*
 * Dispatches a client's Act request according to its action code. Most actions start the player's
 * matching task with the request. Collecting, removing, resurrecting, respawning, spending class
 * points, teleporting, travelling and starting waves are handled directly here. Teleport and
 * travel charge game credits equal to the price in the DNA of the entity named by parentId.
 * Disassemble and ActivateWave are tested in a second if-chain that runs after the first one.
 */
package fabrica.game.events;

import fabrica.api.action.Act;
import fabrica.api.action.Denial;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.AnalyticsEvent;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
import fabrica.game.channel.ChannelWave;
import fabrica.game.session.NotEnoughCreditsException;
import fabrica.game.session.Session;
import fabrica.game.world.Entity;
import fabrica.network.Event;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.Log;

public class ActEvent extends Event<Session, Act> {
    public ActEvent() {
        super((byte) 15);
    }

    @Override
    public void onTriggered(Session session, Act data) {
        if (data.action == Act.OpenContainer) {
            session.player.tasks.viewTask().start(data);
        }
        else if (data.action == Act.CloseContainer) {
            // Closing a container stops the current action and clears what the session is viewing.
            session.player.tasks.stopActionAsync();
            session.viewing = null;
        }
        else if (data.action == Act.Consume) {
            session.player.tasks.consumeTask().start(data);
        }
        else if (data.action == Act.Apply) {
            session.player.tasks.applyTask().start(data);
        }
        else if (data.action == Act.Strip) {
            session.player.tasks.stripTask().start(data);
        }
        else if (data.action == Act.Switch) {
            session.player.tasks.switchTask().start(data);
        }
        else if (data.action == Act.Rotate) {
            session.player.tasks.rotateTask().start(data);
        }
        else if (data.action == Act.Talk) {
            session.player.tasks.talkTask().start(data);
        }
        else if (data.action == Act.Link) {
            session.player.tasks.linkTask().start(data);
        }
        else if (data.action == Act.Improve) {
            session.player.tasks.improveTask().start(data);
        }
        else if (data.action == Act.Collect) {
            Entity entity = session.world.getEntity(data.targetId);
            // Unknown or inactive targets are ignored.
            if (entity != null && entity.isActive()) {
                session.player.collect(entity);
            }
        }
        else if (data.action == Act.Remove) {
            Entity entity = session.world.getEntity(data.targetId);
            // Admins and moderators can remove any entity; other users can remove only entities
            // whose state is a marker.
            if (entity != null && (session.user.role == SocialEnums.UserRole.Admin
                || session.user.role == SocialEnums.UserRole.Moderator
                || entity.state.isMarker())
                ) {
                entity.setActive(false);
            }
        }
        else if (data.action == Act.Resurrect) {
            session.player.requestResurrect();
        }
        else if (data.action == Act.Respawn) {
            // Respawn is requested by zeroing the player's health rather than by starting a task.
            session.player.state.health = 0f;
        }
        else if (data.action == Act.Reload) {
            session.player.tasks.reloadTask().start(data);
        }
        else if (data.action == Act.FixArea) {
            session.player.tasks.fixAreaTask().start(data);
        }
        else if (data.action == Act.Teleport) {
            onTeleport(session, data);
        }
        else if (data.action == Act.SpendClassPoints) {
            // targetId is narrowed to a byte to choose the class point. A false result sends an
            // XpPointRequired denial.
            if (!(session.getState().playerClass.increasePoints(session, (byte) data.targetId))) {
                session.deny(Denial.XpPointRequired, (short) 0);
            }
        }
        else if (data.action == Act.ResetClassPoints) {
            session.player.tasks.resetSkillPointsTask().start(data);
        }
        else if (data.action == Act.Travel) {
            onTravel(session, data);
        }

        if (data.action == Act.Disassemble) {
            session.player.tasks.disassembleTask().start(data);
        }
        else if (data.action == Act.ActivateWave) {
            String worldName = session.world.name;

            // Waves can only be started by the owner of a private world
            if (session.world.channelState.isPrivate() && worldName != null && worldName.equals(session.user.userKey)) {
                long waveTriggerEntityId = data.targetId;
                session.player.tasks.switchTask().start(data);
                // startWave returns a positive wave count on success or one of the ChannelWave
                // failure codes, each of which maps to a denial; any other value sends nothing.
                int waveCount = session.world.startWave(session, waveTriggerEntityId);
                if(waveCount > 0){
                    session.send((byte) 42, new AnalyticsEvent("GP.ActivatedWave", "waveCount", waveCount));
                    // Two analytics events are sent. For example, waveCount 3 gives a "waveCount"
                    // field of 3 and an event named "GP.ActivatedWave.3".
                    session.send((byte) 42, new AnalyticsEvent("GP.ActivatedWave."+waveCount));
                } else if(waveCount == ChannelWave.UNABLE_TO_TRIGGER){
                    session.deny(Denial.UnableToTrigger, (short) 0);
                } else if(waveCount == ChannelWave.EXCEEDED_MAX_WAVE_COUNT){
                    session.deny(Denial.ExceedMaxWaveCount, (short) 0);
                }
            }
        }
    }

    /**
     * Travel only charges the entity's price here. A missing entity does nothing, and too few
     * credits sends a NotEnoughCredits denial.
     */
    private void onTravel(Session session, Act data) {
        Entity travelEntity = session.world.getEntity(data.parentId);

        if (travelEntity != null) {
            long price = travelEntity.dna.price;
            if (session.player.hasGameCredits(price)) {
                try {
                    session.getState().credits.spendGameCredits(price);
                    // Spend analytics are sent only under the game server configuration.
                    if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
                        session.send((byte) 42, new AnalyticsEvent("GP.Spend",
                                "currencyType", CreditEnums.CurrencyType.GameCurrency, "amount", price, "action", "travel"));
                    }
                } catch (NotEnoughCreditsException e) {
                    // The spend can still throw after the hasGameCredits check has passed; the
                    // exception is only logged.
                    Log.e(session + " unable to travel (not enough credits)", e);
                }
            } else {
                session.deny(Denial.NotEnoughCredits, (short) 0);
            }
        }
    }

    private void onTeleport(Session session, Act data) {
        Entity teleportEntity = session.world.getEntity(data.parentId);
        if (teleportEntity != null) {
            long price = teleportEntity.dna.price;
            if (session.player.hasGameCredits(price)) {
                // targetId is narrowed to a short DNA id that names the destination.
                short dnaDestinationId = (short) data.targetId;
                Dna teleportDestination = DnaMap.get(dnaDestinationId);
                // The teleport is requested before the credits are spent, so a spend that throws
                // is only logged and the request stays in place.
                session.requestTeleport(teleportDestination);

                try {
                    session.getState().credits.spendGameCredits(price);
                    if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
                        session.send((byte) 42, new AnalyticsEvent("GP.Spend",
                                "currencyType", CreditEnums.CurrencyType.GameCurrency, "amount", price, "action", "teleport"));
                    }
                } catch (NotEnoughCreditsException e) {
                    Log.e(session + " unable to travel (not enough credits)", e);
                }
            } else {
                session.deny(Denial.NotEnoughCredits, (short) 0);
            }
        }
    }

    @Override
    protected Act create() {
        return new Act();
    }
}
