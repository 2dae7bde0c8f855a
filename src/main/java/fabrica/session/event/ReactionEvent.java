/*
 * Applies a reaction sent by the server in two independent steps. First it updates the local
 * entity with the matching id, if the client knows one, by setting flags, timers or a queued
 * reaction. Then, when a game view exists, it plays feedback such as fades, sounds, music and
 * analytics for respawn or reset. The entity flags are read by other code; this handler only sets
 * them.
 */
package fabrica.session.event;

import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.Reaction;
import fabrica.assets.Assets;
import fabrica.audio.SoundHolder;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;
import fabrica.network.Event;
import fabrica.session.ClientSession;

/**
 * <pre>
 * Applies a reaction sent by the server to the targeted entity
 * and shows the matching notification on the client.
 * </pre>
 *
 */
public class ReactionEvent extends Event<ClientSession, Reaction> {

	public ReactionEvent() {
		super((byte)19);
	}

	@Override
	public void onTriggered(final ClientSession session, final Reaction data) {
		// An unknown id skips the entity step, but the feedback below still runs, so a respawn
		// notice shows even without a local entity.
		final LocalEntity entity = fabrica.C.context.getEntity(data.id);
		if (entity != null) {
			// Spawn is stored directly in reactionState instead of being queued through
			// setNextReaction.
			if (data.reaction == Reaction.Spawn) {
				entity.reactionState = data.reaction;
			} else if (data.reaction == Reaction.Panic) {
				entity.panicTimer = 10.0F;
			} else if (data.reaction == Reaction.Explode) {
				// Explode also requests death, so it sets both flags before it queues the
				// reaction.
				entity.explode = true;
				entity.requestDeath = true;
				entity.setNextReaction(data.reaction);
			} else if (data.reaction == Reaction.Death) {
				entity.requestDeath = true;
				entity.setNextReaction(data.reaction);
			} else if (data.reaction >= 0) {
				entity.setNextReaction(data.reaction);
			}

			// This runs after the state change above, for both Craft and Spawn.
			if ((data.reaction == Reaction.Craft) || (data.reaction == Reaction.Spawn)) {
				entity.onMarkerModeChanged();
			}
		}

		// This is skipped when there is no game view, but the entity updates above have already
		// been applied.
		if (fabrica.C.game != null) {
			if (data.reaction == Reaction.Respawn) {
				fabrica.C.game.fadeIn(80, 0, 0, Translate.translate("Notification.Respawned"));

				// A missing sound asset is allowed: the lookup returns null and playback is
				// skipped.
				final SoundHolder sound = (SoundHolder) Assets.components.findOrReturnNull("Sounds/Respawn");
				if (sound != null) {
					sound.playAlways();
				}

				AnalyticsManager.event("GP.CharRespawn", 100);

			} else if (data.reaction == Reaction.Reset) {
				// The current channel name is translated through a Channel. key and inserted into
				// the Reset notification.
				final String resetText = Translate.translate("Channel." + fabrica.C.context.channelState.channelName);
				fabrica.C.game.fadeIn(50, 0, 0, Translate.translateFormat("Notification.Reset", resetText));

				fabrica.C.audio.playMusic(false, "Ambient1", "Ambient2", "Ambient3", "Ambient4", "Ambient5");

				final SoundHolder sound = (SoundHolder) Assets.components.findOrReturnNull("Sounds/Reset");
				if (sound != null) {
					sound.playAlways();
				}
			} else if (data.reaction == Reaction.Cure) {
				if (fabrica.C.context.player.id.longValue() == data.id) {
				}
			} else if ((data.reaction == Reaction.Transfer) && (fabrica.C.context.player.id.longValue() == data.id)) {
				fabrica.C.context.onCompletedDrag();
			}
		}
	}

	@Override
	protected Reaction create() {
		return new Reaction();
	}

}
