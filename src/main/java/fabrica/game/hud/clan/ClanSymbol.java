/*
 * Draws a clan emblem as two images, with the foreground added after the background so it is
 * layered above. Each image is tinted from the clan's packed colors and given the symbol drawable
 * looked up by its id.
 */
package fabrica.game.hud.clan;

import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.social.api.response.body.ClanInfo;

public class ClanSymbol extends UIGroup {

	public final UIImage background;
	public final UIImage foreground;

	public ClanSymbol() {
		background = add(new UIImage());
		foreground = add(new UIImage());
	}

	public void setIcon(ClanInfo clanInfo) {
		int color = clanInfo.getBackgroundColor();
		// Packed colors keep red in the low byte and blue in bits 16-23, so 0x0000FF gives r=255
		// and 0xFF0000 gives b=255; bits above 23 are ignored.
		int b = (color >> 16) & 0xff;
		int g = (color >> 8) & 0xff;
		int r = (color >> 0) & 0xff;
		background.color(r, g, b);

		color = clanInfo.getForegroundColor();
		b = (color >> 16) & 0xff;
		g = (color >> 8) & 0xff;
		r = (color >> 0) & 0xff;
		foreground.color(r, g, b);

		background.drawable = Assets.hud.findClanBackgroundSymbol(clanInfo.getBackgroundSymbol());
		foreground.drawable = Assets.hud.findClanForegroundSymbol(clanInfo.getForegroundSymbol());
	}
}
