/*
 * Builds a character editor panel where the player steps through the player DNA list and the hair
 * models, previews the pick in a central slot, edits a name, and sends the result to the session.
 * The constructor restores both selection indexes from the local player and wires tap listeners
 * that move those indexes. It ends by calling updateSelectedChar and updateSelectedHair so the
 * neighbour previews match the indexes. The update methods and the name field's key listener
 * reveal the OK button. applyChanges checks zombie state and premium credits, calls cancelChanges,
 * then sends a CharState and hides the button again.
 */
package fabrica.game.hud.player;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.CharState;
import fabrica.api.message.EntityState;
import fabrica.api.message.Notification;
import fabrica.api.model.BodyModel;
import fabrica.api.model.HairModel;
import fabrica.api.model.LegsModel;
import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.g2d.UITextField;
import fabrica.g2d.UITextFieldButton;
import fabrica.game.LocalEntity;
import fabrica.i18n.Translate;

public class CharacterEditorHud extends UIGroup {

	/**
	 * Snapshot that cancelChanges copies back onto the player when non-null; it is cleared after
	 * restoring, so a second call does nothing.
	 */
	private EntityState previousState;
	
	/**
	 * Index into HairModel.all; the hair listeners keep it within 0 to length-1.
	 */
	int currentHairIndex = 0;
	/**
	 * Index into DnaMap.getPlayers(); even values go with the male button and odd values with the
	 * female one, and previous/next move it by two so the gender is kept.
	 */
	int currentCharIndex = 0;	
	private UIButton okButton;
	/**
	 * Kept so setCharacterName can replace its text when the name carries the invalid-username
	 * marker.
	 */
	private final UILabel applyChangesLabel;
	
	private UITextField characterNameField;
	
	private UIImage previousHairImage;
	private UIImage nextHairImage;
	
	private UIImage previousCharImage;
	private UIImage nextCharImage;
	
	private UIImage currentCharFace;
	private UIImage currentCharHair;
	
