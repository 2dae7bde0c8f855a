/*
 * A grid button that shows the icon of one dna and passes taps to the listener it was given. It is
 * sized 100 by 100 when bound, and each frame it shows as checked while the glossary screen's
 * selected dna is its item.
 */
package fabrica.glossary;

import fabrica.api.dna.Dna;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionView;
import fabrica.g2d.UICollectionViewItemButton;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIListener;

public class DnaViewItem extends UICollectionViewItemButton<Dna> {
	private final GlossaryScreen glossaryScreen;
	final UIIcon icon;

	public DnaViewItem(GlossaryScreen glossaryScreen, UIListener clickListener) {
		super(Assets.hud.buttonOptionsUp, Assets.hud.buttonOptionsDown);
		this.listener = clickListener;
		this.glossaryScreen = glossaryScreen;
		icon = new UIIcon();
		add(icon);
	}

	@Override
	public void init(UICollectionView<Dna> owner, Dna item) {
		super.init(owner, item);
		icon.drawable = Assets.icons.findByDna(item);
		setSize(100, 100);
	}

	@Override
	protected void act(float dt) {
		super.act(dt);
		// Reference comparison, so only the exact dna object set by a tap or by the screen's
		// default pick is checked.
		checked = glossaryScreen.selectedDna == item;
	}
}
