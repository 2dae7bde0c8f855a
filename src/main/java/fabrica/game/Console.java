/*
 * Keeps chat history per channel and per private-message partner, plus a queue of lines to flash
 * on screen, and trims each history as it grows. add handles incoming chat and fans system and
 * error lines out to several lists. addNotification files a line under one list only.
 * getFlashingText drains the flash queue into display text.
 */
package fabrica.game;

import fabrica.C;
import fabrica.api.message.Chat;
import fabrica.api.message.Media;
import fabrica.api.type.ChatChannel;
import fabrica.i18n.Translate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Console {
	
	public boolean changed;
	public final ArrayList<Chat> global = new ArrayList<Chat>(),
			local = new ArrayList<Chat>(),
			clan = new ArrayList<Chat>(),
			system = new ArrayList<Chat>(),
			flashing = new ArrayList<Chat>();
	
	public final HashMap<String, ArrayList<Chat>> pms = new HashMap<String, ArrayList<Chat>>();
	/**
	 * Senders whose private messages arrived through add; nothing here removes them.
	 */
	public final HashSet<String> pendingPms = new HashSet<String>();
	
	public byte lastChannelChanged;

	public synchronized void add(Chat chat) {
		lastChannelChanged = chat.channel;
		
		// LOCAL is handled only by this check, since the chain below has no LOCAL branch.
		if (chat.channel == ChatChannel.LOCAL)
			addLine(local, chat);
		
		if (chat.channel == ChatChannel.GLOBAL)
			addLine(global, chat);
		else if (chat.channel == ChatChannel.CLAN)
			addLine(clan, chat);		
		else if (chat.channel == ChatChannel.SYSTEM) {
			addLine(global, chat);
			addLine(local, chat);
			addLine(system, chat);
		} else if (chat.channel == ChatChannel.ERROR) {
			addLine(local, chat);
			addLine(global, chat);
			addLine(clan, chat);
			addLine(system, chat);
			C.gameHud.showQuickErrorMessage(formatChatMessage(chat));
		} else if (chat.channel == ChatChannel.PM) {
			if (! pms.containsKey(chat.sender))
				pms.put(chat.sender, new ArrayList<Chat>());
			addLine(pms.get(chat.sender), chat);
			pendingPms.add(chat.sender);
		}
			
		
		flashing.add(chat);
		changed = true;
	}
	
	private void addLine(ArrayList<Chat> source, Chat message) {
		// Trimming starts once a list reaches 100 lines and drops the oldest down to 50, so the
		// list holds 51 after the add.
		if (source.size() >= 100) {
			while (source.size() > 50)
				source.remove(0);
		}
		source.add(message);
	}
	
	public synchronized void addNotification(Chat chat) {
		addLine(chat);
		flashing.add(chat);
	}

	/**
	 * Routes by channel to a single list. Private messages are filed under the receiver, whereas
	 * add files them under the sender, and errors go to no list.
	 */
	public synchronized Chat addLine(Chat message) {
		if (message.channel == ChatChannel.GLOBAL)
			addLine(global, message);
		else if (message.channel == ChatChannel.LOCAL)
			addLine(local, message);
		else if (message.channel == ChatChannel.CLAN)
			addLine(clan, message);
		else if (message.channel == ChatChannel.SYSTEM)
			addLine(system, message);
		else if (message.channel == ChatChannel.PM) {
			if (! pms.containsKey(message.receiver))
				pms.put(message.receiver, new ArrayList<Chat>());
			addLine(pms.get(message.receiver), message);
		}
		return message;
	}
		
	/**
	 * Leaves pendingPms, changed and lastChannelChanged as they were.
	 */
	public void clear() {
		global.clear();
		local.clear();
		clan.clear();
		system.clear();
		flashing.clear();
		pms.clear();
	}
	
	public synchronized String getFlashingText(int lines) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<lines && flashing.size() > 0; i++) {
			Chat consoleLine = flashing.remove(0);
			sb.insert(0, formatChatMessage(consoleLine) + "\n");
		}
		return sb.toString();
	}

	public String formatChatMessage(Chat chat) {
		String msg;
		if (chat.channel == ChatChannel.SYSTEM) {
			String key = "Notification." + chat.sender;
			if (Translate.contains(key))
				if (chat.message != null && chat.message.length() != 0)
					msg = Translate.translateFormat(key, chat.message);
				else msg = Translate.translate(key);
			else
				msg = chat.sender + ": " + chat.message;
		} else if (chat.channel == ChatChannel.ERROR) {
			if ("Error".equals(chat.sender))
				msg =  Translate.translateFormat("Notification." + chat.sender, chat.message);
			else msg = Translate.translate("Notification." + chat.sender);
		} else if (chat.type == Chat.AUDIO) {
			Media meta = chat.getMedia();
			msg = chat.sender + ": " + Translate.translateFormat("Hud.Chat.VoiceMessage", meta.length);
		} else
			msg = chat.sender + ": " + chat.message;
		return msg;
	}
	
}
