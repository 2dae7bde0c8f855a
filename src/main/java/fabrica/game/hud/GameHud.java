/*
 * Builds the in-game heads-up display and keeps it in step with game state. The constructor stacks
 * two layers: a first layer of standing panels, then a dialog layer that holds the openable
 * dialogs, the chat button and the confirmation backdrop. Each frame, act polls modification
 * stamps from C.context and calls a change handler only when a stamp differs from the copy kept
 * here. It then recomputes visibility, fades, drag slide-offsets and a delayed layout pass. The
 * public onToggle/onShow methods are the entry points; most first close other dialogs through
 * closeAllDialogs or closeNonContainerDialogs. Inventory, open-entity and trade panels may stay
 * open together, and onLayoutChanged arranges them.
 */
package fabrica.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.message.Notification;
import fabrica.api.session.PlayerInfo;
import fabrica.assets.Assets;
import fabrica.audio.SoundHolder;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UILayer;
import fabrica.g2d.UIListener;
import fabrica.game.LocalEntity;
import fabrica.game.hud.action.CombatActionsHud;
import fabrica.game.hud.action.SelectionHud;
import fabrica.game.hud.chat.ChatPmDialog;
import fabrica.game.hud.chat.FlashingChatMessageHud;
import fabrica.game.hud.clan.ClanHud;
import fabrica.game.hud.clan.ClanProfileHud;
import fabrica.game.hud.control.AsyncApiCallHud;
import fabrica.game.hud.craft.CraftHud;
import fabrica.game.hud.craft.MorphHud;
import fabrica.game.hud.craft.build.BuildHud;
import fabrica.game.hud.craft.marker.MarkerHud;
import fabrica.game.hud.dialog.ConfirmationHud;
import fabrica.game.hud.dialog.InputDialogHud;
import fabrica.game.hud.dialog.NotificationHud;
import fabrica.game.hud.dialog.StoreHud;
import fabrica.game.hud.dialog.TalkHud;
import fabrica.game.hud.equip.EquipSuggestionHud;
import fabrica.game.hud.options.ClockHud;
import fabrica.game.hud.options.OptionsHud;
import fabrica.game.hud.player.CharacterHud;
import fabrica.game.hud.player.InventoryHud;
import fabrica.game.hud.player.PlayerActionsHud;
import fabrica.game.hud.player.PlayerCharHud;
import fabrica.game.hud.quest.QuestHud;
import fabrica.game.hud.quest.QuestListHud;
import fabrica.game.hud.shop.view.ShopHud;
import fabrica.game.hud.suggestion.PurchaseSuggestionHud;
import fabrica.game.hud.suggestion.SuggestionHud;
import fabrica.game.hud.target.ActivateWaveHud;
import fabrica.game.hud.target.FixAreaHud;
import fabrica.game.hud.target.OpenEntityHud;
import fabrica.game.hud.target.TradeEntityHud;
import fabrica.game.hud.target.ViewEntityHud;
import fabrica.game.hud.travel.TeleportHud;
import fabrica.game.hud.travel.TravelHud;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.AsyncApiCall;
import fabrica.utils.AsyncCall;

import java.util.List;

