package fabrica.game.events;

import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.AnalyticsEvent;
import fabrica.credit.constants.CreditEnums;
import fabrica.game.S;
import fabrica.game.ServerConfiguration;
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
        if (data.action == 1) {
            session.player.tasks.viewTask().start(data);
        }
        else if (data.action == 2) {
            session.player.tasks.stopActionAsync();
            session.viewing = null;
        }
        else if (data.action == 3) {
            session.player.tasks.consumeTask().start(data);
        }
        else if (data.action == 8) {
            session.player.tasks.applyTask().start(data);
        }
        else if (data.action == 4) {
            session.player.tasks.stripTask().start(data);
        }
        else if (data.action == 5) {
            session.player.tasks.switchTask().start(data);
        }
        else if (data.action == 6) {
            session.player.tasks.rotateTask().start(data);
        }
        else if (data.action == 7) {
            session.player.tasks.talkTask().start(data);
        }
        else if (data.action == 11) {
            session.player.tasks.linkTask().start(data);
        }
        else if (data.action == 10) {
            session.player.tasks.improveTask().start(data);
        }
        else if (data.action == 16) {
            Entity entity = session.world.getEntity(data.targetId);
            if (entity != null && entity.isActive()) {
                session.player.collect(entity);
            }
        }
        else if (data.action == 9) {
            Entity entity = session.world.getEntity(data.targetId);
            if (entity != null && (session.user.role == SocialEnums.UserRole.Admin
                || session.user.role == SocialEnums.UserRole.Moderator
                || entity.state.isMarker())
                ) {
                entity.setActive(false);
            }
        }
        else if (data.action == 12) {
            session.player.requestResurrect();
        }
        else if (data.action == 15) {
            session.player.state.health = 0f;
        }
        else if (data.action == 13) {
            session.player.tasks.reloadTask().start(data);
        }
        else if (data.action == 20) {
            session.player.tasks.fixAreaTask().start(data);
        }
        else if (data.action == 14) {
            onTeleport(session, data);
        }
        else if (data.action == 21) {
            if (!(session.getState().playerClass.increasePoints(session, (byte) data.targetId))) {
                session.deny((byte) 18, (short) 0);
            }
        }
        else if (data.action == 22) {
            session.player.tasks.resetSkillPointsTask().start(data);
        }
        else if (data.action == 19) {
            onTravel(session, data);
        }

        if (data.action == 17) {
            session.player.tasks.disassembleTask().start(data);
        }
        else if (data.action == 18) {
            String worldName = session.world.name;

            // Waves can only be started by the owner of a private world
            if (session.world.channelState.isPrivate() && worldName != null && worldName.equals(session.user.userKey)) {
                long waveTriggerEntityId = data.targetId;
                session.player.tasks.switchTask().start(data);
                int waveCount = session.world.startWave(session, waveTriggerEntityId);
                if(waveCount > 0){
                    session.send((byte) 42, new AnalyticsEvent("GP.ActivatedWave", "waveCount", waveCount));
                    session.send((byte) 42, new AnalyticsEvent("GP.ActivatedWave."+waveCount));
                } else if(waveCount == -2){
                    session.deny((byte) 14, (short) 0);
                } else if(waveCount == -1){
                    session.deny((byte) 15, (short) 0);
                }
            }
        }
    }

    private void onTravel(Session session, Act data) {
        Entity travelEntity = session.world.getEntity(data.parentId);

        if (travelEntity != null) {
            long price = travelEntity.dna.price;
            if (session.player.hasGameCredits(price)) {
                try {
                    session.getState().credits.spendGameCredits(price);
                    if (S.serverConfiguration == ServerConfiguration.GameServerConfiguration) {
                        session.send((byte) 42, new AnalyticsEvent("GP.Spend",
                                "currencyType", CreditEnums.CurrencyType.GameCurrency, "amount", price, "action", "travel"));
                    }
                } catch (NotEnoughCreditsException e) {
                    Log.e(session + " unable to travel (not enough credits)", e);
                }
            } else {
                session.deny((byte) 3, (short) 0);
            }
        }
    }

    private void onTeleport(Session session, Act data) {
        Entity teleportEntity = session.world.getEntity(data.parentId);
        if (teleportEntity != null) {
            long price = teleportEntity.dna.price;
            if (session.player.hasGameCredits(price)) {
                short dnaDestinationId = (short) data.targetId;
                Dna teleportDestination = DnaMap.get(dnaDestinationId);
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
                session.deny((byte) 3, (short) 0);
            }
        }
    }

    @Override
    protected Act create() {
        return new Act();
    }
}
