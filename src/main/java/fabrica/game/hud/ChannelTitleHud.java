/*
 * Shows the connected channel's title centered at the top of the HUD. The label is filled once in
 * the constructor and rebuilt from act whenever the game context's player-modified stamp changes.
 * The text depends on the channel type and stays empty during the tutorial or when no channel is
 * connected.
 */
package fabrica.game.hud;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UILabel;
import fabrica.game.GameContext;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ChannelInfo;
import fabrica.social.constants.SocialEnums;

/**
 * Displays the game's channel name at the top of the screen
 * 
 */
public class ChannelTitleHud extends UIGroup {
	
	/**
	 * Last player-modified stamp seen here; because it starts at 0, the first frame refreshes
	 * unless the context also reports 0.
	 */
	private long playerLastModified = 0;
	private final UILabel channelNameLabel;
	
	public ChannelTitleHud() { 
		x.center();
		y.top(0);
		height.set(75);
		width.set(600);
		
		//Channel name label
		channelNameLabel = new UILabel("", Assets.font.normal); 
		channelNameLabel.hAlignment = BitmapFont.HAlignment.CENTER;
		channelNameLabel.height.set(20);
		channelNameLabel.x.center();
		channelNameLabel.y.top(10);
		updateChannelName();
		add(channelNameLabel);
	}
	
	@Override
	protected void act(float dt) {
		super.act(dt);
		
		//Update the channel name if it has changed via the player
		GameContext game = C.context;
		if(game != null && playerLastModified != game.getPlayerLastModified()) {
			updateChannelName();
			playerLastModified = game.getPlayerLastModified();
		}
	}
	
	/**
	 * Update channel name
	 */
	public void updateChannelName() {
		// Stays empty when no channel is connected or the tutorial is running, which clears the
		// label.
		String channelName = "";		
		//Build the channel name label text
		ChannelInfo channelInfo = C.sessionManager.getConnectedChannel();
		if(channelInfo!=null) {		
			String channelNameNotTranslated = Translate.translate("Channel." + channelInfo.getChannelName());
			if(!C.quests.isTutorial()) {
				// Public channels read as "name @ server". Types other than Public and Friend get
				// the session username prefixed when one is known.
				if(channelInfo.getChannelType() == SocialEnums.ChannelType.Public) 
					channelName = channelNameNotTranslated + " @ " + channelInfo.getGameServerName();
				else
				if(channelInfo.getChannelType() == SocialEnums.ChannelType.Friend)
					channelName = channelNameNotTranslated + "'s " + channelInfo.getChannelName();
				else {
					String username = C.sessionManager.getUsername();
					if ( username != null ) channelName = username + "'s " + channelNameNotTranslated;
					else channelName = channelNameNotTranslated;
				}
			}
		}
		
		if(channelNameLabel!=null)
			channelNameLabel.setText(channelName);
	}

}
