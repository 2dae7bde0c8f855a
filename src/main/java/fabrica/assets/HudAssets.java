/*
 * Loads one HUD texture and builds each public Drawable and TextureRegion from it by looking up a
 * component stored under "Hud/" plus a name in the ComponentManager and asking that component to
 * create the image from the shared texture. The constructor assigns the component manager and the
 * texture before any lookup, because both private helpers read those two fields. Some images are
 * grouped into maps keyed by enums or pack numbers, and clan symbols are built into two
 * index-addressed arrays with bounds-checked finders. dispose releases the texture that every
 * element here was created from.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Disposable;

import fabrica.C;
import fabrica.Settings.HudSize;
import fabrica.social.constants.SocialEnums.ChannelCategory;
import fabrica.social.constants.SocialEnums.GameMode;
import fabrica.social.constants.SocialEnums.SocialNetworkSite;

import java.util.HashMap;

/**
 * Implements libGDX Disposable so an owner can free the HUD texture through the same contract used
 * for other GPU resources.
 */
public class HudAssets implements Disposable{

	/**
	 * Sets the length of both clan symbol arrays, so the constructor asks for keys
	 * ClanForegroundSymbol0 to ClanForegroundSymbol7 and ClanBackgroundSymbol0 to
	 * ClanBackgroundSymbol7. Each added index needs matching component entries for the
	 * constructor's lookups to find.
	 */
	private static final int MAX_SYMBOLS = 8;
	
	/**
	 * Source of the layout entries that the drawable and textureRegion helpers read while the
	 * constructor runs.
	 */
	private ComponentManager components;
	/**
	 * The single texture that every HUD element is created from. This object owns it and releases
	 * it only in dispose.
	 */
	private Texture texture;
	
	// -- Drawables --
	public final Drawable white;
	public final Drawable gameLogo;
	
	// -- Icons --
	public final Drawable iconPlay;
	public final Drawable iconLogin;
	public final Drawable iconTutorial;
	public final Drawable iconForums;
	
	// -- Dialogs --
	public final Drawable dialogDefault;
	public final Drawable dialogContainer;
	public final Drawable dialogCoinStore;
	public final Drawable dialogGemStore;
	public final Drawable dialogTalk;
	public final Drawable dialogBuild;
	
	// -- Panels --
	public final Drawable panel;
	public final Drawable panelBackpack;
	public final Drawable panelEquip;
	public final Drawable panelScroll;
	public final Drawable panelQuest;
	public final Drawable panelSettings;
	public final Drawable panelChatBar;
	public final Drawable panelText;
	public final Drawable panelTextFocus;
	public final Drawable panelStoreIcon;
	public final Drawable panelStorePrice;
	public final Drawable panelLatestNews;
	public final Drawable panelSide1;
	public final Drawable panelSide2;
	
	// -- Buttons --
	public final Drawable buttonDefaultUp;
	public final Drawable buttonDefaultDown;
	public final Drawable buttonPlayerActionUp;
	public final Drawable buttonPlayerActionDown;
	public final Drawable buttonPlayerShortcutUp;
	public final Drawable buttonPlayerShortcutDown;
	public final Drawable buttonSelectionListUp;
	public final Drawable buttonSelectionListDown;
	public final Drawable buttonRadialSmallUp;
	public final Drawable buttonRadialSmallDown;
	public final Drawable buttonRadialLargeUp;
	public final Drawable buttonRadialLargeDown;
	public final Drawable buttonCheckOff;
	public final Drawable buttonCheckOn;
	public final Drawable buttonOptionsUp;
	public final Drawable buttonOptionsDown;
	public final Drawable buttonTabUp;
	public final Drawable buttonTabDown;
	public final Drawable buttonTabRightUp;
	public final Drawable buttonTabRightDown;
	public final Drawable buttonGlassUp;
	public final Drawable buttonGlassDown;
	public final Drawable buttonCraftUp;
	public final Drawable buttonCraftDown;
	public final Drawable buttonStoreUp;
	public final Drawable buttonStoreDown;
	public final Drawable buttonRadialActionUp;
	public final Drawable buttonRadialActionDown;
	public final Drawable buttonRecipeUp;
	public final Drawable buttonRecipeDown;
	public final Drawable buttonWatchVideos;
	
