/*
 * Chat sidebar that lets the player switch between local chat, clan chat and a player list, type
 * text, record voice, and read a scrolling list of recent messages. openTab stores the selected
 * channel in a static field and raises channelChanged. Every frame, act reads the shared Console
 * and, while console.changed or channelChanged is set, refills the 50 prebuilt MessageContainer
 * rows from the matching list under a lock on the console. Outgoing text and voice both pass
 * checkFlood first and are sent through C.session on the static channel. A refused send only adds
 * a local system line to the console.
 */
package fabrica.game.hud.chat;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.message.Chat;
import fabrica.api.message.Media;
import fabrica.api.type.ChatChannel;
import fabrica.assets.Assets;
import fabrica.g2d.UIBlinker;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.g2d.UINavigator;
import fabrica.g2d.UIScrollView;
import fabrica.g2d.UIStack;
import fabrica.g2d.UITextField;
import fabrica.g2d.UITextFieldButton;
import fabrica.game.Console;
import fabrica.game.FloodManager;
import fabrica.game.hud.sidebar.page.SidebarPlayerHud;
import fabrica.i18n.Translate;
import fabrica.social.constants.SocialEnums;

import java.util.ArrayList;

public class ChatbarHud extends UINavigator {
  /**
   * Number of row controls built once in the constructor; a channel list longer than this shows
   * only its newest MAX_LINES entries.
   */
  private static final int MAX_LINES = 50;
  /**
   * Static, so every instance shares it; act uses it to pick the console list, and the send
   * methods stamp it on outgoing chats.
   */
  private static byte channel;

  private static float CHAT_HUD_WIDTH = 290;

  public final UIGroup chatPanel;

  private final UITextField field;
  private final MessageContainer[] lines;
  private boolean channelChanged = true;
  /**
   * Makes the first openTab count as a channel change even when the static channel already holds
   * the requested value, so the constructor's call always triggers an initial refill.
   */
  private boolean firstTime = true;
  /**
   * True while the clan list has been replaced by the join reminder, so the list can be cleared
   * once the player becomes a full member.
   */
  private boolean showingClanInstruction = false;
  private UIStack messagesContent;
  private UIControl messagesView;
  /**
   * Field height last copied into messagesView.marginTop; act compares against it so the margin is
   * rewritten only when the wrapping field changes height.
   */
  private float lastFieldHeight;
  private final UIButton recorderButton;
  private VoicePlayerButton playButton;
  private final UIGroup messagesPanel;
  private final SidebarPlayerHud sidebarPlayerHud;
  private final TabButton localTabButton;
  private final TabButton clanTabButton;
  private final TabButton playerListTabButton;
  private UIButton chatbarButton;

