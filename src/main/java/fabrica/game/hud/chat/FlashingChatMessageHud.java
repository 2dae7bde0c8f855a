/*
 * Flashes pending console messages in a 600x300 label while the chat bar is hidden. Each frame,
 * act runs a cycle: fade in to 0.9 opacity, hold for 3 seconds, fade out, then load the next text
 * from console.getFlashingText(4), or hide the label when the flashing list is empty.
 */
package fabrica.game.hud.chat;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UILabel;
import fabrica.game.Console;

public class FlashingChatMessageHud extends UIGroup {
  private final UILabel flashingLines;
  private float flashTimer;
  private boolean hasText;

  public FlashingChatMessageHud() {
    setSize(600, 300);

    flashingLines = add(new UILabel("", Assets.font.light));
    flashingLines.wrap = true;
    flashingLines.height.fill();
    flashingLines.vAlignment = UILabel.VAlignment.BOTTOM;
  }

  @Override
  public void act(float dt) {
    Console console = C.console;

    // Hidden whenever the chat bar is open, whatever the fade state.
    flashingLines.visible = !C.game.chatbarHud.visible && hasText;

    // Animate text
    flashTimer += dt;
    if (flashTimer > 3) {
      if (flashingLines.opacity > 0) {
        flashingLines.opacity -= dt * 3;
        if (flashingLines.opacity <= 0) {
          flashingLines.opacity = 0;
          flashTimer = 0;

          // Assign the next pending messages
          if (console.flashing.size() > 0) {
            hasText = true;
            flashingLines.setText(console.getFlashingText(4));

          } else {
            hasText = false;
            flashingLines.visible = false;
          }
        }
      }
    } else {
      if (flashingLines.opacity < 0.9f) {
        flashingLines.opacity += dt * 3;

        // Reset on every fade-in frame, so the 3-second hold counts from full opacity; at a rate
        // of 3 per second, fading from 0 to 0.9 takes 0.3 s.
        flashTimer = 0;

        if (flashingLines.opacity >= 0.9f) {
          flashingLines.opacity = 0.9f;
        }
      }
    }
  }
}