	// -- Progress bars --
	public final Drawable progressBarDefaultBack;
	public final Drawable progressBarDefaultFront;
	public final Drawable progressBarSmallBack;
	public final Drawable progressBarSmallFront;
	/**
	 * Built through textureRegion instead of drawable, so callers get a plain TextureRegion rather
	 * than a scene2d Drawable.
	 */
	public final TextureRegion progressCooldown;
	public final TextureRegion progressEnergy;
	
	// -- Slots --
	public final Drawable slot;
	public final Drawable slotHighlight;
	/**
	 * Built from the same key as slotHighlight, as the constructor shows, so both fields show the
	 * same image.
	 */
	public final Drawable slotHighlightDown;
	public final Drawable slotDisabled;
	public final Drawable slotActionUp;
	public final Drawable slotActionDown;
	public final Drawable slotShortcut;
	public final Drawable slotEquipHead;
	public final Drawable slotEquipHand;
	public final Drawable slotEquipLegs;
	public final Drawable slotEquipBody;
	
	// -- Textfield icons --
	public final Drawable iconClearTextfield;
	
	// -- Dialog icons --
	public final Drawable iconCloseDialogUp;
	public final Drawable iconCloseDialogDown;
	
	// -- Foreground sidebar icons --
	public final Drawable iconSidebarChat;
	public final Drawable iconSidebarOptions;
	
	// -- Action icons --
	public final Drawable iconActionRotate;
	public final Drawable iconActionDragRotate;
	
	// -- Character editor icons --
	public final Drawable iconCharEditorDna;
	public final Drawable iconCharEditorHair;
	public final Drawable iconCharEditorBody;
	public final Drawable iconCharEditorLeg;
	
	// -- Chat icons --
	public final Drawable iconChatTabGlobal;
	public final Drawable iconChatTabClan;
	public final Drawable iconChatTabLocal;
	public final Drawable iconPlayerList;
	
	// -- Foreground buttons --
	public final Drawable iconRespawn;
	
	// -- Genders --
	public final Drawable iconGenderFemale;
	public final Drawable iconGenderMale;
	
	// -- Social network --
	public final HashMap<SocialNetworkSite, Drawable> socialNetworkIcons;
	
	// -- Hud size --
	public final HashMap<HudSize, Drawable> hudSizes;
	
	// -- Quests --
	public final Drawable iconQuests;
	public final Drawable iconNewQuestAvailable;
	
	// -- Clock --
	public final Drawable iconClockDay;
	public final Drawable iconClockNight;
	public final Drawable iconClockWave;
	
	public final Drawable iconDragAndDrop;
	public final Drawable iconMarker;
	public final Drawable iconActivateWave;
	
	// -- Hint --
	public final Drawable iconHintClose;
	public final Drawable iconHintOpen;
	
	public final Drawable iconExpressShop;
	
	// -- Clans --
	public final Drawable iconClans;
	
	// -- Arrows --
	public final Drawable iconArrowLeft;
	public final Drawable iconArrowRight;
	
	// -- Packs --
	public final HashMap<Integer, Drawable> packIcons;
	
	public final Drawable iconGameCurrency;
	public final Drawable iconPremiumCurrency;
	public final Drawable iconPlayerCraft;
	public final Drawable iconActionAddHealth;
	public final Drawable iconActionAddEnergy;
	public final Drawable iconActionActivateWave;
	public final Drawable iconActionSendToBackpack;
	public final Drawable iconActionSendToContainer;
	public final Drawable iconActionCraft;
	public final Drawable iconActionTravel;
	public final Drawable iconActionTeleport;
	public final Drawable iconActionEquipHead;
	public final Drawable iconActionEquipHand;
	public final Drawable iconActionHold;
	public final Drawable iconActionOpen;
	public final Drawable iconActionTalk;
	public final Drawable iconActionTrade;
	public final Drawable iconActionSell;
	public final Drawable iconActionBuy;
	public final Drawable iconActionLink;
	public final Drawable iconActionUnlink;
	public final Drawable iconAntidote;
	public final Drawable iconActionEquipLeg;
	public final Drawable iconActionEquipBody;
	public final Drawable iconActionAccept;
	public final Drawable iconActionCancel;
	public final Drawable iconActionDrop;
	public final Drawable iconActionInfo;
	public final Drawable iconActionMorph;
	public final Drawable iconActionSwitchEquip;
	
	// -- Effect --
	public final TextureRegion hudZombieVision;
	/**
	 * Also a plain TextureRegion, like hudZombieVision above it, built through textureRegion.
	 */
	public final TextureRegion hudLowHealthVision;
	