public class GameHud extends UIGroup {
	/**
	 * Seconds a quick notification stays up; act lowers its opacity linearly from 1 to 0 over this
	 * span, so with 4.5 seconds left the opacity is 0.75.
	 */
	private static final float NOTIFICATION_TIME = 6;
	/**
	 * Largest fraction of a panel's size that it slides aside while a dialog drag is active; a
	 * 400-high inventory gets offsetY -360 at this limit.
	 */
	private static final float DRAG_MAX_OFFSET = 0.9f;
	private final SelectionHud selectionHud;
	private final PlayerActionsHud playerActionsHud;
	public final PlayerCharHud playerCharHud;
	private JoypadHud joypadHud;
	private CombatActionsHud combatActionsHud;
	private QuestHud questHud;
	private ClockHud clockHud;
	public ShopHud shopHud;
	public final OptionsHud optionsHud;
	private MarkerHud markerHud;
	private FlashingChatMessageHud flashingChatMessageHud;
	private final UILabel quickNotificationLabel;
    public UIButton chatbarButton;
	private QuestListHud questListHud;
	private StoreHud gameCreditStoreHud;
	private StoreHud premiumCreditStoreHud;
	private CharacterHud characterHud;
	public final InventoryHud inventoryHud;
	public OpenEntityHud openEntityHud;
	private ViewEntityHud viewEntityHud;
	public TradeEntityHud tradeEntityHud;
	public final TravelHud travelHud;
	private TalkHud talkHud;
	private float quickNotificationTimer;
	private NotificationHud notificationHud;
	private SuggestionHud suggestionHud;
	/**
	 * Last stamps seen from C.context; act compares each with the live value and runs the matching
	 * handler when they differ, so a handler runs once per change, not once per frame.
	 */
	private long selectionListLastModified;
	private long selectedLastModified;
	private long selectedActionsLastModified;
	private long selectedContentLastModified;
	private InputDialogHud inputDialogHud;
	public final BuildHud buildHud;
	public ChatPmDialog chatPmDialog;
	public final CraftHud craftHud;
	private MorphHud morphHud;
	private ClanHud clanHud;
	private ClanProfileHud clanProfileHud;
	private ActivateWaveHud activateWaveHud;
	/**
	 * Player stamps kept the same way as the selection stamps above.
	 */
	private long playerLastModified;
	private long playerContentLastModified;
	private long playerItemLastModified;
	private FixAreaHud fixAreaHud;
	private TeleportHud teleportHud;
	private EquipSuggestionHud equipSuggestionHud;
	private UIButton confirmationPanel;
	private ConfirmationHud confirmationHud;
	private AsyncApiCallHud asyncApiCallHud;
	private SoundHolder notificationSound;
	/**
	 * True while an item drag started from the game is over the HUD; updateDragging sets and
	 * clears it, and onDrop clears it.
	 */
	private boolean dialogDragging;
	/**
	 * Current slide fraction, kept between 0 and DRAG_MAX_OFFSET.
	 */
	private float dialogDraggingOffset;
	/**
	 * Seconds left before onLayoutChanged runs; 0 means no pass is pending.
	 */
	private float requestUpdateLayout;