	public CharacterEditorHud() {
				
		UIGroup content = add(new UIGroup());		
		
		okButton = content.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
		okButton.y.bottom(0);
		okButton.height.set(60);
		// Hidden here; the name key listener and both update methods set it visible again.
		okButton.visible = false;		
		
		final UIStack labelStack = new UIStack();
		labelStack.orientation = Orientation.Horizontal;
		// The " - 3" matches the three premium credits applyChanges requires when the name has no
		// marker.
		applyChangesLabel = labelStack.add(new UILabel(Translate.translate("Hud.ApplyChanges") + " - 3", Assets.font.normal, true));
		UIIcon premiumCreditIcon = labelStack.add(new UIIcon(Assets.icons.badgePremiumCurrency));
		premiumCreditIcon.setSize(30, 30);
		
		// Sized to its text before the stack lays out, so the icon lands right after the label.
		applyChangesLabel.setToTextWidth();
		applyChangesLabel.x.center();
		labelStack.y.center();
		premiumCreditIcon.y.center();
		labelStack.layout();
		
		okButton.add(labelStack);
		// Centered after being added, so the centering is relative to the button.
		labelStack.x.center();
		
		okButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				applyChanges();
			}
		};
		
		characterNameField = new UITextField(Assets.font.normal, Assets.hud.panelText, Assets.hud.panelTextFocus);
		UITextFieldButton clearButton = new UITextFieldButton(characterNameField, Assets.hud.iconClearTextfield, Assets.hud.iconClearTextfield, 30);
		characterNameField.add(clearButton);
		
		characterNameField.y.top(5);
		characterNameField.height.set(50);
				
		characterNameField.listener = new UIListener() {
			@Override
			public boolean onKeyPressed(UIControl sender, int keycode) {
				// Any key typed in the name field counts as a pending change.
				if (!okButton.visible) {
					okButton.visible = true;
				}
				
				return super.onKeyPressed(sender, keycode);
			}
		};
		
		content.add(characterNameField);
		
		// Add image place holders		

		UIButton previousHairButton = add(new UIButton(Assets.hud.slot, Assets.hud.slotActionDown));
		previousHairButton.setSize(85, 85);
		previousHairButton.add(new UIImage(Assets.icons.iconGuestCharacter));
		
		// Starts without a drawable; updateSelectedHair sets its drawable and visibility.
		previousHairImage = previousHairButton.add(new UIImage());
		
		final UIImage previousHairImageSelector = add(new UIImage(Assets.hud.iconCharEditorBody));
		
		UIButton nextHairButton = add(new UIButton(Assets.hud.slot, Assets.hud.slotActionDown));
		nextHairButton.setSize(85, 85);
		nextHairButton.add(new UIImage(Assets.icons.iconGuestCharacter));
		
		// Placeholder showing hair index 1, which needs at least two hair models;
		// updateSelectedHair overwrites it for the restored index.
		nextHairImage = nextHairButton.add(new UIImage(Assets.icons.findByHairType(HairModel.all[1])));
		final UIImage nextHairImageSelector = add(new UIImage(Assets.hud.iconCharEditorLeg));
		
		UIButton previousCharButton = add(new UIButton(Assets.hud.slot, Assets.hud.slotActionDown));
		previousCharButton.setSize(85, 85);
		
		previousCharImage = previousCharButton.add(new UIImage());
		final UIImage previousCharImageSelector = add(new UIImage(Assets.hud.iconCharEditorBody));
		
		UIButton nextCharButton = add(new UIButton(Assets.hud.slot, Assets.hud.slotActionDown));
		nextCharButton.setSize(85, 85);
		
		// Placeholder for player entry 1, which needs at least two DNA entries; updateSelectedChar
		// replaces it.
		nextCharImage = nextCharButton.add(new UIImage(Assets.icons.findByDna(DnaMap.getPlayers().get(1))));
		final UIImage nextCharImageSelector = add(new UIImage(Assets.hud.iconCharEditorLeg));
		
		// The hair row sits 70 from the top and the char row 152 from the bottom; the 20-wide
		// selector strips sit just outside the 85-wide buttons, at 70 and 65 from the edges.
		int borderLeftOffset = 90;
		int borderRightOffset = 85;
		int borderTopOffset = 70;		
		int borderBottomOffset = 152;
		
		previousHairImageSelector.setSize(20, 85);
		nextHairImageSelector.setSize(20, 85);
		previousCharImageSelector.setSize(20, 85);
		nextCharImageSelector.setSize(20, 85);
		
		previousHairButton.x.left(borderLeftOffset);
		previousCharButton.x.left(borderLeftOffset);
		previousHairImageSelector.x.left(70);
		previousCharImageSelector.x.left(70);
		
		nextCharButton.x.right(borderRightOffset);
		nextHairButton.x.right(borderRightOffset);
		nextHairImageSelector.x.right(65);
		nextCharImageSelector.x.right(65);
		
		previousHairImageSelector.y.top(borderTopOffset);
		previousHairButton.y.top(borderTopOffset);
		nextHairButton.y.top(borderTopOffset);
		nextHairImageSelector.y.top(borderTopOffset);
		
		nextCharButton.y.bottom(borderBottomOffset);
		previousCharButton.y.bottom(borderBottomOffset);
		previousCharImageSelector.y.bottom(borderBottomOffset);
		nextCharImageSelector.y.bottom(borderBottomOffset);
		
		UIImage currentCharBg = add(new UIImage(Assets.hud.slot));
		currentCharBg.setSize(125, 125);
		// 90 + 85 = 175 puts the preview just right of the previous buttons.
		currentCharBg.x.left(borderLeftOffset+85);
		currentCharBg.y.top(112);
		
		// Restore current char and hair indexes
		for (int i=0; i < DnaMap.getPlayers().size(); i++) {
			Dna dna = DnaMap.getPlayers().get(i);
			if (dna.id == C.context.player.dna.id) {
				currentCharIndex = i;
				break;
			}
		}
		
		// Same fallback: a hair model not found in HairModel.all leaves the index at 0.
		HairModel hair = HairModel.getFromId(C.context.player.state.hairModel);
		for (int i=0; i < HairModel.all.length; i++) {
			if (HairModel.all[i] == hair) {
				currentHairIndex = i;
				break;
			}
		}
		
		// Face and hair images share currentCharBg's 125x125 bounds so they overlay it.
		currentCharFace = add(new UIImage(Assets.icons.findByDna(DnaMap.getPlayers().get(currentCharIndex))));
		currentCharFace.setSize(125, 125);
		currentCharFace.x.left(borderLeftOffset+85);
		currentCharFace.y.top(112);
		
		currentCharHair = add(new UIImage(Assets.icons.findByHairType(HairModel.all[currentHairIndex])));
		currentCharHair.setSize(125, 125);
		currentCharHair.x.left(borderLeftOffset+85);
		currentCharHair.y.top(112);
		
		final UIButton genderMaleButton = add(new UIButton(Assets.hud.slot, Assets.hud.slotActionDown, Assets.hud.slotHighlight, Assets.hud.slotHighlightDown));
		genderMaleButton.add(new UIIcon(Assets.hud.iconGenderMale));
		genderMaleButton.x.left(150);
		genderMaleButton.y.bottom(65);
		genderMaleButton.setSize(65, 65);
		
		final UIButton genderFemaleButton = add(new UIButton(Assets.hud.slot, Assets.hud.slotActionDown, Assets.hud.slotHighlight, Assets.hud.slotHighlightDown));
		genderFemaleButton.add(new UIIcon(Assets.hud.iconGenderFemale));
		genderFemaleButton.x.left(260);
		genderFemaleButton.y.bottom(65);
		genderFemaleButton.setSize(65, 65);
		
		// Parity picks the checked button: index 3 checks female, index 2 checks male.
		if (currentCharIndex%2 == 0) {
			genderMaleButton.checked = true;
		}
		else {
			genderFemaleButton.checked = true;
		}
		
		genderFemaleButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// Jumps to the first female entry, dropping the previous position; the male
				// listener does the same with index 0.
				currentCharIndex = 1;
				genderFemaleButton.checked = true;
				genderMaleButton.checked = false;
				updateSelectedChar();
				super.onTap(sender, x, y, pointer);
			}			
		};
		
		genderMaleButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				currentCharIndex = 0;
				genderMaleButton.checked = true;
				genderFemaleButton.checked = false;
				updateSelectedChar();
				super.onTap(sender, x, y, pointer);
			}			
		};
		
		previousHairImageSelector.listener = previousHairButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// At the first model the tap changes nothing but still reaches super.
				if ((currentHairIndex-1) >= 0) {
					currentHairIndex--;
					updateSelectedHair();
				}
				super.onTap(sender, x, y, pointer);
			}
		};
		
		nextHairImageSelector.listener = nextHairButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				if ((currentHairIndex+1) < HairModel.all.length) {
					currentHairIndex++;
					updateSelectedHair();
				}
				super.onTap(sender, x, y, pointer);
			}
		};
		
		previousCharButton.listener = previousCharImageSelector.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// A step of two keeps the gender: index 3 goes to 1, index 1 cannot go back.
				if ((currentCharIndex-2) >= 0) {
					currentCharIndex-=2;
					updateSelectedChar();
				}
				super.onTap(sender, x, y, pointer);
			};
		};

		nextCharButton.listener = nextCharImageSelector.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				// With five entries, index 3 + 2 = 5 is not below 5, so it stays at 3.
				if ((currentCharIndex+2) < DnaMap.getPlayers().size()) {
					currentCharIndex+=2;
					updateSelectedChar();
				}
				super.onTap(sender, x, y, pointer);
			};
		};
		
		// Runs once every image exists, so the neighbour previews and current images match the
		// restored indexes; both calls also show the OK button.
		updateSelectedChar();
		updateSelectedHair();
	}
	
	private void updateSelectedChar() {
		// A neighbour is hidden when no entry lies two steps away, and its drawable is only looked
		// up when visible, so get never goes out of range.
		previousCharImage.visible = (currentCharIndex-2) >= 0;
		nextCharImage.visible = (currentCharIndex+2) < DnaMap.getPlayers().size();
		
		if (previousCharImage.visible) {
			previousCharImage.drawable = Assets.icons.findByDna(DnaMap.getPlayers().get(currentCharIndex-2));
		}
		if (nextCharImage.visible) {
			nextCharImage.drawable = Assets.icons.findByDna(DnaMap.getPlayers().get(currentCharIndex+2));
		}
		
		currentCharFace.drawable = Assets.icons.findByDna(DnaMap.getPlayers().get(currentCharIndex));
		okButton.visible = true;
	}
	
	private void updateSelectedHair() {
		// Same pattern as updateSelectedChar, with a step of one over HairModel.all.
		previousHairImage.visible = (currentHairIndex-1) >= 0;
		nextHairImage.visible = (currentHairIndex+1) < HairModel.all.length;
		
		if (previousHairImage.visible) {
			previousHairImage.drawable = Assets.icons.findByHairType(HairModel.all[currentHairIndex-1]);
		}
		if (nextHairImage.visible) {
			nextHairImage.drawable = Assets.icons.findByHairType(HairModel.all[currentHairIndex+1]);
		}
		
		currentCharHair.drawable = Assets.icons.findByHairType(HairModel.all[currentHairIndex]);
		okButton.visible = true;
	}
	
	public void setCharacterName(String name) {		
		characterNameField.setText(name);
		
		// Checks the trimmed text for the marker and switches the label to the fix-username
		// prompt; this method never sets the label back.
		if (characterNameField.getText().trim().contains("invalid_username.")) {
			applyChangesLabel.setText(Translate.translate("Hud.FixUsername"));
		}
	}
	
	private void applyChanges() {
		// Zombie players get a deny sound and nothing is sent.
		if (C.context.player.isPlayerZombie()) {
			C.audio.deny();
			return;
		}
		
		// A name with the marker skips the credit check: with 2 credits a normal name gets the
		// notification and returns, while a marked name goes through.
		boolean isInvalid = characterNameField.getText().trim().contains("invalid_username.");
		if (!isInvalid && (C.premiumCredits.getValue() < 3)) {
			C.gameHud.showNotification(Notification.NotificationCategory.Notice, Translate.translate("Notification.Denied.NotEnoughPremiumCredits"), Assets.icons.iconUnavailable, false, 0);
			return;
		}
		
		// Restores any snapshot first; the new CharState is built from the editor's indexes, not
		// from player.state.
		cancelChanges();
		CharState state = new CharState();
		state.name = characterNameField.getText().trim();
		state.dnaId = DnaMap.getPlayers().get(currentCharIndex).id;
		state.hairModel = HairModel.all[currentHairIndex].id;
		// Body and legs are always sent as these fixed models, whatever the player wore.
		state.bodyModel = BodyModel.WhiteShirt.id;
		state.legsModel = LegsModel.Jeans.id;
		
		// Message type 20 carries the character editor state
		C.session.send((byte) 20, state);
		
		// Hidden until the next edit reveals it.
		okButton.visible = false;
	}
	
	public void cancelChanges() {
		// Copies the four appearance fields back and marks the player modified; the name is not
		// part of the restore.
		if (previousState != null) {
			LocalEntity player = C.context.player;
			player.state.hairModel = previousState.hairModel;
			player.state.bodyModel = previousState.bodyModel;
			player.state.legsModel = previousState.legsModel;
			player.state.dnaId = previousState.dnaId;
			C.context.setPlayerLastModified();
			previousState = null;
		}
	}
}
