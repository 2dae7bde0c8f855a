/*
 * Handles an incoming Chat message. If its sender is on the context's ignore list, it is dropped.
 * Otherwise it is shown above the speaking entity, audio messages are queued for playback or
 * marked read, the player's own messages are sent to analytics, and the chat is added to the
 * console.
 */
package fabrica.session.event;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.message.Chat;
import fabrica.api.message.Media;
import fabrica.api.type.ChatChannel;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;
import fabrica.network.Event;
import fabrica.session.ClientSession;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.utils.Log;

public class ChatEvent extends Event<ClientSession, Chat> {

	public ChatEvent() {
		super((byte) 11);
	}

	@Override
	public void onTriggered(ClientSession session, Chat chat) {
		LocalEntity sender = C.context.getEntity(chat.id);
		
		// Ignored senders are matched by the chat.sender name, not by entity id, and their
		// messages never reach the console.
		if (C.context.ignoreList.contains(chat.sender)) {
			if (Log.verbose)
				Log.v("Ignored: " + chat.sender + " " + chat.message);
		} else {
			// System and error channel messages, and messages whose entity is not in the context,
			// skip the speech bubble but still reach the console below.
			if (sender != null && chat.channel != ChatChannel.SYSTEM && chat.channel != ChatChannel.ERROR) {
				String message = chat.message;
				
				if (chat.type == Chat.AUDIO) {
					Media voice = chat.getMedia();
					// Audio chats display a translated placeholder built from the voice length
					// instead of their text.
					message = Translate.translateFormat("Hud.Chat.VoiceMessage", voice.length);
					
					if (sender == C.context.player) {
						// mark read
						chat.unread = false;
					} else {
						// play sound
						C.voiceManager.enqueue(chat);
					}
				}
				
				sender.talk(chat.channel, message);
				
				/* send analytics event */
				String playerName = C.sessionManager.getUsername();
				// Only chats sent by the signed-in user are reported to analytics. A missing
				// channel, name or key is sent as an empty string.
				if (playerName.equals(chat.sender)) {
					ChannelInfo channel = C.sessionManager.getConnectedChannel();
					String channelName = (channel != null) ? channel.getChannelName() : "";
					String ownerPublicUserKey = (channel != null) ? channel.getPublicUserKey() : "";
					
					// in case channel or key is null
					channelName = (channelName == null) ? "" : channelName;
					ownerPublicUserKey = (ownerPublicUserKey == null) ? "" : ownerPublicUserKey;
					AnalyticsManager.event("A.Chat", 100,
							   "channel", chat.channel,
							   "sender", chat.sender,
							   "message", chat.message,
							   "type", chat.type,
							   "gameChanel", channelName,
							   "gameChannelOwnerPublicUserKey", ownerPublicUserKey
							   );
				}
			}
			
			C.console.add(chat);
		}
	}

	@Override
	protected Chat create() {
		return new Chat();
	}
}
