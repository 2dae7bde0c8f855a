/*
 * Push-to-talk control: pressing starts recording to a fresh temporary file, and releasing stops
 * it. The recorder's upload callback turns the uploaded file's key and duration into a Media and
 * hands it to ChatbarHud.sendVoiceMessage, which applies the flood check. A failure at any of
 * these steps adds a local ERROR chat line instead.
 */
package fabrica.game.hud.chat;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.message.Chat;
import fabrica.api.message.Media;
import fabrica.api.type.ChatChannel;
import fabrica.assets.Assets;
import fabrica.cloudstorage.api.response.body.StaticFileUploadResponseBody;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.i18n.Translate;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.ErrorCode;
import fabrica.utils.Log;
import fabrica.utils.staticfile.FileUploadCallback;

public class VoiceRecorderButton extends UIButton {

  public VoiceRecorderButton(Drawable up, Drawable down) {
    super(up, down);
    height.set(85);

    add(new UIImage(Assets.hud.iconRecordAudio, 50, true));
    listener = new UIListener() {
      @Override
      public void onTouchDown(UIControl sender, float x, float y, int pointer) {
        // The recording flag is raised and music stopped before starting; onTouchUp clears the
        // flag.
        C.audio.recording = true;
        C.audio.stopMusic(true);
        try {
          SocialEnums.MediaType mediaType = SocialEnums.MediaType.Audio;
          String fileExt = C.voiceManager.recorder.getAudioFileExtension();
          String filePath = C.staticFileManager.getNextTemporaryFilePath(mediaType, fileExt);
          boolean started = C.voiceManager.recorder.startRecording(filePath, new FileUploadCallback() {
            @Override
            public void onSuccess(StaticFileUploadResponseBody responseBody) {
              String fileKey = responseBody.fileKey;
              // extraData from the upload response is passed on as the media's duration.
              String duration = responseBody.extraData;
              C.game.chatbarHud.sendVoiceMessage(new Media(fileKey, duration));
            }

            @Override
            public void onError(ErrorCode errorCode) {
              notifyVoiceMessageFailure(errorCode);
            }
          });
          // A recorder that refuses to start is reported as RecordingFailed.
          if (!started) {
            notifyVoiceMessageFailure(ErrorCode.RecordingFailed);
          }
        } catch (Exception e) {
          Log.e("Start recording failed: " + e);
          AnalyticsManager.event("D.RecorderError", 300, "error", e);
          // Any exception while starting is logged, sent to analytics and reported as
          // FileNotFound.
          notifyVoiceMessageFailure(ErrorCode.FileNotFound);
        }
      }

      @Override
      public void onTouchUp(UIControl sender, float x, float y, int pointer) {
        // Runs on every release, including after a failed start.
        C.voiceManager.recorder.stopRecording();
        C.audio.recording = false;
      }
    };
  }

  private void notifyVoiceMessageFailure(ErrorCode errorCode) {
    Chat errorMsg = new Chat();
    errorMsg.id = C.context.player.id;
    errorMsg.channel = ChatChannel.ERROR;
    // The translation key is built from the enum name, e.g. Hud.Chat.Error.RecordingFailed.
    errorMsg.message = Translate.translate("Hud.Chat.Error." + errorCode.name());
    errorMsg.sender = "Error";
    errorMsg.type = Chat.TEXT;

    C.console.add(errorMsg);
  }

}
