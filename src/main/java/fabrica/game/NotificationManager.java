/*
 * Queues notifications and turns the one at the head into something the player sees. Callers add
 * with enqueNotification. On each update, when the game hud reports no notification window open,
 * the head goes to showNotification. That method maps the type string to a translated message, an
 * optional icon and one of three ways to show it. Dialogs and quick messages go to the hud and
 * leave the notification queued, while clan messages go to the console as clan-channel chat and,
 * like unmatched types, are dequeued at once.
 */
package fabrica.game;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.Chat;
import fabrica.api.message.Notification;
import fabrica.api.type.ChatChannel;
import fabrica.assets.Assets;
import fabrica.i18n.Translate;

import java.util.LinkedList;

public class NotificationManager {

	/**
	 * First in, first out: added at the tail, taken from the head, and it only shrinks through
	 * dequeueNotification.
	 */
	private LinkedList<Notification> notifications = new LinkedList<Notification>();
	
	public synchronized void enqueNotification (Notification notification) {
		notifications.add(notification);
	}
	
	/**
	 * Returns null on an empty queue instead of letting removeFirst throw.
	 */
	public synchronized Notification dequeueNotification () {
		return (notifications.size() > 0 ? notifications.removeFirst() : null);
	}
	
	/**
	 * dt is not used. This only peeks at the head, so a dialog or quick message stays queued until
	 * something calls dequeueNotification. showNotification runs under this lock, so its own
	 * dequeue calls re-enter the same monitor.
	 */
	public synchronized void update (float dt) {
		if (notifications.size() > 0 && !C.gameHud.isNotificationHudOpen()) {
			Notification notification = notifications.get(0);
			showNotification(notification);
		}
	}
	