	public GameHud() {
		// Standing panels go in this layer, which is added before dialogLayer.
		final UILayer firstLayer = add(new UILayer());

		clockHud = firstLayer.add(new ClockHud());
		joypadHud = firstLayer.add(new JoypadHud());
		playerActionsHud = firstLayer.add(new PlayerActionsHud());
		playerCharHud = firstLayer.add(new PlayerCharHud());
		selectionHud = firstLayer.add(new SelectionHud());
		combatActionsHud = firstLayer.add(new CombatActionsHud());
		questHud = firstLayer.add(new QuestHud());
		shopHud = firstLayer.add(new ShopHud());
		optionsHud = firstLayer.add(new OptionsHud());

		markerHud = firstLayer.add(new MarkerHud());
		// Hidden until onShowMarkerOptions opens it.
		markerHud.visible = false;

		flashingChatMessageHud = firstLayer.add(new FlashingChatMessageHud());
		flashingChatMessageHud.x.center();
		flashingChatMessageHud.y.bottom(10);

		// Shared by showQuickNotification and showQuickErrorMessage; it starts hidden, and act
		// fades and hides it when quickNotificationTimer runs out.
		quickNotificationLabel = firstLayer.add(new UILabel("", Assets.font.normal));
		quickNotificationLabel.visible = false;
		quickNotificationLabel.wrap = true;
		quickNotificationLabel.color(255, 200, 80);
		quickNotificationLabel.setSize(600, 50);
		quickNotificationLabel.x.center();
		quickNotificationLabel.y.center();
		quickNotificationLabel.hAlignment = BitmapFont.HAlignment.CENTER;

		final UILayer dialogLayer = add(new UILayer());

        // Built by hand and added to the dialog layer; act sets its checked state from the
        // chatbar's visibility each frame, so the button shows whether the chatbar is open.
        chatbarButton = new UIButton(Assets.hud.buttonSelectionListUp, Assets.hud.buttonSelectionListDown);
        chatbarButton.add(new UIImage(Assets.hud.iconSidebarChat, 50, true));
        chatbarButton.y.set(5, (byte) 0);
        chatbarButton.setSize(100, 100);
        chatbarButton.x.left(5);
        chatbarButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                AnalyticsManager.event("UIC.GameScreen.ChatButton", 300);
                C.game.onToggleChatbar();
            }
        };
        dialogLayer.add(chatbarButton);

		questListHud = dialogLayer.add(new QuestListHud());
		gameCreditStoreHud = dialogLayer.add(new StoreHud(CreditEnums.CurrencyType.GameCurrency));
		premiumCreditStoreHud = dialogLayer.add(new StoreHud(CreditEnums.CurrencyType.PremiumCurrency));
		characterHud = dialogLayer.add(new CharacterHud());
		inventoryHud = dialogLayer.add(new InventoryHud());
		openEntityHud = dialogLayer.add(new OpenEntityHud());
		viewEntityHud = dialogLayer.add(new ViewEntityHud());
		tradeEntityHud = dialogLayer.add(new TradeEntityHud());
		talkHud = dialogLayer.add(new TalkHud());
		travelHud = dialogLayer.add(new TravelHud());
		notificationHud = dialogLayer.add(new NotificationHud());
		suggestionHud = dialogLayer.add(new SuggestionHud());
		inputDialogHud = dialogLayer.add(new InputDialogHud());
		buildHud = dialogLayer.add(new BuildHud());
		chatPmDialog = dialogLayer.add(new ChatPmDialog());
		craftHud = dialogLayer.add(new CraftHud());
		morphHud = dialogLayer.add(new MorphHud());
		clanHud = dialogLayer.add(new ClanHud());
		clanProfileHud = dialogLayer.add(new ClanProfileHud());
		activateWaveHud = dialogLayer.add(new ActivateWaveHud());
		fixAreaHud = dialogLayer.add(new FixAreaHud());
		teleportHud = dialogLayer.add(new TeleportHud());
		equipSuggestionHud = dialogLayer.add(new EquipSuggestionHud());

		// Dark panel at 75% opacity, added just before confirmationHud; act gives it the same
		// visibility as the confirmation dialog.
		confirmationPanel = dialogLayer.add(new UIButton(Assets.hud.white, Assets.hud.white));
		confirmationPanel.color(10, 10, 10);
		confirmationPanel.opacity = 0.75f;
		confirmationPanel.visible = false;

		confirmationHud = dialogLayer.add(new ConfirmationHud());

		asyncApiCallHud = dialogLayer.add(new AsyncApiCallHud());

		// The cast throws if the component registered under this key is not a SoundHolder.
		notificationSound = (SoundHolder) Assets.components.get("Sounds/Notification1");
	}

	@Override
	protected void act(float dt) {
		// Each stamp is copied before its handler runs, so a handler that bumps the same stamp
		// triggers one more call next frame rather than being lost.
		if (C.context.getPlayerLastModified() != playerLastModified) {
			playerLastModified = C.context.getPlayerLastModified();
			onPlayerChanged();
		}
		if (C.context.getPlayerContentLastModified() != playerContentLastModified) {
			playerContentLastModified = C.context.getPlayerContentLastModified();
			onPlayerContentChanged();
		}
		if (C.context.getPlayerItemLastModified() != playerItemLastModified) {
			playerItemLastModified = C.context.getPlayerItemLastModified();
			onPlayerItemChanged();
		}

		if (selectionListLastModified != C.context.getSelectionListLastModified()) {
			selectionListLastModified = C.context.getSelectionListLastModified();
			// The handler receives the current list, not a delta.
			onSelectionChanged(C.context.getSelectionList());
		}
		if (selectedLastModified != C.context.getSelectedLastModified()) {
			selectedLastModified = C.context.getSelectedLastModified();
			onSelectedChanged();
		}
		if (selectedActionsLastModified != C.context.getSelectedActionsLastModified()) {
			selectedActionsLastModified = C.context.getSelectedActionsLastModified();
			onSelectedActionsChanged();
		}
		if (selectedContentLastModified != C.context.getSelectedContentLastModified()) {
			selectedContentLastModified = C.context.getSelectedContentLastModified();
			onSelectedContentChanged();
		}

		// The flag is cleared after the blink so the quest button blinks once per change.
		if (C.quests.isQuestsChanged()) {
			optionsHud.blinkQuestListButton();
			C.quests.setQuestsChanged(false);
		}

		// The quest tracker gives way to the quest list and to both suggestion panels, and it is
		// shown only when the setting allows it.
		questHud.visible = C.settings.showQuests && !questListHud.visible && !suggestionHud.visible && !equipSuggestionHud.visible;
		clockHud.visible = !viewEntityHud.visible;
		confirmationPanel.visible = confirmationHud.visible;
        chatbarButton.checked = C.game.chatbarHud.visible;

		// While building or dragging, combat actions fade at 5 per second; from opacity 1 they
		// reach 0 in 0.2 s and are then hidden. Otherwise they ease back toward maxOpacity,
		// closing 5*dt of the gap each frame, about 8% at 60 fps.
		if (buildHud.visible || dragging != null) {
			if (combatActionsHud.opacity > 0) {
				combatActionsHud.opacity -= 5f * dt;
				if (combatActionsHud.opacity <= 0) {
					combatActionsHud.opacity = 0;
					combatActionsHud.visible = false;
				}
			}
		} else {
			combatActionsHud.visible = true;
			combatActionsHud.opacity += ((combatActionsHud.maxOpacity - combatActionsHud.opacity) * 5f * dt);
		}

		// Lifts the flashing chat line above whichever panel occupies the bottom: the next quest
		// entry or the suggestion panel, plus a 20-unit margin scaled by resolution.invScale.
		if (questHud.visible) {
			flashingChatMessageHud.offsetY = questHud.getNextQuestHud().getActualHeight() + 20 * resolution.invScale;
		} else if (suggestionHud.visible) {
			flashingChatMessageHud.offsetY = suggestionHud.getActualHeight() + 20 * resolution.invScale;
		} else {
			flashingChatMessageHud.offsetY = 20 * resolution.invScale;
		}

		// The countdown pauses while the talk dialog is open, so the message keeps its current
		// opacity until the dialog closes.
		if (quickNotificationTimer > 0 && !talkHud.visible) {
			quickNotificationTimer -= dt;
			quickNotificationLabel.opacity = quickNotificationTimer / NOTIFICATION_TIME;

			if (quickNotificationTimer <= 0) {
				quickNotificationLabel.opacity = 0;
				quickNotificationLabel.visible = false;
			}
		}

		joypadHud.visible = C.settings.joypad;

		updateDragging(dt);

		// Runs the layout pass once the delay set by layoutChanged has elapsed.
		if (requestUpdateLayout > 0) {
			requestUpdateLayout -= dt;
			if (requestUpdateLayout <= 0) {
				onLayoutChanged();
			}
		}
	}

	/**
	 * Slides the inventory and open-entity panels down and the build panel sideways while a game
	 * drag is over the HUD, so the scene under them can be reached. The offset moves at 10 per
	 * second, reaching 0.9 from 0 in 0.09 s.
	 */
	private void updateDragging(float dt) {
		// Dragging starts only when a game drag exists, is being drawn and the screen is still
		// touched.
		if (C.game.dragging.isDragging() && C.game.dragging.rendering && Gdx.input.isTouched()) {
			dialogDragging = true;
		}
		if (dialogDragging) {
			if (Gdx.input.justTouched()) {
				// Gdx input y counts from the top, so it is flipped to the stage's bottom-up
				// coordinates. A new touch that lands on anything but a SceneHud ends dialog
				// dragging.
				UIControl childAt = C.game.stage.findChildAt(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
				if (!(childAt instanceof SceneHud)) {
					dialogDragging = false;
				}
			} else if (!Gdx.input.isTouched()) {
				dialogDragging = false;
			}
		}

		if (dialogDragging) {
			if (dialogDraggingOffset < DRAG_MAX_OFFSET) {
				dialogDraggingOffset += 10 * dt;
				if (dialogDraggingOffset >= DRAG_MAX_OFFSET) {
					dialogDraggingOffset = DRAG_MAX_OFFSET;
				}
			}
		} else {
			if (dialogDraggingOffset > 0) {
				dialogDraggingOffset -= 10 * dt;
				if (dialogDraggingOffset <= 0) {
					dialogDraggingOffset = 0;
				}
			}
		}

		// Offsets are applied only to visible panels and scale with each panel's actual size.
		if (inventoryHud.visible) inventoryHud.offsetY = inventoryHud.getActualHeight() * -dialogDraggingOffset;
		if (openEntityHud.visible) openEntityHud.offsetY = openEntityHud.getActualHeight() * -dialogDraggingOffset;
		if (buildHud.visible) buildHud.offsetX = buildHud.getActualWidth() * -dialogDraggingOffset;
	}

	/**
	 * Passes a player item change to every panel that shows the player's items or recipes.
	 */
	private void onPlayerItemChanged() {
		inventoryHud.getBackpackHud().onPlayerItemChanged();
		inventoryHud.getEquipHud().onPlayerItemChanged();
		equipSuggestionHud.onPlayerItemChanged();
		buildHud.onEntityItemChanged();
		craftHud.onEntityItemChanged();
		morphHud.onEntityItemChanged();
	}

	/**
	 * Passes a player content change to every panel that lists the player's contents.
	 */
	private void onPlayerContentChanged() {
		playerActionsHud.onPlayerContentChanged();
		inventoryHud.onPlayerContentChanged();
		tradeEntityHud.onPlayerContentChanged();
		equipSuggestionHud.onPlayerContentsChanged();
		shopHud.onPlayerContentChanged();
		buildHud.onEntityContentChanged();
		craftHud.onEntityContentChanged();
		morphHud.onEntityContentChanged();
	}

    private void onPlayerChanged() {
        playerCharHud.onPlayerChanged();
        playerActionsHud.onPlayerChanged();
        inventoryHud.getBackpackHud().onPlayerChanged();
        inventoryHud.getEquipHud().onPlayerChanged();

        // A zombie player gets the resurrection suggestion, opened only if no suggestion is
        // showing. Once the player is no longer a zombie, any visible suggestion is closed.
        if (C.context.player.isPlayerZombie()) {
            if (!suggestionHud.visible) {
                suggestionHud.showResurrection();
            }
        } else {
            if (suggestionHud.visible) {
                suggestionHud.close();
            }
        }
    }

	/**
	 * Forwards the interval in seconds to the resurrection suggestion.
	 */
	public void updateAntidotePurchaseInterval(short seconds) {
		suggestionHud.getResurrectSuggestionHud().setRessurectInterval(seconds);
	}

	public void onToggleBuild(LocalEntity crafter) {


        // In tutorial mode the call only shows a notice and changes no dialogs.
        if (C.quests.isTutorial()) {
            showQuickNotification(Translate.translate("Notification.TutorialMode"));
            return;
        }

        // Toggles the build panel; opening it first closes every other dialog.
        if (buildHud.visible) {
			buildHud.close();
		} else {
			closeAllDialogs();
			buildHud.open();
		}
	}

	public void onToggleCraft(LocalEntity crafter) {


        if (C.quests.isTutorial()) {
            showQuickNotification(Translate.translate("Notification.TutorialMode"));
            return;
        }

        // Three cases: if the panel is open for the same entity (compared by reference) it closes;
        // if it is open for another entity it is retargeted and stays open; if it is closed, other
        // dialogs close and it opens for crafter.
        if (craftHud.visible) {
			if (craftHud.getEntity() == crafter) {
				craftHud.close();
			} else {
				craftHud.setEntity(crafter);
			}
		} else {
			closeAllDialogs();
			craftHud.setEntity(crafter);
			craftHud.open();
		}
	}

    public void onToggleInventory() {
        if (inventoryHud.visible) {
            inventoryHud.close();
        } else {
            // Only non-container dialogs are closed, so an open entity or trade panel stays beside
            // the inventory, and the delayed layout pass collapses one of them.
            closeNonContainerDialogs();
            inventoryHud.open();
        }
        layoutChanged();
    }

    public void onToggleCharacter() {


        // Unlike the other tutorial checks, this one also closes all dialogs.
        if (C.quests.isTutorial()) {
            showQuickNotification(Translate.translate("Notification.TutorialMode"));
            closeAllDialogs();
            return;
        }

        if (characterHud.visible) {
            characterHud.close();
        } else {
            closeAllDialogs();
            // A zombie player gets a notice instead of the character panel. Other dialogs are
            // closed either way.
            if (C.context.player.isPlayerZombie()) {
                showQuickNotification(Translate.translate("Notification.ZombieMode"));
            } else {
                characterHud.open();
            }
        }
        // Logged on every call that gets past the tutorial check, whether the panel opened or
        // closed.
        AnalyticsManager.event("UIC.GamHud.ToggleCharacter", 300);
    }

	public void onToggleQuests() {
		if (questListHud.visible) {
			questListHud.close();
		} else {
			closeAllDialogs();
			questListHud.open();
		}
	}

	/**
	 * Closes the container panels as well; layoutChanged is scheduled through
	 * closeNonContainerDialogs.
	 */
	public void closeAllDialogs() {
		closeNonContainerDialogs();
		inventoryHud.close();
		openEntityHud.close();
		tradeEntityHud.close();
	}

	/**
	 * Closes every dialog except inventory, open-entity and trade, then schedules a layout pass.
	 */
	public void closeNonContainerDialogs() {
		questListHud.close();
		gameCreditStoreHud.close();
		premiumCreditStoreHud.close();
		characterHud.close();
		talkHud.close();
		travelHud.close();
		questListHud.close();
		shopHud.close();
		confirmationHud.close();
		inputDialogHud.close();
		buildHud.close();
		craftHud.close();
		playerActionsHud.purchaseSuggestionHud.close();
		markerHud.close();
		morphHud.close();
		activateWaveHud.close();
		teleportHud.close();
		equipSuggestionHud.close();
		clanHud.close();
		// Clears the reopen flag, passed in through onShowClanProfile, before closing the profile.
		clanProfileHud.setReopenClansDialog(false);
		clanProfileHud.close();
		chatPmDialog.close();
		fixAreaHud.close();
		layoutChanged();
	}

	public void onSelectionChanged(List<LocalEntity> selectionList) {
		selectionHud.setItems(selectionList);
	}

	/**
	 * Refreshes the combat and selection panels for the new target. An open view panel follows the
	 * selection and closes when nothing is selected.
	 */
	public void onSelectedChanged() {
		combatActionsHud.onEntityChanged(C.context.getSelected());
		selectionHud.onEntityChanged(C.context.getSelected());

		if (viewEntityHud.visible) {
			if (C.context.getSelected() == null) {
				viewEntityHud.close();
			} else {
				viewEntityHud.onEntityChanged(C.context.getSelected());
			}
		}
	}

	/**
	 * Same refresh as onSelectedChanged, but the view panel is left as it is.
	 */
	public void onSelectedActionsChanged() {
		combatActionsHud.onEntityChanged(C.context.getSelected());
		selectionHud.onEntityChanged(C.context.getSelected());
	}

	/**
	 * Only an open container panel is refreshed; a closed one is refreshed when it is next opened
	 * through onOpenEntity.
	 */
	private void onSelectedContentChanged() {
		if (openEntityHud.visible) {
			openEntityHud.onEntityContentChanged();
		}
	}

	public void onShowInputDialog(String hint, String text, InputDialogHud.InputDialogAction action) {
		inputDialogHud.show(hint, text, action);
	}

	public void onCloseInputDialog() {
	}

	/**
	 * Only premium currency is handled here; other types leave the dialogs unchanged. A user whose
	 * role is None is redirected to onToggleCharacter, so the character panel toggles instead of
	 * the store.
	 */
	public void onToggleStore(CreditEnums.CurrencyType currencyType) {

        if (C.quests.isTutorial()) {
            showQuickNotification(Translate.translate("Notification.TutorialMode"));
            closeAllDialogs();
            return;
        }

		if (currencyType == CreditEnums.CurrencyType.PremiumCurrency) {
			if (C.sessionManager.getUserInfo().role == SocialEnums.UserRole.None) {
                onToggleCharacter();
			} else if (premiumCreditStoreHud.visible) {
                premiumCreditStoreHud.close();
            } else {
                closeAllDialogs();
                premiumCreditStoreHud.open();
            }
		}
	}

	/**
	 * Show-only, unlike onToggleStore: if the requested store is already visible, nothing is
	 * closed or reopened.
	 */
	public void onShowStore(CreditEnums.CurrencyType currencyType) {

        if (C.quests.isTutorial()) {
            showQuickNotification(Translate.translate("Notification.TutorialMode"));
            return;
        }


		if (currencyType == CreditEnums.CurrencyType.GameCurrency) {
			if (!gameCreditStoreHud.visible) {
				closeAllDialogs();
				gameCreditStoreHud.open();
			}
		} else if (currencyType == CreditEnums.CurrencyType.PremiumCurrency) {
			if (!premiumCreditStoreHud.visible) {
				closeAllDialogs();
				premiumCreditStoreHud.open();
			}
		}
	}

	/**
	 * Each call restarts the 6-second fade at full opacity and plays the sound. Unlike
	 * showQuickNotification, it leaves the notification queue untouched.
	 */
	public void showQuickErrorMessage(String errorMessage) {
		quickNotificationLabel.setText(errorMessage);
		quickNotificationLabel.visible = true;
		quickNotificationLabel.opacity = 1.0f;
		quickNotificationTimer = NOTIFICATION_TIME;
		notificationSound.playAlways();
	}

	/**
	 * A newer message replaces the text and restarts the fade, then advances the notification
	 * manager's queue.
	 */
	public void showQuickNotification(String text) {
		quickNotificationLabel.setText(text);
		quickNotificationLabel.visible = true;
		quickNotificationLabel.opacity = 1.0f;
		quickNotificationTimer = NOTIFICATION_TIME;

		notificationSound.playAlways();

		C.notificationManager.dequeueNotification();
	}

    /**
     * Closes every dialog first; showNotification below opens the same panel over whatever is
     * open.
     */
    public void onShowAccomplisment(Notification.NotificationCategory category, String text, Drawable drawable, boolean useBigIcon, float delayTime) {
		closeAllDialogs();
        notificationHud.open(category, text, drawable, useBigIcon, delayTime);
	}

    public void showNotification(Notification.NotificationCategory category, String text, Drawable drawable, boolean useBigIcon, float delayTime) {
        notificationHud.open(category, text, drawable, useBigIcon, delayTime);
    }

	public boolean isNotificationHudOpen() {
        return notificationHud.visible;
	}

	public void onShowConfirmation(String text, Runnable action) {
		confirmationHud.open(text, action);
	}

	public void onAttackAction() {
		closeAllDialogs();
	}

	public void onShowTalk(LocalEntity entity) {
		closeAllDialogs();
		talkHud.open(entity);
	}

	/**
	 * When the travel panel is already open the call does nothing, and the travel entity is not
	 * replaced. The entity is set after open.
	 */
	public void onShowTravel(LocalEntity entity) {
		if (!travelHud.visible) {
			closeAllDialogs();
			travelHud.open();
			travelHud.setTravelEntity(entity);
		}
	}

	public void onSocialNetworkSignedIn() {
		characterHud.onSocialNetworkSignedIn();
	}

	public UIControl getPlayerInventoryButton() {
		return playerActionsHud.inventoryButton;
	}

	public UIControl getPlayerCraftButton() {
		return playerActionsHud.craftButton;
	}

	public ShopHud getShopHud() {
		return shopHud;
	}

	public PurchaseSuggestionHud getPurchaseSuggestionHud() {
		return playerActionsHud.purchaseSuggestionHud;
	}

	public JoypadHud getJoypad() {
		return joypadHud;
	}

	public QuestHud getQuestHud() {
		return questHud;
	}

	public PlayerCharHud getPlayerCharHud() {
		return playerCharHud;
	}

	/**
	 * Clears non-container dialogs and the view panel, loads the entity before opening, and keeps
	 * the inventory open so the layout pass can place both panels.
	 */
	public void onOpenEntity(LocalEntity entity) {
		closeNonContainerDialogs();

		if (viewEntityHud.visible) {
			viewEntityHud.close();
		}

		openEntityHud.onEntityChanged(entity);
		openEntityHud.open();

		layoutChanged();
	}

	/**
	 * A drop on the ground closes an open inventory. Every branch ends dialog dragging, so the
	 * panels slide back in updateDragging.
	 */
	public void onDrop(boolean ground) {
		if (ground) {
			if (inventoryHud.visible) {
				dialogDragging = false;
				inventoryHud.close();
			}

			if (buildHud.visible) {
				dialogDragging = false;
			}
		} else {
			dialogDragging = false;
		}
	}

	// The layout is refreshed in act() after a short delay
	public void layoutChanged() {
		// A call inside the 0.15 s window restarts the countdown, so a burst of open and close
		// calls leads to one layout pass.
		requestUpdateLayout = 0.15f;
	}

	/**
	 * Container layout rules: the inventory collapses when it shares the screen with the
	 * open-entity or trade panel and expands when alone; the open-entity panel collapses beside
	 * the inventory; the trade panel closes when the inventory is not visible.
	 */
	private void onLayoutChanged() {
		requestUpdateLayout = 0;
		if (inventoryHud.visible) {
			if (openEntityHud.visible || tradeEntityHud.visible) {
				inventoryHud.collapse();
			} else {
				inventoryHud.expand();
			}
		}

		if (openEntityHud.visible) {
			if (inventoryHud.visible) {
				openEntityHud.collapse();
			} else {
				openEntityHud.expand();
			}
		}

		if (tradeEntityHud.visible && !inventoryHud.visible) {
			tradeEntityHud.close();
		}
	}

	public UIControl getVisibleBackpackUI() {
		// Target for item transfer animations: the open backpack, or else the inventory button.
		return inventoryHud.visible ? inventoryHud.getBackpackHud().getTransferAnimationTarget() : playerActionsHud.inventoryButton;
	}

	public void onViewEntity(LocalEntity entity) {
		viewEntityHud.onEntityChanged(entity);
		viewEntityHud.open();
	}

	/**
	 * Opens the inventory too, because onLayoutChanged closes a trade panel that has no visible
	 * inventory beside it.
	 */
	public void onShowTradeEntity(LocalEntity entity) {
		tradeEntityHud.onEntityChanged(entity);
		tradeEntityHud.open();

		if (!inventoryHud.visible) {
			inventoryHud.open();
		}

		layoutChanged();
	}

	public void onSidebarChanged() {
		// The joypad is released before the panels relayout for the new sidebar state.
		joypadHud.release();
		optionsHud.onSidebarChanged();
		inventoryHud.onSidebarChanged();
		openEntityHud.onSidebarChanged();
		tradeEntityHud.onSidebarChanged();
		playerCharHud.onSideBarChanged();
	}

	public CombatActionsHud getCombatActionsHud() {
		return combatActionsHud;
	}

	/**
	 * Toggles without changing the panel's entity, then schedules a layout pass.
	 */
	public void onToggleOpenEntity() {
		if (openEntityHud.visible) {
			openEntityHud.close();
		} else {
			openEntityHud.open();
		}
		layoutChanged();
	}

	public void onToggleShop() {


        if (C.quests.isTutorial()) {
            showQuickNotification(Translate.translate("Notification.TutorialMode"));
            return;
        }

		// Same pattern as onToggleCharacter: other dialogs close first, and a zombie player gets a
		// notice instead of the shop.
		if (shopHud.visible) {
			shopHud.close();
        } else {
            closeAllDialogs();
            if (C.context.player.isPlayerZombie()) {
                showQuickNotification(Translate.translate("Notification.ZombieMode"));
            } else {
                shopHud.open();
            }
		}
	}

	public SelectionHud getSelectionHud() {
		return selectionHud;
	}

	public TalkHud getTalkHud() {
		return talkHud;
	}

	public ActivateWaveHud getActivateWaveHud() {
		return activateWaveHud;
	}

	/**
	 * Opens without closing other dialogs.
	 */
	public void onShowMarkerOptions(LocalEntity marker) {
		markerHud.onEntityChanged(marker);
		markerHud.open();
	}

	public void onShowMorph(LocalEntity entity) {
		morphHud.setEntity(entity);
		morphHud.open();
	}

	/**
	 * Each of these target dialogs closes all other dialogs, loads its entity and then opens.
	 */
	public void onShowActivateWave(LocalEntity entity) {
		closeAllDialogs();
		activateWaveHud.onEntityChanged(entity);
		activateWaveHud.open();
	}

	public void onShowFixArea(LocalEntity entity) {
		closeAllDialogs();
		fixAreaHud.onEntityChanged(entity);
		fixAreaHud.open();
	}

	public EquipSuggestionHud getEquipSuggestionHud() {
		return equipSuggestionHud;
	}

	public void onShowTeleport(LocalEntity marker) {
		closeAllDialogs();
		teleportHud.onEntityChanged(marker);
		teleportHud.open();
	}

	public void onToggleClans() {


        if (C.quests.isTutorial()) {
            showQuickNotification(Translate.translate("Notification.TutorialMode"));
            return;
        }

		if (clanHud.visible) {
			clanHud.close();
        } else {
            closeAllDialogs();
            clanHud.open();
		}
	}

    /**
     * A null player closes an open dialog. Any other call, including null while closed, opens it
     * for the given player, which switches conversations if it is already open.
     */
    public void onToglePm(PlayerInfo playerInfo) {
        if (chatPmDialog.visible && playerInfo == null) {
            chatPmDialog.close();
        } else {
            chatPmDialog.open(playerInfo);
        }
	}

    public void onShowClanProfile(ClanInfo clan, boolean reopenClansDialogAfterClosing) {
		// The profile is initialized before it opens; the reopen flag is kept until
		// closeNonContainerDialogs clears it.
		clanProfileHud.initialize(clan, reopenClansDialogAfterClosing);
		clanProfileHud.open();
	}

	public ClanHud getClanHud() {
		return clanHud;
	}

	/**
	 * All async calls and validation errors go through the single AsyncApiCallHud.
	 */
	public <T> void asyncApiCall(AsyncApiCall<T> asyncApiCall) {
		asyncApiCallHud.execute(asyncApiCall);
	}

	public void asyncCall(AsyncCall call) {
		asyncApiCallHud.execute(call);
	}

	public void onShowValidationError(String error) {
		asyncApiCallHud.showError(error);
	}
}