	public final Drawable iconTalk;
	public final Drawable iconHealth;
	public final Drawable iconEnergy;
	public final Drawable iconGameCredits;
	public final Drawable iconAddGameCredits;
	public final Drawable iconAddPremiumCredits;
	public final Drawable iconQuickAction;
	public final Drawable iconClanRank;
	public final Drawable iconClanPoints;
	public final Drawable iconClanMembers;
	
	public final Drawable iconRecordAudio;
	public final Drawable iconPlayAudio;
	
	public final Drawable virtualPad;
	public final Drawable virtualPadKnob;
	public final Drawable highlighter;
	
	/**
	 * Maps each channel category given an entry in the constructor to its icon. A category without
	 * an entry returns null from get.
	 */
	public final HashMap<ChannelCategory, Drawable> channelCategories;
	/**
	 * Maps each game mode given an entry in the constructor to its icon. A mode without an entry
	 * returns null from get.
	 */
	public final HashMap<GameMode, Drawable> channelGameModes;
	
	/**
	 * Holds MAX_SYMBOLS images indexed by symbol number. Read it through findClanForegroundSymbol
	 * so that out-of-range numbers give null rather than an exception.
	 */
	public final Drawable[] clanForegroundSymbols;
	/**
	 * Background counterpart of the foreground array, with the same length and indexing, read
	 * through findClanBackgroundSymbol.
	 */
	public final Drawable[] clanBackgroundSymbols;
	