  public ChatbarHud() {
    // Background.
    add(new UIImage(Assets.hud.panelChatBar));

    touchable = true;
    x.left(0);
    y.top(0);
    width.set(CHAT_HUD_WIDTH);
    visible = false;

    float marginTop = 0;
    float marginLeft = 15.0f;
    // Three tabs share the width minus 20: (290 - 20) / 3 = 90, which places them at x = 15, 105
    // and 195.
    float tabButtonWidth = (CHAT_HUD_WIDTH - 20) / 3.0f;
    float tabButtonHeight = 85;

    localTabButton = new TabButton(Assets.hud.iconChatTabLocal);
    localTabButton.x.set(marginLeft, (byte) 0);
    localTabButton.y.top(marginTop);
    localTabButton.setSize(tabButtonWidth, tabButtonHeight);
    localTabButton.listener = new UIListener() {
      @Override
      public void onTap(UIControl sender, float x, float y, int pointer) {
        AnalyticsManager.event("UIC.ChatHud.LocalTab", 300);
        openTab(ChatChannel.LOCAL);
      }
    };

    clanTabButton = new TabButton(Assets.hud.iconChatTabClan);
    clanTabButton.x.set(marginLeft + tabButtonWidth, (byte) 0);
    clanTabButton.y.top(marginTop);
    clanTabButton.setSize(tabButtonWidth, tabButtonHeight);
    clanTabButton.listener = new UIListener() {
      @Override
      public void onTap(UIControl sender, float x, float y, int pointer) {
        AnalyticsManager.event("UIC.ChatHud.ClanTab", 300);
        openTab(ChatChannel.CLAN);
      }
    };

    field = new UITextField(Assets.font.normal, Assets.hud.panelText, Assets.hud.panelTextFocus);
    field.add(new UITextFieldButton(field, Assets.hud.iconClearTextfield, Assets.hud.iconClearTextfield, 40)).y
        .top(5);
    field.y.top(marginTop);
    field.margin(5);
    // Wrapping lets the field grow with its text; act keeps the message view below it.
    field.wrap = true;
    field.listener = new UIListener() {
      @Override
      public boolean onKeyEnter(UIControl sender) {
        sendTextMessage();
        return true;
      }
    };

    playerListTabButton = new TabButton(Assets.hud.iconPlayerList);
    playerListTabButton.x.set(2 * tabButtonWidth + marginLeft, (byte) 0);
    playerListTabButton.y.top(marginTop);
    playerListTabButton.setSize(tabButtonWidth, tabButtonHeight);
    playerListTabButton.listener = new UIListener() {
      @Override
      public void onTap(UIControl sender, float x, float y, int pointer) {
        // Shows the player list instead of chat; the static channel is left as is, and openTab
        // resets these flags when a chat tab is chosen.
        sidebarPlayerHud.visible = true;
        chatPanel.visible = false;
        playerListTabButton.checked = true;
        localTabButton.checked = clanTabButton.checked = false;
      }
    };

    sidebarPlayerHud = new SidebarPlayerHud();
    // The top margin clears the tab row (5 + 85).
    sidebarPlayerHud.margin(5, 5 + tabButtonHeight, 25, 5);

    // Messages content.
    messagesContent = new UIStack();
    messagesContent.width.set(CHAT_HUD_WIDTH - 30);
    lines = new MessageContainer[MAX_LINES];
    // Rows are created once and reused; act only swaps their chat and visibility.
    for (int i = 0; i < lines.length; i++)
      lines[i] = messagesContent.add(new MessageContainer(CHAT_HUD_WIDTH - 30));

    // Messages.
    UIScrollView scrollView = new UIScrollView(messagesContent);
    scrollView.margin(5, marginTop, 5, 5);

    // Hide scrolled messages under text field.
    messagesView = new UIImage();
    // Starts the scroll area at the field's bottom edge so scrolled messages stay hidden under it;
    // act updates this when the field's height changes.
    messagesView.marginTop = field.height.value;
    messagesView.add(scrollView);

    recorderButton = new VoiceRecorderButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown);
    recorderButton.width.set(0.5f, (byte) 1);

    playButton = new VoicePlayerButton(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown);
    playButton.width.set(0.5f, (byte) 1);
    playButton.x.right(0);
    playButton.listener = new UIListener() {
      @Override
      public void onTap(UIControl sender, float x, float y, int pointer) {
        // Tapping flips autoplay; VoicePlayerButton reads the same flag each frame for its checked
        // state.
        C.voiceManager.setAutoPlay(!C.voiceManager.isAutoPlay());
      }
    };

    UIGroup voiceGroup = new UIGroup();
    voiceGroup.height.set(tabButtonHeight);
    voiceGroup.add(recorderButton);
    voiceGroup.add(playButton);

    messagesPanel = new UIGroup();
    // Leaves room above for the tab row and below for the voice buttons, both tabButtonHeight
    // tall.
    messagesPanel.marginTop = 5 + tabButtonHeight;
    messagesPanel.marginBottom = tabButtonHeight;
    messagesPanel.add(field);
    messagesPanel.add(messagesView);

