/*
 * Edits a clan emblem in place: a ClanSymbol preview sits above two panels, background then
 * foreground, each holding a symbol picker and a color picker. A pick writes its value straight
 * into the ClanInfo given to setClanInfo and calls refresh. refresh redraws the preview and copies
 * all four values back into the pickers' selected fields. Picker buttons recompute their checked
 * state every frame from their picker's selection. setClanInfo must be called before any button is
 * tapped, because every onSelect and refresh read clanInfo.
 */
package fabrica.game.hud.clan;

import com.badlogic.gdx.graphics.Color;

import fabrica.Constants;
import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.utils.ColorUtils;

public class ClanSymbolEditor extends UIGroup {
	private ClanInfo clanInfo;
	private ClanSymbol editClanIcon;
	private SymbolPicker bgSymbolPicker;
	private ColorPicker bgColorPicker;
	private SymbolPicker fgSymbolPicker;
	private ColorPicker fgColorPicker;

	public ClanSymbolEditor() {
		height.set(360);

		// A 100x100 slot frame centered at the top holds the 75x75 preview.
		UIImage editClanBg = add(new UIImage(Assets.hud.slot));
		editClanBg.setSize(100, 100);
		editClanBg.x.center();
		editClanBg.y.top(0);
		editClanIcon = editClanBg.add(new ClanSymbol());
		editClanIcon.setSize(75, 75);
		editClanIcon.x.center();
		editClanIcon.y.center();

		bgSymbolPicker = new SymbolPicker(false, 50) {
			@Override
			public void onSelect(byte symbol) {
				clanInfo.setBackgroundSymbol(symbol);
				refresh();
			}
		};
		// In a 110-high panel, the 50-high symbol row at top 5 and the 50-high color row at bottom
		// 5 fill it exactly: 5 + 50 + 50 + 5 = 110.
		bgSymbolPicker.y.top(5);
		bgSymbolPicker.x.left(5);
		bgColorPicker = new ColorPicker(50) {
			@Override
			public void onSelect(int colorValue) {
				clanInfo.setBackgroundColor(colorValue);
				refresh();
			}
		};
		bgColorPicker.x.left(5);
		bgColorPicker.y.bottom(5);

		UIImage bgPanel = add(new UIImage(Assets.hud.slot));
		// The background panel starts 30 below the preview frame, and the foreground panel follows
		// 30 below it.
		bgPanel.y.top(editClanBg, 30);
		bgPanel.x.center();
		bgPanel.height.set(110);
		bgPanel.width.set(445);
		bgPanel.add(bgSymbolPicker);
		bgPanel.add(bgColorPicker);

		fgSymbolPicker = new SymbolPicker(true, 50) {
			@Override
			public void onSelect(byte symbol) {
				clanInfo.setForegroundSymbol(symbol);
				refresh();
			}
		};
		fgSymbolPicker.y.top(5);
		fgSymbolPicker.x.left(5);
		fgColorPicker = new ColorPicker(50) {
			@Override
			public void onSelect(int colorValue) {
				clanInfo.setForegroundColor(colorValue);
				refresh();
			}
		};
		fgColorPicker.x.left(5);
		fgColorPicker.y.bottom(5);

		UIImage fgPanel = add(new UIImage(Assets.hud.slot));
		fgPanel.y.top(bgPanel, 30);
		fgPanel.x.center();
		fgPanel.height.set(110);
		fgPanel.width.set(445);
		fgPanel.add(fgSymbolPicker);
		fgPanel.add(fgColorPicker);
	}

	public void setClanInfo(ClanInfo clanInfo) {
		this.clanInfo = clanInfo;
		refresh();
	}

	/**
	 * Pushes the clan's current values into the preview and all four pickers, so their selections
	 * follow clanInfo whether it changed through a pick or through setClanInfo.
	 */
	private void refresh() {
		editClanIcon.setIcon(clanInfo);
		bgSymbolPicker.selectedSymbol = clanInfo.getBackgroundSymbol();
		bgColorPicker.selectedColor = clanInfo.getBackgroundColor();
		fgSymbolPicker.selectedSymbol = clanInfo.getForegroundSymbol();
		fgColorPicker.selectedColor = clanInfo.getForegroundColor();
	}

