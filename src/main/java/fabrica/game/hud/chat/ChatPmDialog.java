/*
 * A private-message dialog for one other player. It shows their portrait, clan tag and rank, and
 * buttons to invite them to a clan, mute them and send messages, plus ban and teleport buttons for
 * moderators. open(PlayerInfo) sets chattingWith, which the tap handlers and act read, so open
 * must run before the dialog is used. Sending posts a Chat over the session and adds it to the
 * shared console. act then rebuilds the pooled message rows from console.pms whenever
 * console.changed is set, newest first, while holding the console's lock.
 */
package fabrica.game.hud.chat;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.Api;
import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.Chat;
import fabrica.api.message.Notification;
import fabrica.api.message.Social;
import fabrica.api.model.HairModel;
import fabrica.api.response.APIResponse;
import fabrica.api.session.PlayerInfo;
import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.g2d.UIStack;
import fabrica.g2d.UITextField;
import fabrica.game.clan.ClientClanManager;
import fabrica.game.hud.clan.ClanSymbol;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.constants.SocialEnums;

import java.util.ArrayList;

public class ChatPmDialog extends DialogHud {
	/**
	 * Caps the pool of message rows: only the newest 50 messages of a conversation are shown, and
	 * older ones are not drawn.
	 */
	private static final int MAX_LINES = 50;
	/**
	 * Set only by open(PlayerInfo); every listener below and act dereference it.
	 */
	PlayerInfo chattingWith;
	UIImage playerDna;
	UIImage playerHair;
	ClanSymbol clanFlag;
	UILabel clanNameLabel;
	UILabel clanRankLevel;
	UIButton addFriendButton;
	UIButton inviteButton;
	UITextField messageTextField;
	UIButton sendButton;
	private final UIStack messagesContent;
	/**
	 * A fixed pool of rows, built once in the constructor and reused for each conversation; a
	 * row's visibility marks whether it currently holds a message.
	 */
	MessageContainer[] lines;
	private final UIImage chatBg;
	UIButton muteButton;

	public PlayerInfo getChattingWith() {
		return chattingWith;
	}

	public ChatPmDialog() {
		super("Chat");
		//// The player bar
		UIImage playerBg = add(new UIImage(Assets.icons.iconGuestCharacter));
		playerBg.setSize(170, 170);
		playerBg.x.left(45);
		playerBg.y.top(75);

		playerDna = add(new UIImage());
		playerDna.setSize(170, 170);
		playerDna.x.left(45);
		playerDna.y.top(75);

		playerHair = add(new UIImage());
		playerHair.setSize(170, 170);
		playerHair.x.left(45);
		playerHair.y.top(75);

		//// Clan info
		clanFlag = add(new ClanSymbol());
		clanFlag.setSize(70, 70);
		clanFlag.x.left(230);
		clanFlag.y.top(75);

		clanNameLabel = add(new UILabel("CLAN NAME", Assets.font.normal));
		clanNameLabel.x.left(315);
		clanNameLabel.y.top(75);

		clanRankLevel = add(new UILabel("CLAN RANK", Assets.font.normal));
		clanRankLevel.x.left(315);
		clanRankLevel.y.top(100);

		addFriendButton = add(new UIButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown));
		addFriendButton.setSize(150, 60);
		addFriendButton.x.left(235);
		addFriendButton.y.top(200);

		UILabel addFriendLabel = addFriendButton.add(new UILabel(Translate.translate("Hud.ChatPM.AddFriend"), Assets.font.normal));
		addFriendLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		addFriendLabel.y.center();