    chatPanel = new UIGroup();
    chatPanel.margin(10);
    chatPanel.add(messagesPanel);
    chatPanel.add(voiceGroup);
    chatPanel.add(sidebarPlayerHud);
    chatPanel.visible = true;
    chatPanel.touchable = false;

    // Buttons to swap chat or playerlist views
    UIGroup buttonsGroup = new UIGroup();
    buttonsGroup.add(playerListTabButton);
    buttonsGroup.add(localTabButton);
    buttonsGroup.add(clanTabButton);
    buttonsGroup.margin(2, 10, 2, 5);

    add(buttonsGroup);
    add(chatPanel);
    add(sidebarPlayerHud);

    // Sets the static channel, tab checks, placeholder and channelChanged before the first act.
    openTab(ChatChannel.LOCAL);
  }

  public void refreshUI() {
  }

  public void open() {
    visible = true;
  }

  public void close() {
    visible = false;
  }

  public void toggleVisibility() {
    visible = !visible;
  }

  // ---------------------------------------------------------------------------

  protected boolean checkFlood() {
    // Returns true when FloodManager.allowed(0, 5) permits sending; otherwise builds a TEXT chat
    // on the current channel with the translated flood notice and system sender, and adds it to
    // the local console only.
    boolean allowed = false;

    if (!FloodManager.allowed(0, 5)) {
      Chat errorMsg = new Chat();
      errorMsg.id = C.context.player.id;
      errorMsg.channel = channel;
      errorMsg.message = Translate.translate("Chat.Flood");
      errorMsg.sender = Translate.translate("Chat.System");
      errorMsg.type = Chat.TEXT;

      C.console.add(errorMsg);
    } else {
      allowed = true;
    }
    return allowed;
  }

  protected void sendVoiceMessage(Media media) {
    if (checkFlood()) {
      Chat chat = new Chat(C.context.player.id,
          channel, C.context.player.name, Chat.AUDIO, media);

      C.session.send((byte) 11, chat);
    }
  }

  protected void sendTextMessage() {
    if (checkFlood()) {
      String text = field.getText();

      // An empty field sends nothing and just regains focus.
      if (text.length() == 0) {
        field.focus();
      } else {
        Chat chat = new Chat();
        chat.id = C.context.player.id;
        chat.channel = channel;
        chat.message = text;
        chat.type = Chat.TEXT;

        // Without a session nothing is sent, and the typed text stays in the field.
        if (C.session != null) {
          C.session.send((byte) 11, chat);
          field.setText("");
          field.focus();
        }
      }
    }
  }

  protected void openTab(byte channel) {
    playerListTabButton.checked = false;
    sidebarPlayerHud.visible = false;
    chatPanel.visible = true;

    // Computed before the static field is overwritten; reopening the current tab yields false
    // unless this is the first call.
    channelChanged = (ChatbarHud.channel != channel) || firstTime;
    firstTime = false;
    ChatbarHud.channel = channel;
    // Voice autoplay follows the tab that is open.
    C.voiceManager.setAutoPlayChannel(channel);

    // SYSTEM has no tab of its own, so it lights the local tab.
    localTabButton.checked = (channel == ChatChannel.LOCAL || channel == ChatChannel.SYSTEM);
    clanTabButton.checked = (channel == ChatChannel.CLAN);

    if (channel == ChatChannel.CLAN) {
      clanTabButton.blink = false;
      // A player with no clan (clanId <= 0) or with a rank no higher than PendingMember gets the
      // clan list cleared and replaced by a single reminder line each time the clan tab opens.
      if (C.context.player.state.clanId <= 0
          || C.context.player.state.rank <= SocialEnums.ClanMemberRole.PendingMember.getId()) {
        // Show/Update clan join instruction.
        C.console.clan.clear();
        C.console.addLine(new Chat(0L, ChatChannel.CLAN, Translate.translate("Chat.System"),
            Translate.translate("Hud.JoinClanReminder")));
        showingClanInstruction = true;

      } else if (showingClanInstruction) {
        // Remove clan join instruction.
        C.console.clan.clear();
        // Reached once after membership: the reminder has been dropped and the flag is cleared.
        showingClanInstruction = false;
      }
    } else if (channel == ChatChannel.LOCAL) {
      localTabButton.blink = false;
    }

    // The placeholder follows the channel only while the field is shown; any channel other than
    // CLAN or LOCAL, SYSTEM included, gets the global text.
    if (field.visible) {
      if (channel == ChatChannel.CLAN) {
        field.setPlaceholder(Translate.translate("Hud.ChatClan"));
      } else if (channel == ChatChannel.LOCAL) {
        field.setPlaceholder(Translate.translate("Hud.ChatLocal"));
      } else {
        field.setPlaceholder(Translate.translate("Hud.ChatGlobal"));
      }
    }

    messagesView.invalidate();
  }

  @Override
  public void act(float dt) {
    // Keeps the message view's top margin equal to the field's current height.
    if (field.height.value != lastFieldHeight) {
      lastFieldHeight = field.height.value;
      messagesView.marginTop = field.height.value;
    }

    // Blink cluster chat and clan chat tabs.
    Console console = C.console;
    // Marks the tab of the channel that last received a message; the refill below clears the flag
    // again for the tab being viewed.
    if (console.changed) {
      if (console.lastChannelChanged == ChatChannel.CLAN) {
        clanTabButton.blink = true;
      } else if (console.lastChannelChanged == ChatChannel.LOCAL) {
        localTabButton.blink = true;
      }
    }

    // Update messages.
    if (console.changed || channelChanged) {
      // Holds the console's monitor while resetting changed and reading the chosen list.
      synchronized (console) {
        console.changed = false;

        ArrayList<Chat> source;
        if (channel == ChatChannel.CLAN) {
          source = console.clan;
          clanTabButton.blink = false;
        } else if (channel == ChatChannel.LOCAL) {
          source = console.local;
          localTabButton.blink = false;
        } else if (channel == ChatChannel.SYSTEM) {
          source = console.system;
          localTabButton.blink = false;
        } else {
          // Any channel not matched above reads the global list.
          source = console.global;
        }

        // Walks the list backwards so lines[0] gets the newest chat. With 3 entries, lines[0..2]
        // show source[2], source[1] and source[0], and lines[3..49] are hidden. With 60 entries,
        // only source[59] down to source[10] appear.
        int lineCount = source.size() - 1;
        messagesView.invalidate();
        for (int i = 0; i < lines.length; i++) {
          if (lineCount < 0) {
            lines[i].visible = false;
          } else {
            Chat line = source.get(lineCount);
            lines[i].setChat(line);
            lines[i].visible = true;
            lineCount--;
          }
        }
        // A relayout is needed because setChat can change each row's height.
        messagesContent.layout();
      }
    }
  }

  // ---------------------------------------------------------------------------

  public void refreshUnreadMessages() {

  }

  public void setChatBarButton(UIButton chatbarButton) {
    this.chatbarButton = chatbarButton;
  }

  /**
   * Flags the button only while the bar is hidden; setChatBarButton must have been called first.
   */
  public void setHasUreadMessages() {
    if (!visible) {
      chatbarButton.highlight = new UIBlinker(Assets.hud.highlighter);
    }
  }

  /**
   * Tab-styled button with its icon centered at size 50.
   */
  private class TabButton extends UIButton {

    private UIImage tabButtonIcon;

    public TabButton(Drawable tabIcon) {
      super(Assets.hud.buttonTabUp, Assets.hud.buttonTabDown);

      tabButtonIcon = new UIImage(tabIcon, 50, false);
      tabButtonIcon.x.center();
      tabButtonIcon.y.center();
      this.add(tabButtonIcon);
    }

  }
}