	/**
	 * Every final field must be assigned here, and each assignment is a component lookup against
	 * the texture. The order matters only in that components and texture are set first. After
	 * that, the groups can be rearranged freely.
	 */
	public HudAssets(ComponentManager components) {
		this.components = components;
		
		// Loads Hud.png from the location resolved by C.getTextureFile. This must come before the
		// first drawable or textureRegion call, since both pass this field to create.
		texture = new Texture(C.getTextureFile("Hud.png"));
		// Linear filtering for both minification and magnification makes HUD images blend smoothly
		// instead of looking blocky when drawn at a size other than their pixel size.
		texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		
		white = drawable("White");
		gameLogo = drawable("GameLogo");
		
		// Icons.
		iconPlay = drawable("IconPlay");
		iconLogin = drawable("IconLogin");
		iconTutorial = drawable("IconTutorial");
		iconForums = drawable("IconForums");
		
		// Dialogs.
		dialogDefault = drawable("DialogDefault");
		dialogContainer = drawable("DialogContainer");
		dialogCoinStore = drawable("DialogCoinStore");
		dialogGemStore = drawable("DialogGemStore");
		dialogTalk = drawable("DialogTalk");
		dialogBuild = drawable("DialogBuild");
		
		// Panels.
		panel = drawable("Panel");
		panelBackpack = drawable("PanelBackpack");
		panelEquip = drawable("PanelEquip");
		panelScroll = drawable("PanelScroll");
		panelQuest = drawable("PanelQuest");
		panelSettings = drawable("PanelSettings");
		panelChatBar = drawable("PanelChatBar");
		panelText = drawable("PanelText");
		panelTextFocus = drawable("PanelTextFocus");
		panelStoreIcon = drawable("PanelStoreIcon");
		panelStorePrice = drawable("PanelStorePrice");
		panelLatestNews = drawable("PanelLatestNews");
		panelSide1 = drawable("PanelSide1");
		panelSide2 = drawable("PanelSide2");
		
		// Buttons.
		buttonDefaultUp = drawable("ButtonDefaultUp");
		buttonDefaultDown = drawable("ButtonDefaultDown");
		buttonPlayerActionUp = drawable("ButtonPlayerActionUp");
		buttonPlayerActionDown = drawable("ButtonPlayerActionDown");
		buttonPlayerShortcutUp = drawable("ButtonPlayerShortcutUp");
		buttonPlayerShortcutDown = drawable("ButtonPlayerShortcutDown");
		buttonSelectionListUp = drawable("ButtonSelectionListUp");
		buttonSelectionListDown = drawable("ButtonSelectionListDown");
		buttonRadialSmallUp = drawable("ButtonRadialSmallUp");
		buttonRadialSmallDown = drawable("ButtonRadialSmallDown");
		buttonRadialLargeUp = drawable("ButtonRadialLargeUp");
		buttonRadialLargeDown = drawable("ButtonRadialLargeDown");
		buttonCheckOff = drawable("ButtonCheckOff");
		buttonCheckOn = drawable("ButtonCheckOn");
		buttonOptionsUp = drawable("ButtonOptionsUp");
		buttonOptionsDown = drawable("ButtonOptionsDown");
		buttonTabUp = drawable("ButtonTabUp");
		buttonTabDown = drawable("ButtonTabDown");
		buttonTabRightUp = drawable("ButtonTabRightUp");
		buttonTabRightDown = drawable("ButtonTabRightDown");
		buttonGlassUp = drawable("ButtonGlassUp");
		buttonGlassDown = drawable("ButtonGlassDown");
		buttonCraftUp = drawable("ButtonCraftUp");
		buttonCraftDown = drawable("ButtonCraftDown");
		buttonStoreUp = drawable("ButtonStoreUp");
		buttonStoreDown = drawable("ButtonStoreDown");
		buttonRadialActionUp = drawable("ButtonRadialActionUp");
		buttonRadialActionDown = drawable("ButtonRadialActionDown");
		buttonRecipeUp = drawable("ButtonRecipeUp");
		buttonRecipeDown = drawable("ButtonRecipeDown");
		buttonWatchVideos = drawable("ButtonWatchVideos");
		
		// Progress bar.
		progressBarDefaultBack = drawable("ProgressBarDefaultBack");
		progressBarDefaultFront = drawable("ProgressBarDefaultFront");
		progressBarSmallBack = drawable("ProgressBarSmallBack");
		progressBarSmallFront = drawable("ProgressBarSmallFront");
		progressCooldown = textureRegion("ProgressCooldown");
		progressEnergy = textureRegion("ProgressEnergy");
		
		// Slots.
		slot = drawable("Slot");
		slotHighlight = drawable("SlotHighlight");
		// The key is SlotHighlight, the same as on the line above, so slotHighlightDown gets the
		// same image as slotHighlight.
		slotHighlightDown = drawable("SlotHighlight");
		slotDisabled = drawable("SlotDisabled");
		slotActionUp = drawable("SlotActionUp");
		slotActionDown = drawable("SlotActionDown");
		slotShortcut = drawable("SlotShortcut");
		slotEquipHead = drawable("SlotEquipHead");
		slotEquipHand = drawable("SlotEquipHand");
		slotEquipLegs = drawable("SlotEquipLegs");
		slotEquipBody = drawable("SlotEquipBody");
		
		// Textfield icons.
		iconClearTextfield = drawable("IconClearTextfield");
		
		// Dialog icons.
		iconCloseDialogUp = drawable("IconCloseDialogUp");
		iconCloseDialogDown = drawable("IconCloseDialogDown");
		
		// Foreground sidebar icons.
		iconSidebarChat = drawable("IconSidebarChat");
		iconSidebarOptions = drawable("IconSidebarOptions");
		
		// Action icons.
		iconActionRotate = drawable("IconActionRotate");
		iconActionDragRotate = drawable("IconActionDragRotate");
		
		// Character editor icons.
		iconCharEditorDna = drawable("IconCharEditorDna");
		iconCharEditorHair = drawable("IconCharEditorHair");
		iconCharEditorBody = drawable("IconCharEditorBody");
		iconCharEditorLeg = drawable("IconCharEditorLeg");
		
		// Chat icons.
		iconChatTabGlobal = drawable("IconChatTabGlobal");
		iconChatTabClan = drawable("IconChatTabClan");
		iconChatTabLocal = drawable("IconChatTabLocal");
		iconPlayerList = drawable("IconPlayerList");
		
		// Foreground buttons.
		iconRespawn = drawable("IconRespawn");
		
		// Genders.
		iconGenderFemale = drawable("GenderFemale");
		// The gender keys are GenderFemale and GenderMale, without the Icon prefix that most other
		// icon keys carry, so the field name does not give the key here.
		iconGenderMale = drawable("GenderMale");
		
		// Social network.
		socialNetworkIcons = new HashMap<SocialNetworkSite, Drawable>();
		// Only GooglePlus and Facebook get entries. Looking up any other SocialNetworkSite in this
		// map returns null.
		socialNetworkIcons.put(SocialNetworkSite.GooglePlus, drawable("GooglePlus"));
		socialNetworkIcons.put(SocialNetworkSite.Facebook, drawable("Facebook"));
		
		// Hud size.
		hudSizes = new HashMap<HudSize, Drawable>();
		// One image per HUD size setting. A caller can show the current choice with
		// hudSizes.get(size), which returns null for a size not put here.
		hudSizes.put(HudSize.Large, drawable("HudSizeLarge"));
		hudSizes.put(HudSize.Medium, drawable("HudSizeMedium"));
		hudSizes.put(HudSize.Small, drawable("HudSizeSmall"));
		
		// Quests.
		iconQuests = drawable("IconQuests");
		iconNewQuestAvailable = drawable("IconNewQuestAvailable");
		
		// Clock.
		iconClockDay = drawable("IconClockDay");
		iconClockNight = drawable("IconClockNight");
		iconClockWave = drawable("IconClockWave");
		
		iconDragAndDrop = drawable("IconDragAndDrop");
		iconMarker = drawable("IconMarker");
		iconActivateWave = drawable("IconActivateWave");
		
		// Hint.
		iconHintClose = drawable("IconHintClose");
		iconHintOpen = drawable("IconHintOpen");
		
		iconExpressShop = drawable("IconExpressShop");
		
		// Clans.
		iconClans = drawable("IconClans");
		
		// Arrows.
		iconArrowLeft = drawable("IconArrowLeft");
		iconArrowRight = drawable("IconArrowRight");
		
		// Packs.
		packIcons = new HashMap<Integer, Drawable>();
		// The keys are autoboxed Integer values, so lookups by int match on value. Keys 0 to 4 map
		// to the PremiumPack images and 100 to 104 to the Pack images. For example,
		// packIcons.get(102) returns the PackBag drawable, while a key such as 5 or 99 has no
		// entry and returns null.
		packIcons.put(new Integer(0), drawable("PremiumPackFree"));
		packIcons.put(new Integer(1), drawable("PremiumPackPile"));
		packIcons.put(new Integer(2), drawable("PremiumPackBag"));
		packIcons.put(new Integer(3), drawable("PremiumPackSack"));
		packIcons.put(new Integer(4), drawable("PremiumPackBox"));
		packIcons.put(new Integer(100), drawable("PackFree"));
		packIcons.put(new Integer(101), drawable("PackPile"));
		packIcons.put(new Integer(102), drawable("PackBag"));
		packIcons.put(new Integer(103), drawable("PackSack"));
		packIcons.put(new Integer(104), drawable("PackBox"));
		
		iconGameCurrency = drawable("IconGameCurrency");
		iconPremiumCurrency = drawable("IconPremiumCurrency");
		iconPlayerCraft = drawable("IconPlayerCraft");
		iconActionAddHealth = drawable("IconActionAddHealth");
		iconActionAddEnergy = drawable("IconActionAddEnergy");
		iconActionActivateWave = drawable("IconActionActivateWave");
		iconActionSendToBackpack = drawable("IconActionSendToBackpack");
		iconActionSendToContainer = drawable("IconActionSendToContainer");
		iconActionCraft = drawable("IconActionCraft");
		iconActionTravel = drawable("IconActionTravel");
		iconActionTeleport = drawable("IconActionTeleport");
		iconActionEquipHead = drawable("IconActionEquipHead");
		iconActionEquipHand = drawable("IconActionEquipHand");
		iconActionHold = drawable("IconActionHold");
		iconActionOpen = drawable("IconActionOpen");
		iconActionTalk = drawable("IconActionTalk");
		iconActionTrade = drawable("IconActionTrade");
		iconActionSell = drawable("IconActionSell");
		iconActionBuy = drawable("IconActionBuy");
		iconActionLink = drawable("IconActionLink");
		iconActionUnlink = drawable("IconActionUnlink");
		iconAntidote = drawable("IconAntidote");
		iconActionEquipLeg = drawable("IconActionEquipLeg");
		iconActionEquipBody = drawable("IconActionEquipBody");
		iconActionAccept = drawable("IconActionAccept");
		iconActionCancel = drawable("IconActionCancel");
		iconActionDrop = drawable("IconActionDrop");
		iconActionInfo = drawable("IconActionInfo");
		iconActionMorph = drawable("IconActionMorph");
		iconActionSwitchEquip = drawable("IconActionSwitchEquip");
		
		// Effect.
		hudZombieVision = textureRegion("HudZombieVision");
		hudLowHealthVision = textureRegion("HudLowHealthVision");
		
		iconTalk = drawable("IconTalk");
		iconHealth = drawable("IconHealth");
		iconEnergy = drawable("IconEnergy");
		iconGameCredits = drawable("IconGameCredits");
		iconAddGameCredits = drawable("IconAddGameCredits");
		iconAddPremiumCredits = drawable("IconAddPremiumCredits");
		iconQuickAction = drawable("IconQuickAction");
		iconClanRank = drawable("IconClanRank");
		iconClanPoints = drawable("IconClanPoints");
		iconClanMembers = drawable("IconClanMembers");
		
		iconRecordAudio = drawable("IconRecordAudio");
		iconPlayAudio = drawable("IconPlayAudio");
		
		virtualPad = drawable("VirtualPad");
		virtualPadKnob = drawable("VirtualPadKnob");
		highlighter = drawable("Highlighter");
		
		// Channel.
		channelCategories = new HashMap<ChannelCategory, Drawable>();
		// Three categories get icons: Campaign, Public and Private.
		channelCategories.put(ChannelCategory.Campaign, drawable("ChannelCategoryCampaign"));
		channelCategories.put(ChannelCategory.Public, drawable("ChannelCategoryPublic"));
		channelCategories.put(ChannelCategory.Private, drawable("ChannelCategoryPrivate"));
		
		// Game mode.
		channelGameModes = new HashMap<GameMode, Drawable>();
		// Three modes get icons: Private, PvE and PvP.
		channelGameModes.put(GameMode.Private, drawable("GameModePrivate"));
		channelGameModes.put(GameMode.PvE, drawable("GameModePvE"));
		channelGameModes.put(GameMode.PvP, drawable("GameModePvP"));
		
		// Clan symbol.
		clanForegroundSymbols = new Drawable[MAX_SYMBOLS];
		// The key is built by appending the index. For example, i = 3 asks for
		// "Hud/ClanForegroundSymbol3", so the component entries must be numbered from 0 without
		// gaps up to MAX_SYMBOLS - 1.
		for (int i = 0; i < clanForegroundSymbols.length; i++)
			clanForegroundSymbols[i] = drawable("ClanForegroundSymbol" + i);
		clanBackgroundSymbols = new Drawable[MAX_SYMBOLS];
		// Same numbering scheme as the foreground loop, with the prefix ClanBackgroundSymbol.
		for (int i = 0; i < clanBackgroundSymbols.length; i++)
			clanBackgroundSymbols[i] = drawable("ClanBackgroundSymbol" + i);
	}
	
