/*
 * One row of the chat list: a button whose wrapped label shows the console-formatted message in a
 * per-channel color. For audio chats it also shows a play icon and plays the media on tap. setChat
 * binds a chat and resizes the row to the label's wrapped height. act then mirrors the chat's
 * playing and unread flags, which the play callback updates, into the icon's opacity and the
 * button's checked state.
 */
package fabrica.game.hud.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.message.Chat;
import fabrica.api.message.Media;
import fabrica.api.type.ChatChannel;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;
import fabrica.utils.audio.AudioPlayCallback;

public class MessageContainer extends UIButton {
  private UILabel messageLabel;
  private UIIcon playAudioIcon;
  private float lineWidth;
  protected float playingMediaTimer;
  private Chat chat;

  public MessageContainer(float lineWidth) {
    super(Assets.hud.panel, Assets.hud.buttonCraftDown);

    // Disabled until setChat binds an audio chat.
    this.enabled = false;
    this.lineWidth = lineWidth;

    width.set(lineWidth);
    height.set(25);

    messageLabel = new UILabel("", Assets.font.light, false);
    messageLabel.margin(4);
    messageLabel.y.top(0);
    messageLabel.height.fill();
    messageLabel.wrap = true;
    messageLabel.visible = true;
    add(messageLabel);

    playAudioIcon = new UIIcon();
    playAudioIcon.setSize(40, 40);
    playAudioIcon.y.center();
    playAudioIcon.x.right(5);
    playAudioIcon.drawable = Assets.hud.iconPlayAudio;
    playAudioIcon.visible = false;
    add(playAudioIcon);

    listener = new UIListener() {
      @Override
      public void onTap(UIControl sender, float x, float y, int pointer) {
        // Only voice messages can be played
        if (chat.type == Chat.AUDIO) {
          Media media = chat.getMedia();
          if (media != null) {
            // Captured so the callback updates the chat that was tapped even if setChat later
            // binds this row to another chat.
            final Chat played = chat;
            played.playing = true;
            C.voiceManager.play(media, new AudioPlayCallback() {
              @Override
              public void onSuccess() {
                // A message counts as heard only after playback succeeds; act then shows it as
                // read.
                played.unread = false;
                played.playing = false;
              }

              @Override
              public void onError() {
                played.playing = false;
                notifyVoiceMessengeRetrievalError();
              }
            });
          } else {
            notifyVoiceMessengeRetrievalError();
            // An audio chat without media gets the same error line plus an analytics event.
            AnalyticsManager.event("D.AP.NullAttachement", 300);
          }
        }
      }

      private void notifyVoiceMessengeRetrievalError() {
        Chat errorMsg = new Chat();
        errorMsg.id = C.context.player.id;
        // setChat draws ERROR-channel lines in red.
        errorMsg.channel = ChatChannel.ERROR;
        errorMsg.message = Translate.translate("Hud.Chat.Error.PlayMessage");
        errorMsg.sender = "Error";
        errorMsg.type = Chat.TEXT;

        C.console.add(errorMsg);
      }
    };
  }

  public void setChat(Chat chat) {
    // The identity check skips reformatting and resizing when the same chat is bound again, as
    // happens when an unchanged list is refilled.
    if (this.chat != chat) {
      this.chat = chat;

      messageLabel.setText(C.console.formatChatMessage(chat));

      // Height comes from wrapping the text at the row width minus the label's left and right
      // margins.
      float newHeight = messageLabel.setToTextHeight(lineWidth - messageLabel.marginLeft - messageLabel.marginRight);
      height.set(newHeight);

      if (chat.type == Chat.AUDIO) {
        playAudioIcon.visible = true;
        // Only audio rows take taps and get the action-slot look; all other rows use the plain
        // panel for every state.
        enabled = true;

        regionUpDrawable = Assets.hud.slotActionUp;
        regionDownDrawable = Assets.hud.slotActionDown;

        checkedUpDrawable = Assets.hud.panel;
        checkedDownDrawable = Assets.hud.panel;

      } else {
        playAudioIcon.visible = false;
        enabled = false;
        regionUpDrawable = Assets.hud.panel;
        regionDownDrawable = Assets.hud.panel;
        checkedUpDrawable = Assets.hud.panel;
        checkedDownDrawable = Assets.hud.panel;
      }

      if (chat.channel == ChatChannel.LOCAL) {
        messageLabel.color(Color.YELLOW);
      } else if (chat.channel == ChatChannel.CLAN) {
        messageLabel.color(Color.ORANGE);
      } else if (chat.channel == ChatChannel.SYSTEM) {
        messageLabel.color(Color.GREEN);
      } else if (chat.channel == ChatChannel.ERROR) {
        messageLabel.color(Color.RED);
      } else {
        messageLabel.color(Color.WHITE);
      }

      invalidate();
    }
  }

  @Override
  protected void act(float dt) {
    super.act(dt);
    if (chat != null) {
      if (chat.playing) {
        playingMediaTimer += 10 * dt;
        // Pulses the icon between 0.5 and 1.0 opacity; the timer advances 10 radians per second.
        playAudioIcon.opacity = 0.75f + 0.25f * MathUtils.sin(playingMediaTimer);
        checked = true;

      } else {
        // Read chats show as checked with a dim icon (0.25); unread chats show unchecked with the
        // icon at 0.75.
        checked = !chat.unread;
        playAudioIcon.opacity = chat.unread ? 0.75f : 0.25f;

      }
    }
  }
}