		inviteButton = add(new UIButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown));
		inviteButton.setSize(260, 60);
		inviteButton.x.left(235);
		inviteButton.y.top(135);
		inviteButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// Only players with a public user key can be invited; for others the tap does
				// nothing. The call returns its response directly: OK shows the translated notice,
				// and any other status shows the server's message.
				if (chattingWith.publicUserKey != null) {
					APIResponse<Void> response = Api.social.clanAPI().inviteUser(C.clans.getCurrentClan().getClanInfo().getClanKey(), C.sessionManager.getCachedSessionKey(), chattingWith.publicUserKey);
					if (response.getStatus() == APIResponse.Status.OK) {
						C.gameHud.onShowAccomplisment(Notification.NotificationCategory.Notice, Translate.translate("Hud.ChatPM.Invited"), null, false, 0);
					} else {
						C.gameHud.onShowAccomplisment(Notification.NotificationCategory.Notice,  response.getMessage(), null, false, 0);
					}
				}
			}
		};

		// Checked once, at construction, so the moderator row exists only if the local player was
		// a moderator when the dialog was built.
		if (C.context.player.isModerator()) {
			final int[] days = {1, 7, 30};
			UIStack group = add(new UIStack());
			group.orientation = Orientation.Horizontal;
			group.x.left(10);
			group.y.top(5);
			// One button per duration; the final loop variable gives each listener its own day, so
			// the second button sends "/ban <name> 7 day".
			for (final int day : days) {
				UIButton banButton = group.add(new UIButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown));
				banButton.setSize(100, 60);
				UILabel banLabel = banButton.add(new UILabel(Translate.translate("Hud.ChatPM.Ban") + " " + day, Assets.font.normal));
				banLabel.hAlignment = BitmapFont.HAlignment.CENTER;
				banLabel.y.center();
				banButton.listener = new UIListener() {
					@Override
					public void onTap(UIControl sender, float x, float y, int pointer) {
						Chat message = new Chat(C.context.player.id, C.context.player.name, chattingWith.name, "/ban " + chattingWith.name + " " + day + " day");
						// Moderator commands travel as ordinary chat with message type 11, the
						// same type the send button uses, and the dialog closes afterwards.
						C.session.send((byte) 11, message);
						close();
					}
				};
			}

			UIButton moveToButton = group.add(new UIButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown));
			moveToButton.setSize(100, 60);
			UILabel moveLabel = moveToButton.add(new UILabel("Teleport to player", Assets.font.normal));
			moveLabel.hAlignment = BitmapFont.HAlignment.CENTER;
			moveLabel.y.center();
			moveToButton.width.fill();
			moveToButton.listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer) {
					// The command names the current user first and the chat partner second.
					Chat message = new Chat(C.context.player.id, C.context.player.name, chattingWith.name, "/move " + C.getCurrentUsername() + " " + chattingWith.name);
					C.session.send((byte) 11, message);
					close();
				}
			};
		}

		UILabel inviteToClanLabel = inviteButton.add(new UILabel(Translate.translate("Hud.ChatPM.InviteClan"), Assets.font.normal));
		inviteToClanLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		inviteToClanLabel.y.center();

		muteButton = add(new UIButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown));
		muteButton.setSize(100, 60);
		muteButton.x.left(395);
		muteButton.y.top(200);
		muteButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// The ignore-list membership decides the direction of the toggle. Social IGNORE is
				// sent on mute and UNIGNORE on unmute. The list is saved after either branch.
				if (C.context.ignoreList.contains(chattingWith.name)) {
					C.context.ignoreList.remove(chattingWith.name);
					C.session.send((byte) 36, new Social(Social.UNIGNORE, chattingWith.name));
					muteButton.checked = false;
				} else {
					C.context.ignoreList.add(chattingWith.name);
					C.session.send((byte) 36, new Social(Social.IGNORE, chattingWith.name));
					muteButton.checked = true;
				}
				C.context.saveIgnoreList();
			}
		};
		UILabel muteLabel = muteButton.add(new UILabel("Mute", Assets.font.normal));
		muteLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		muteLabel.y.center();
		//// Chat bg
		chatBg = add(new UIImage(Assets.hud.panel));
		chatBg.setSize(475, 210);
		chatBg.y.top(335);
		chatBg.x.left(27);

		//// Message field
		messageTextField = add(new UITextField(Assets.font.normal, Assets.hud.panelText, Assets.hud.panelTextFocus));
		messageTextField.x.left(135);
		messageTextField.y.top(270);
		messageTextField.width.set(355);
		messageTextField.setPlaceholder(Translate.translate("Hud.Chat.Pm"));
		sendButton = add(new UIButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown));
		sendButton.setSize(100, 60);
		sendButton.y.top(270);
		sendButton.x.left(30);

		UILabel label = sendButton.add(new UILabel("Send", Assets.font.normal));
		label.hAlignment = BitmapFont.HAlignment.CENTER;
		label.y.center();

		//// Chat messages
		messagesContent = new UIStack();
		messagesContent.width.set(460);
		// All 50 rows are created hidden; act reveals them as messages fill them.
		lines = new MessageContainer[MAX_LINES];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = messagesContent.add(new MessageContainer(460));
			lines[i].visible = false;
		}
		UIScrollView scrollView = new UIScrollView(messagesContent);
		scrollView.margin(5, 5, 5, 5);
		chatBg.add(scrollView);

		sendButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// Empty text is ignored. The message is also added to the local console so it
				// appears in the history at once, and marking the console changed makes act
				// rebuild the rows on its next run.
				if (!messageTextField.getText().isEmpty()) {
					Chat message = new Chat(C.context.player.id, C.context.player.name, chattingWith.name, messageTextField.getText());
					C.session.send((byte) 11, message);
					C.console.addLine(message);
					C.console.changed = true;
					messageTextField.setText("");
				}
			}
		};
	}

	public void open(final PlayerInfo player) {
		chattingWith = player;
		// The mute toggle is re-synced from the ignore list on each open, since it may have
		// changed for another player.
		muteButton.checked = C.context.ignoreList.contains(chattingWith.name);
		final ClanWithMemberInfo currentClan = C.clans.getCurrentClan();
		// Clan invites are offered only when the local player is in a clan as Leader or CoLeader,
		// which is also what makes getCurrentClan() non-null in the invite handler.
		inviteButton.visible = currentClan != null && (currentClan.getClanMemberRole() == SocialEnums.ClanMemberRole.CoLeader || currentClan.getClanMemberRole() == SocialEnums.ClanMemberRole.Leader);
		setTitle(player.name);
		Dna dna = DnaMap.get(player.dnaId);
		// An unknown DNA id leaves a null drawable, so the guest placeholder underneath stays
		// visible.
		playerDna.drawable = dna != null ? Assets.icons.findByDna(dna) : null;
		playerHair.drawable = Assets.icons.findByHairType(HairModel.getFromId(player.hairType));
		// The clan lookup answers through a callback; when it yields null, the flag, tag and rank
		// are hidden rather than left showing a previous player's clan.
		C.clans.findByClanId(player.clanId, C.sessionManager.getCachedSessionKey(), new ClientClanManager.ClanCallback() {
			@Override
			public void onReceived(ClanInfo clanInfo) {
				if (clanInfo != null) {
					clanNameLabel.setText(clanInfo.getTag());
					clanRankLevel.setText("Rank " + clanInfo.getRank());
					clanFlag.setIcon(clanInfo);
					clanRankLevel.visible = clanNameLabel.visible = clanFlag.visible = true;
				} else {
					clanRankLevel.visible = clanNameLabel.visible = clanFlag.visible = false;
				}
			}
		});
		// Rows from the previous conversation are hidden, and marking the console changed forces
		// act to refill them for the new player.
		for (int i = 0; i < lines.length; i++) {
			lines[i].visible = false;
		}
		C.console.changed = true;
		open();
	}

	@Override
	protected void act(float dt) {
		// The console is shared, so the pms map, pendingPms and changed are read and reset while
		// holding its lock.
		synchronized (C.console) {
			if (C.console.changed) {
				ArrayList<Chat> pms = C.console.pms.get(chattingWith.name);
				// pendingPms marks players with unread messages; viewing this conversation clears
				// the mark.
				if (C.console.pendingPms.contains(chattingWith.name)) {
					C.console.pendingPms.remove(chattingWith.name);
				}
				// With no messages yet, changed stays true, so the check repeats on each run until
				// some arrive; returning also releases the lock.
				if (pms == null)
					return;
				chatBg.invalidate();
				// Newest messages first
				for (int i = 0, j = pms.size() - 1; i < pms.size() && i < MAX_LINES; i++, j--) {
					lines[i].setChat(pms.get(j));
					lines[i].visible = true;
				}
				messagesContent.layout();
				// Cleared only after a full rebuild, so a rebuild in progress is never skipped.
				C.console.changed = false;
			}
		}
	}
}