	/**
	 * Returns the background image for a clan symbol number, or null when the number is outside
	 * the array. A byte is signed, so a stored value above 127 arrives negative and fails the
	 * first test. For example, 5 returns element 5, while -1 or 8 returns null.
	 */
	public Drawable findClanBackgroundSymbol(byte backgroundSymbol) {
		if (backgroundSymbol >= 0 && backgroundSymbol < clanBackgroundSymbols.length)
			return clanBackgroundSymbols[backgroundSymbol];
		return null;
	}
	
	public Drawable findClanForegroundSymbol(byte foregroundSymbol) {
		// The upper bound is taken from the background array's length. Both arrays are created
		// with MAX_SYMBOLS, so it equals the foreground length and any index that passes is in
		// range. For example, 7 returns element 7, while 8 returns null.
		if (foregroundSymbol >= 0 && foregroundSymbol < clanBackgroundSymbols.length)
			return clanForegroundSymbols[foregroundSymbol];
		return null;
	}
	
	/**
	 * Prefixes the key with "Hud/", looks the entry up and casts it to DrawableComponent. An entry
	 * of another component type throws ClassCastException here, which aborts construction. The
	 * component then builds the Drawable from the shared texture, so it must already be loaded.
	 */
	private Drawable drawable(String key) {
		DrawableComponent drawableComponent = (DrawableComponent) components.get("Hud/" + key);
		return drawableComponent.create(texture);
	}
	
	/**
	 * Same lookup as drawable, but the entry must be a TextureRegionComponent and the result is a
	 * TextureRegion, used where callers need a raw region.
	 */
	private TextureRegion textureRegion(String key) {
		TextureRegionComponent component = (TextureRegionComponent) components.get("Hud/" + key);
		return component.create(texture);
	}
	
	/**
	 * Part of the Disposable contract; call it once when the HUD assets are no longer needed.
	 */
	@Override
	public void dispose() {
		// The texture is the only resource released here. The maps, arrays and component manager
		// are left as they are.
		texture.dispose();
	}
	
}
