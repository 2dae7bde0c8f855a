/*
 * A list button that shows one dna category's translated name and passes taps to the listener it
 * was given. Each frame it marks itself checked when the glossary screen's selected category is
 * its item.
 */
package fabrica.glossary;

import fabrica.assets.Assets;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;

public class DnaCategoryViewItem extends UICollectionViewItemButton<DnaCategory> {
	private final GlossaryScreen glossaryScreen;
	final UILabel label;

	public DnaCategoryViewItem(GlossaryScreen glossaryScreen, UIListener clickListener) {
		super(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown);
		this.listener = clickListener;
		this.glossaryScreen = glossaryScreen;
		label = new UILabel("", Assets.font.normal, true);
		add(label);
		// Each category row is a fixed 50 units tall.
		height.set(50);
	}

	@Override
	public void init(UICollectionView<DnaCategory> owner, DnaCategory item) {
		super.init(owner, item);
		label.setText(item.name);
	}

	@Override
	protected void act(float dt) {
		super.act(dt);
		// This compares by reference, so it matches only the exact category object that was
		// tapped.
		checked = glossaryScreen.selectedCategory == item;
	}
}
