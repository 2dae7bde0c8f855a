/*
 * Shows the in-game time of day as HH:MM beside an icon, centred near the top of the screen. Each
 * frame, act compares the environment's minute of the day with the last one drawn and rebuilds the
 * text and icon only when it has changed.
 */
package fabrica.game.hud.options;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.game.GameContext;

public class ClockHud extends UIGroup {
    private int hour, minute;
    /**
     * Starts at -1, so the first frame that has a context always draws.
     */
    private long lastMinute = -1;
    private final UILabel timeLabel = new UILabel("", Assets.font.normal, true);
    private final UIImage clockIcon;

    public ClockHud() {
        timeLabel.marginLeft = 20;
        add(timeLabel);
        height.set(40);

        clockIcon = new UIImage(Assets.hud.iconClockDay);
        clockIcon.setSize(25, 25);
        clockIcon.y.center();

        x.center();
        y.top(20);

        width.set(120);
        add(clockIcon);
    }

    @Override
    protected void act(float dt) {
        super.act(dt);

        GameContext context = C.context;
        if (context != null) {
            if (lastMinute != context.environment.minuteOfTheDay) {
                lastMinute = context.environment.minuteOfTheDay;

                // 605 minutes gives hour 10 and minute 5, which zero padding turns into 10:05.
                hour = (int) (lastMinute / 60);
                minute = Math.round(lastMinute - hour * 60);
                String th, tm;

                if (hour < 10)
                    th = "0" + hour;
                else th = "" + hour;

                if (minute < 10)
                    tm = ":0" + minute;
                else tm = ":" + minute;

                timeLabel.setText(th + tm);

                // A positive danger level overrides the clock and shows the wave icon; otherwise
                // hours 6 to 18 get the day icon and all others get the night icon.
                if (context.environment.localDangerLevel > 0)
                    clockIcon.drawable = Assets.hud.iconClockWave;
                else if (hour >= 6 && hour < 19)
                    clockIcon.drawable = Assets.hud.iconClockDay;
                else
                    clockIcon.drawable = Assets.hud.iconClockNight;
            }
        }
    }
}