	/**
	 * A square button filled with one clan color, drawn as a white image inset by 5 and tinted;
	 * tapping it asks its picker to select that color.
	 */
	class ColorPickerButton extends UIButton {
		private ColorPicker picker;
		public final int colorValue;
		public final Color itemColor;

		public ColorPickerButton(final ColorPicker picker, int colorValue) {
			super(Assets.hud.slotActionUp, Assets.hud.slotActionDown);
			this.picker = picker;
			this.colorValue = colorValue;
			itemColor = ColorUtils.colorFromInt(colorValue);

			UIImage bg = add(new UIImage(Assets.hud.white));
			bg.color(itemColor);
			bg.margin(5);

			listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer) {
					picker.select(ColorPickerButton.this.colorValue);
				}
			};
		}

		@Override
		protected void act(float dt) {
			super.act(dt);
			// Recomputed every frame, so any button whose value equals selectedColor shows as
			// checked, even when the value was set by refresh rather than by a tap.
			checked = picker.selectedColor == colorValue;
		}
	}

	abstract class ColorPicker extends UIStack {

		public int selectedColor;

		public ColorPicker(float size) {
			orientation = Orientation.Horizontal;
			height.set(size);
			// Creates one square button per entry of Constants.CLAN_COLORS, laid out horizontally.
			for (int i = 0; i < Constants.CLAN_COLORS.length; i++) {
				ColorPickerButton colorButton = add(new ColorPickerButton(this, Constants.CLAN_COLORS[i]));
				colorButton.setSize(size, size);
			}
		}

		public void select(int colorValue) {
			// selectedColor is stored before onSelect runs, so the refresh triggered by onSelect
			// copies back the same value.
			selectedColor = colorValue;
			onSelect(colorValue);
		}

		public abstract void onSelect(int colorValue);
	}

	class SymbolPickerButton extends UIButton {
		private SymbolPicker picker;
		public final int symbolValue;

		public SymbolPickerButton(final SymbolPicker picker, int symbolValue) {
			super(Assets.hud.slotActionUp, Assets.hud.slotActionDown);
			this.picker = picker;
			this.symbolValue = symbolValue;

			// The foreground flag decides which asset table the symbol id is looked up in.
			if (picker.foreground) {
				add(new UIImage(Assets.hud.findClanForegroundSymbol((byte) symbolValue)));
			} else {
				add(new UIImage(Assets.hud.findClanBackgroundSymbol((byte) symbolValue)));
			}

			listener = new UIListener() {
				@Override
				public void onTap(UIControl sender, float x, float y, int pointer) {
					picker.select(SymbolPickerButton.this.symbolValue);
				}
			};
		}

		@Override
		protected void act(float dt) {
			super.act(dt);
			// The byte selection widens to int for the comparison; ids 0 to 7 match directly.
			checked = picker.selectedSymbol == symbolValue;
		}
	}

	abstract class SymbolPicker extends UIStack {
		public byte selectedSymbol;
		public boolean foreground;

		public SymbolPicker(boolean isForeground, float size) {
			foreground = isForeground;
			orientation = Orientation.Horizontal;
			height.set(size);
			// A fixed set of eight symbol ids, 0 through 7, used by both the background and
			// foreground pickers.
			for (int i = 0; i < 8; i++) {
				SymbolPickerButton button = add(new SymbolPickerButton(this, i));
				button.setSize(size, size);
			}
		}

		public void select(int symbolValue) {
			// Stored as a byte, the type that the onSelect overrides pass to the ClanInfo symbol
			// setters.
			selectedSymbol = (byte) symbolValue;
			onSelect(selectedSymbol);
		}

		public abstract void onSelect(byte symbol);
	}
}
