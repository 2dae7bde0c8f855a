/*
 * Shows a dialog with a social network panel and, only while that panel reports Connected, a
 * character editor. A requestRefresh flag defers work to the next act call, which refreshes the
 * social view and pushes the session username into the editor. Construction and sign-in set the
 * flag, and closing cancels pending editor changes first.
 */
package fabrica.game.hud.player;

import fabrica.C;
import fabrica.assets.Assets;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;
import fabrica.social.constants.SocialEnums;

public class CharacterHud extends DialogHud {	
					
	private boolean requestRefresh = true;
	private SocialNetworkHud socialNetworkHud;
	
	private CharacterEditorHud characterEditorHud;
	
	public CharacterHud() {
		super(Translate.translate("Hud.Character"), Assets.hud.dialogDefault);
		
		socialNetworkHud = new SocialNetworkHud();
		socialNetworkHud.margin(15);
		socialNetworkHud.visible = true;
		body.add(socialNetworkHud);
		
		characterEditorHud = new CharacterEditorHud();		
		characterEditorHud.margin(15);
		characterEditorHud.marginTop = 80;
		characterEditorHud.visible = false;
		body.add(characterEditorHud);
		
		// Refresh the view on the next act
		requestRefresh = true;
	}
	
	@Override
	protected void act(float dt) {
		// Refresh character view
		if (requestRefresh) {
			requestRefresh = false;
			socialNetworkHud.refreshView();
			
			characterEditorHud.setCharacterName(C.sessionManager.getUsername());
		}
		
		// Checked on every act, so the editor hides as soon as the status leaves Connected.
		characterEditorHud.visible = (socialNetworkHud.getStatus() == SocialNetworkHud.Status.Connected);
	}
	
	@Override
	public void close() {
		// Restores the player's previous appearance before the dialog closes.
		characterEditorHud.cancelChanges();
		super.close();
	}
	
	public void onUsernameChanged() {
		characterEditorHud.setCharacterName(C.sessionManager.getUsername());
	}
			
	public void onSocialNetworkSignedIn() {
		// None means no network is connected, so the panel is marked Disconnected.
		if (C.getConnectedSocialNetwork() != SocialEnums.SocialNetworkSite.None) {
			socialNetworkHud.setStatus(SocialNetworkHud.Status.Connected);
		}
		else {
			socialNetworkHud.setStatus(SocialNetworkHud.Status.Disconnected);
		}
		requestRefresh = true;
	}
}
