/*
 * Ground action with the activate-wave icon whose run calls the game HUD's onShowActivateWave with
 * the target and reports success.
 */
package fabrica.game.action;

import fabrica.C;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.UIImage;
import fabrica.game.LocalEntity;

public class ActivateWaveAction extends GroundAction
{
	public ActivateWaveAction()
	{
		UIImage icon = button.add(new UIImage(Assets.hud.iconActionActivateWave));
		icon.x.center();
		icon.y.center();
		icon.setSize(50, 50);
	}
	
	@Override
	protected boolean execute(LocalEntity player, LocalEntity target)		
	{
		C.gameHud.onShowActivateWave(target);
		return true;
	}
	
	@Override
	protected boolean canExecute(LocalEntity player, LocalEntity target, boolean mainActionAvailable)		
	{	
		// Both must hold: the target's dna lists ActivateWave, and the session's public user key
		// equals the connected channel's.
		return 
			ActionType.match( target.dna.actions, ActionType.ActivateWave ) &&
			C.sessionManager.getPublicUserKey().equals( C.sessionManager.getConnectedChannel().getPublicUserKey() );
	}
}