	private void showNotification(Notification notification) {
		
		// Defaults for whatever a branch leaves unset: Accomplishment category, method None (which
		// ends in the unmatched path), no message or icon, small icon and zero delay.
		Notification.NotificationCategory notificationCategory = Notification.NotificationCategory.Accomplishment;
		
		NotificationMethod notificationMethod = NotificationMethod.None;
		
		String message = null;		
		Drawable iconDrawable = null;
		boolean userBigIcon = false;
		float delayTime = 0.0f;
		
		//Notification with a unique / specific message
		if ("LevelUp".equals(notification.type)) {
			// The argument fills the format, and the channel info manager is refreshed as part of
			// this notification.
			notificationMethod = NotificationMethod.QuickMessage;

			message = Translate.translateFormat("Notification.LevelUp", notification.argument);			
			delayTime = 0.6f;
			
			C.channelInfoManager.refresh();
			
		// Notification as dialog
		}else if("PremiumCreditProduced".equals(notification.type)){
			String amountPurchased = notification.argument;

			// The credit branches share one shape: the argument is the amount, formatted into a
			// key named after the type, with the premium or game currency badge.
			// PremiumCreditEarned and GameCreditRewarded are quick messages, and the other five
			// are dialogs.
			notificationMethod = NotificationMethod.Diaglog;
			message = Translate.translateFormat("Notification.PremiumCreditProduced", amountPurchased);
			iconDrawable = Assets.icons.badgePremiumCurrency;
			
		}else if("GameCreditProduced".equals(notification.type)){
			String amountPurchased = notification.argument;

			notificationMethod = NotificationMethod.Diaglog;
			message = Translate.translateFormat("Notification.GameCreditProduced", amountPurchased);
			iconDrawable = Assets.icons.badgeGameCurrency;			
			
		// Notification as quick message
		}else if ("PremiumCreditEarned".equals(notification.type)) {
			String amountPurchased = notification.argument;

			notificationMethod = NotificationMethod.QuickMessage;
			message = Translate.translateFormat("Notification.PremiumCreditEarned", amountPurchased);
			iconDrawable = Assets.icons.badgePremiumCurrency;
		}else if ("GameCreditPurchased".equals(notification.type)) {
			String amountPurchased = notification.argument;

			notificationMethod = NotificationMethod.Diaglog;
			message = Translate.translateFormat("Notification.GameCreditPurchased", amountPurchased);
			iconDrawable = Assets.icons.badgeGameCurrency;
			
		}else if ("PremiumCreditPurchased".equals(notification.type)) {
			String amountPurchased = notification.argument;

			notificationMethod = NotificationMethod.Diaglog;
			message = Translate.translateFormat("Notification.PremiumCreditPurchased", amountPurchased);
			iconDrawable = Assets.icons.badgePremiumCurrency;
			
		}else if ("QuestCompleted".equals(notification.type)) {
			notificationMethod = NotificationMethod.QuickMessage;
			// Uses a fixed key and ignores the argument; the delay set here is only used on the
			// dialog path.
			message = Translate.translate("Notification.QuestCompleted");
			
			delayTime = 0.6f;
		}else if ("GameCreditRewarded".equals(notification.type)) {
			String amountPurchased = notification.argument;

			notificationMethod = NotificationMethod.QuickMessage;
			message = Translate.translateFormat("Notification.GameCreditRewarded", amountPurchased);
			iconDrawable = Assets.icons.badgeGameCurrency;
		
			delayTime = 0.6f;
		}else if ("PremiumCreditRewarded".equals(notification.type)) {
			String amountPurchased = notification.argument;

			notificationMethod = NotificationMethod.Diaglog;
			message = Translate.translateFormat("Notification.PremiumCreditRewarded", amountPurchased);
			iconDrawable = Assets.icons.badgePremiumCurrency;
		
			delayTime = 0.6f;
		}else if ("ItemRewareded".equals(notification.type)) {
			// The argument is "amount dnaName" split on spaces, so "3 Axe" gives amount "3" and
			// the DNA registered as "Axe". The message joins the amount and the DNA's translated
			// name, and the icon is found from that DNA at big size. An argument with no space
			// throws ArrayIndexOutOfBoundsException at args[1]. The type string and the key differ
			// in spelling, so each must match its own side as written.
			String[] args = notification.argument.split(" ");
			String amount = args[0];
			
			Dna itemDna = DnaMap.get(args[1]);
			
			notificationMethod = NotificationMethod.Diaglog;
			message = Translate.translateFormat("Notification.ItemRewarded", amount+" "+Translate.translate(itemDna));
			iconDrawable = Assets.icons.findByDna(itemDna);
			userBigIcon = true;
			
			delayTime = 0.6f;
		}else if("NameChangesAllowed".equals(notification.type)){
			notificationMethod = NotificationMethod.Diaglog;
			message = Translate.translateFormat("Notification.NameChangesAllowed", notification.argument);
			
		}else if("GeneralDialog".equals(notification.type)){
			notificationMethod = NotificationMethod.Diaglog;
			notificationCategory = Notification.NotificationCategory.Accomplishment;
			// Here the argument itself is the translation key, shown with the map pin badge.
			message = Translate.translate(notification.argument);		
			iconDrawable = Assets.icons.badgeMapPin;
		
			// Notification Error Messages
		}else if("NameChangesLimit".equals(notification.type)){
			// The error-style branches use the Notice category and a dialog with no icon.
			notificationCategory = Notification.NotificationCategory.Notice;
			
			notificationMethod = NotificationMethod.Diaglog;
			message = Translate.translateFormat("Notification.NameChangesLimitReached");
			
		}else if("InvalidName".equals(notification.type)){
			notificationCategory = Notification.NotificationCategory.Notice;
			
			notificationMethod = NotificationMethod.Diaglog;
			// The key is built from type and argument: an argument "TooShort" looks up
			// "Notification.InvalidName.TooShort".
			message = Translate.translate("Notification."+notification.type+"."+notification.argument);
		
		}else if("SupportTrapped".equals(notification.type)){
			notificationCategory = Notification.NotificationCategory.Notice;
			
			notificationMethod = NotificationMethod.Diaglog;
			message = Translate.translate("Notification." +notification.type);	
			
			// Clan messages
		}else if("ClanInfoUpdated".equals(notification.type)){
			// Every clan branch uses Notice and the clan-message path, and most format
			// "Notification.<type>" with the argument.
			notificationCategory = Notification.NotificationCategory.Notice;			
			notificationMethod = NotificationMethod.ClanMessage;
			message = Translate.translateFormat("Notification."+notification.type, notification.argument);
		
		}else if("ClanStateUp".equals(notification.type)){
			notificationCategory = Notification.NotificationCategory.Notice;			
			notificationMethod = NotificationMethod.ClanMessage;
			message = Translate.translateFormat("Notification."+notification.type, notification.argument);
		
		}else if("ClanStateDown".equals(notification.type)){
			notificationCategory = Notification.NotificationCategory.Notice;	
			notificationMethod = NotificationMethod.ClanMessage;
			message = Translate.translateFormat("Notification."+notification.type, notification.argument);
		
		}else if("ClanMemberRequest".equals(notification.type)){
			notificationCategory = Notification.NotificationCategory.Notice;			
			notificationMethod = NotificationMethod.ClanMessage;
			// Shown exactly as received, without translation.
			message = notification.argument;
		
		}else if("ClanMemberLeft".equals(notification.type)){
			notificationCategory = Notification.NotificationCategory.Notice;	
			notificationMethod = NotificationMethod.ClanMessage;
			message = Translate.translateFormat("Notification."+notification.type, notification.argument);
		
		}else if("ClanMemberRemoved".equals(notification.type)){
			notificationCategory = Notification.NotificationCategory.Notice;	
			notificationMethod = NotificationMethod.ClanMessage;
			message = Translate.translateFormat("Notification."+notification.type, notification.argument);
		
		}else if("ClanMemberRoleUpdate".equals(notification.type)){
			notificationCategory = Notification.NotificationCategory.Notice;	
			notificationMethod = NotificationMethod.ClanMessage;
			
			// The argument is "user;role": "player1;Leader" gives user "player1" and the
			// translation of "ClanMemberRole.Leader". An argument without ";" throws
			// ArrayIndexOutOfBoundsException.
			String[] args = notification.argument.split(";");
			String user = args[0];
			String role = Translate.translate("ClanMemberRole."+args[1]);
			
			message = Translate.translateFormat("Notification."+notification.type, user, role);
		}
		
		// Only the dialog path passes on the category, icon, big-icon flag and delay.
		if(notificationMethod == NotificationMethod.Diaglog){
			C.gameHud.onShowAccomplisment(notificationCategory, message, iconDrawable,userBigIcon, delayTime);
		}
		else if(notificationMethod == NotificationMethod.QuickMessage){
			C.gameHud.showQuickNotification(message);
		}else if(notificationMethod == NotificationMethod.ClanMessage){
			// The chat entry has id 0 and a sender taken from the "Chat.System" key. The console
			// keeps it, so the notification is removed right away, which lets the next one show.
			C.console.addNotification(new Chat(0L, ChatChannel.CLAN, Translate.translate("Chat.System"), message));
			dequeueNotification();
		}else{
			// Nothing is shown for an unmatched type, so it is removed to let later ones through.
			dequeueNotification();
		}
	}
	
	/**
	 * None marks a type that no branch matched.
	 */
	private enum NotificationMethod{
		None, Diaglog, QuickMessage, ClanMessage
	}
}
