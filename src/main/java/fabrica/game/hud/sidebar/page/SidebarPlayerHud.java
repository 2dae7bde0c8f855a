/*
 * Shows the online players in a scroll view and keeps the list ordered. Each frame, act checks a
 * shared changed flag on C.context. When the flag is set, act clears it, copies the online players
 * into the list view and sorts them. Separately, act re-sorts every seven seconds of accumulated
 * time, so rows move when pending private messages or other fields change. Each row is a
 * PlayerInfoItem that shows the player's icon, clan and name, colours ignored names red, blinks a
 * badge while that player's PM is pending, and opens the PM dialog on tap.
 */
package fabrica.game.hud.sidebar.page;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.session.PlayerInfo;
import fabrica.api.type.EntityType;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.game.clan.ClientClanManager;
import fabrica.game.hud.control.EntityIcon;
import fabrica.game.hud.dialog.LabelHud;
import fabrica.social.api.response.body.ClanInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SidebarPlayerHud extends UIGroup
	{
	
	/**
	 * Seconds of accumulated frame time between periodic re-sorts in act.
	 */
	private static final float UPDATE_INTERVAL = 7;
	private float updateTimer;
		
	private UIListView<PlayerInfo> listView = new UIListView<PlayerInfo>() {
		@Override
		protected UICollectionViewItem<PlayerInfo> createViewItem(PlayerInfo item)
		{
			// The item argument is not used here; the row receives its PlayerInfo later through
			// init, which calls refresh.
			return new PlayerInfoItem();
		}
	};

	public SidebarPlayerHud()
	{
		UIScrollView scrollView = new UIScrollView(listView);
		scrollView.margin(5, 10, 0, 5);

		listView.parent = this;
		add(scrollView);
	}

	private void sortPlayers()
		{		
		// Orders the rows returned by getViewItems with the comparator below, then refreshLayout
		// repositions them.
		Collections.sort(listView.getViewItems(), new Comparator<UICollectionViewItem<PlayerInfo>>()
			{
			public int compare(UICollectionViewItem<PlayerInfo> o1, UICollectionViewItem<PlayerInfo> o2)
				{
				// Any case the branches leave untouched keeps -1 and puts o1 first. For example,
				// o1 has a pending PM and o2 does not; or o1 is Moderator or Admin and o2 is
				// neither; or only o1 has a nickname.
				int i = -1;
		 		
				PlayerInfo item1 = o1.getItem();
				PlayerInfo item2 = o2.getItem();
		 		
				boolean containsA = C.console.pendingPms.contains(item1.name);
				boolean containsB = C.console.pendingPms.contains(item2.name);
				
				// If both have PMs or both are Guests then order alphabetically
				if ((containsA && containsB) || (item1.name.contains("Guest.") && item2.name.contains("Guest.")))
					{
					i = item1.name.compareTo(item2.name);
					}
			
				// Otherwise order is: has PM, entity types 1 and 2, nicknames by price, regular by level, guests
				else
					{
					if (!containsA)
						{
						if (containsB)
							{
							// o2 has a pending PM and o1 does not, so o2 sorts first.
							i = 1;
							}
						else if (((item1.entityType == EntityType.Moderator) || (item1.entityType == EntityType.Admin)) && ((item2.entityType == EntityType.Moderator) || (item2.entityType == EntityType.Admin)))
							{
							// Moderator and Admin form one tier and are ordered by name within it.
							i = item1.name.compareTo(item2.name);
							}
						else if ((item1.entityType != EntityType.Moderator) && (item1.entityType != EntityType.Admin))
							{
							if ((item2.entityType == EntityType.Moderator) || (item2.entityType == EntityType.Admin))
								{
								i = 1;
								}
							else
								{
								if (item1.nicknameDnaId > 0)
									{
									if (item2.nicknameDnaId > 0)
										{
										// Name order is the fallback. Price replaces it only when
										// both nicknames have a price tag and their first tags'
										// premium prices differ.
										i = item1.name.compareTo(item2.name);
										Dna nick1 = DnaMap.get(item1.nicknameDnaId);
										Dna nick2 = DnaMap.get(item2.nicknameDnaId);
										if ((nick1.priceTags.length > 0) && (nick2.priceTags.length > 0) && (nick1.priceTags[0].premiumPrice != nick2.priceTags[0].premiumPrice))
											{
											// Cheaper nickname first: with premium prices 50 and
											// 120, i = 50 - 120 = -70, so o1 sorts ahead.
											i = (int) (nick1.priceTags[0].premiumPrice - nick2.priceTags[0].premiumPrice);
											}
										}
									}
								else
									{
									if (item2.nicknameDnaId > 0)
										{
										i = 1;
										}
									else if (item1.name.contains("Guest."))
										{
										// Among players without a nickname, a guest o1 sorts after
										// o2; a guest o2 is only pushed back once o1 is known not
										// to be a guest.
										i = 1;
										}
									else if (item2.name.contains("Guest."))
										{
										i = -1;
										}
									else
										{
										// Ascending level: levels 3 and 10 give -7, which puts the
										// level-3 player first.
										i = (item1.level - item2.level);
										}
									}
								}
							}
						}
						
					}
				
				
				return i;
				}

		});
			listView.refreshLayout();
		}
	
	@Override
	protected void act(float dt)
		{
		if (C.context.onlinePlayersChanged)
			{
			// Clearing the flag before rebuilding consumes the change, so the list is rebuilt once
			// per change.
			C.context.onlinePlayersChanged = false;
			
			// onlinePlayers must be non-null whenever the flag is set, because the ArrayList copy
			// constructor throws on null; the copy keeps later edits to the shared list out of the
			// view.
			listView.setItems(new ArrayList<PlayerInfo>(C.context.onlinePlayers));
			sortPlayers();
			}
			
		// The timer counts even while the list is empty, so the first non-empty frame after seven
		// seconds sorts at once.
		updateTimer += dt;
		if (C.context.onlinePlayers != null && 
				C.context.onlinePlayers.size() > 0 && updateTimer > UPDATE_INTERVAL)
			{
			sortPlayers();
			updateTimer = 0;
			}
		
		super.act(dt);
		}
	
	/**
	 * One row per player. The open field records that this player's PM dialog is showing, which
	 * blocks repeat taps and stops the badge blinking.
	 */
	private class PlayerInfoItem extends UICollectionViewItemButton<PlayerInfo>
		{
		private boolean isIgnored;
		
		private final EntityIcon icon;
		private final UIIcon notifyBadge;
		private final LabelHud labelHud;
		
		private static final float BLINK_INTERVAL = 1;
		private boolean open;
		/**
		 * Seconds counted toward the next badge toggle; it only advances while a PM is pending and
		 * the dialog is not open for this player.
		 */
		float update_time;
		
		public PlayerInfoItem()
			{
			super(Assets.hud.buttonCraftUp, Assets.hud.buttonCraftDown);
			listener = new UIListener()
				{
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer)
					{
					// Taps on your own row, or on a row whose PM dialog is already open, do
					// nothing. Any other tap toggles the PM dialog for this player and hides the
					// badge.
					if (!open && !getItem().name.equals(C.sessionManager.getUsername()))
						{
						C.gameHud.onToglePm(getItem());
						notifyBadge.visible = false;
						open = true;
						}
					}
				};
				
				
			height.set(60);
			
			icon = add(new EntityIcon());
			icon.setSize(50, 50);
			icon.y.center();
			icon.x.left(0);

			notifyBadge = add(new UIIcon());
			notifyBadge.setSize(25, 25);
			notifyBadge.x.set(5, Position.RIGHT);
			notifyBadge.y.center();
			notifyBadge.visible = false;
			
			labelHud = add(new LabelHud(25, Assets.font.light));
			labelHud.height.fill();	
			labelHud.x.set(50, Position.LEFT);
			labelHud.displaceVertically();
			
			
			enabled = true;
			}

		@Override
		public void init(UICollectionView<PlayerInfo> owner, PlayerInfo item)
			{
			super.init(owner, item);

			refresh();
			}
		
		@Override
		protected void act(float dt)
			{
			super.act(dt);
			
	
			// The short-circuit only calls getChattingWith while the dialog is visible. Closing
			// the dialog, or chatting with someone else, clears open and re-enables the tap and
			// the blinking.
			if (!C.gameHud.chatPmDialog.visible || !C.gameHud.chatPmDialog.getChattingWith().name.equals(item.name))
				{
				open = false;
				}
			

			if (C.console.pendingPms.contains(getItem().name) && !open)
				{
				update_time += dt;
				// With BLINK_INTERVAL at 1, the badge flips about once a second: shown for one
				// second, hidden for the next.
				if (update_time > BLINK_INTERVAL)
					{
					notifyBadge.visible = !notifyBadge.visible;
					update_time = 0;
					}
				}

			}

		@Override
		public void refresh()
			{
			icon.setIcon(item);
			
			if (item.clanId > 0)
				{
					// The clan label is set inside the callback whenever findByClanId delivers the
					// ClanInfo; the other label fields below are set directly.
					C.clans.findByClanId(item.clanId, C.sessionManager.getCachedSessionKey(),new ClientClanManager.ClanCallback()
						{
	
						@Override
						public void onReceived(ClanInfo clanInfo) 
							{
							labelHud.setClan(clanInfo);
							}
					});
				}
			else
				{
				labelHud.setClan(null);
				}

			labelHud.setName(item.name);
			labelHud.setClanMemberRole(item.rank);
			labelHud.setPrivilege(item.privilege);
			labelHud.setEntityType(item.entityType);
			labelHud.setNicknameDnaId(item.nicknameDnaId);
			
			// The badge drawable doubles as the ignore marker, mute for ignored players and voice
			// otherwise; act and the tap handler control its visibility separately.
			isIgnored = C.context.ignoreList.contains(item.name);
			if (isIgnored)
			{
				labelHud.nameLabel.color(255, 0, 0);
				notifyBadge.drawable = Assets.icons.badgeMute;
			}
			else
			{
				labelHud.nameLabel.color(255, 255, 255);
				notifyBadge.drawable = Assets.icons.badgeVoice;
			}
			}
		}
	}
