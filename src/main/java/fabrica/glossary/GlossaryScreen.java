/*
 * Glossary screen in three columns: a category list, a grid of dnas and a details view, plus a
 * logo and a back button. The dna list loads from dnas.dat on a background thread. render polls
 * for it each frame, fills the category list once, and rebuilds the grid whenever a category tap
 * sets updateItems. A dna tap refreshes the details view at once, and the back button or back key
 * returns to the previous screen.
 */
package fabrica.glossary;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaList;
import fabrica.assets.Assets;
import fabrica.g2d.Position;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGridView;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.g2d.UIStage;
import fabrica.i18n.Translate;
import fabrica.utils.BaseScreen;
import fabrica.utils.dao.Dao;
import fabrica.utils.dao.FileDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GlossaryScreen extends BaseScreen {
	/**
	 * Stays null until the loader thread finishes; render checks it every frame.
	 */
	private DnaList dnaList;
	/**
	 * Set once the category list has been built, so it is built only once.
	 */
	private boolean loaded;
	DnaCategory selectedCategory;
	public Dna selectedDna;
	/**
	 * Set by a category tap and cleared by render once the grid has been rebuilt.
	 */
	private boolean updateItems;

	protected UIListener categoryClickListener = new UIListener() {
		@Override
		public void onTap(UIControl sender, float x, float y, int pointer) {
			selectedCategory = ((DnaCategoryViewItem) sender).item;
			updateItems = true;
		}
	};
	protected UIListener dnaClickListener = new UIListener() {
		@Override
		public void onTap(UIControl sender, float x, float y, int pointer) {
			selectedDna = ((DnaViewItem) sender).item;
			dnaDetailsView.refresh(selectedDna);
		}
	};
	private final Screen previousScreen;
	private final UIListView<DnaCategory> categoryView;
	private UIGridView<Dna> dnasView;
	private DnaDetailsView dnaDetailsView;

	public GlossaryScreen(Screen previousScreen) {
		this.previousScreen = previousScreen;

		// The width is divided by 3 in integers before scaling. For example, 1280 pixels gives 426
		// times invScale.
		float columnWidth = (Gdx.graphics.getWidth() / 3) * C.resolution.invScale;

		UIImage logo = stage.add(new UIImage(Assets.hud.gameLogo));
		logo.setSize(300, 100);
		logo.y.set(5, Position.BOTTOM);
		logo.x.center();

		UIButton closeButton = new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown);
		closeButton.setSize(280, 80);
		closeButton.y.set(10, Position.BOTTOM);
		closeButton.add(new UILabel(Translate.translate("Hud.Back"), Assets.font.normal, true));
		closeButton.x.set(10, Position.LEFT);
		closeButton.listener = new UIListener() {
			@Override
			public void onTap(UIControl sender, float x, float y, int pointer) {
				close();
			}
		};
		stage.add(closeButton);

		UIGroup body = new UIGroup();
		body.margin(10, 10, 10, 110);
		stage.add(body);

		categoryView = new UIListView<DnaCategory>() {
			@Override
			protected UICollectionViewItem<DnaCategory> createViewItem(DnaCategory item) {
				return new DnaCategoryViewItem(GlossaryScreen.this, categoryClickListener);
			}
		};
		categoryView.width.set(columnWidth - 10);
		UIScrollView categoryScroller = new UIScrollView(categoryView);
		categoryScroller.margin(5);
		UIGroup categoryPanel = new UIGroup();
		categoryPanel.add(new UIImage(Assets.hud.panel));
		categoryPanel.add(categoryScroller);
		categoryPanel.width.set(columnWidth);
		body.add(categoryPanel);

		dnasView = new UIGridView<Dna>() {
			@Override
			protected UICollectionViewItem<Dna> createViewItem(Dna item) {
				return new DnaViewItem(GlossaryScreen.this, dnaClickListener);
			}
		};
		dnasView.width.set(columnWidth - 10);
		UIScrollView dnasScroller = new UIScrollView(dnasView);
		dnasScroller.margin(5);
		UIGroup dnasPanel = new UIGroup();
		dnasPanel.add(new UIImage(Assets.hud.panel));
		dnasPanel.add(dnasScroller);
		// The middle panel is 20 narrower than a column and centred between the other two.
		dnasPanel.width.set(columnWidth - 20);
		dnasPanel.x.center();
		body.add(dnasPanel);

		dnaDetailsView = new DnaDetailsView();
		dnaDetailsView.width.set(columnWidth - 10);
		dnaDetailsView.x.set(0, Position.RIGHT);
		body.add(dnaDetailsView);

		// load the dna list in the background; render() picks it up once set
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				DnaList list = new DnaList();
				try {
					Dao<DnaList> dao = new FileDao<DnaList>(C.internal("dnas.dat"));
					dao.load(list);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The field is assigned only after loading ends, so render never sees a list that
				// is still being filled.
				dnaList = list;
			}
		});
		t.start();

		((UIStage) stage).listener = new UIListener() {
			@Override
			public boolean onKeyPressed(UIControl sender, int keycode) {
				boolean handled;
				// show enables catching the back key, so it arrives here and closes the screen
				// instead of leaving the app.
				if (keycode == Keys.BACK) {
					close();
					handled = true;
				} else {
					handled = super.onKeyPressed(sender, keycode);
				}
				return handled;
			}
		};
	}

	@Override
	public void render(float delta) {
		GL20 gl = Gdx.gl20;
		// Clear first, then draw the full-screen background, then the 3D preview, then the stage.
		// That order lets the UI draw over the preview.
		gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gl.glClearColor(0, 0, 0, 1);
		gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		stage.spriteBatch.begin();
		Assets.hud.panelTextFocus.draw(stage.spriteBatch, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		stage.spriteBatch.end();

		dnaDetailsView.render(delta);
		stage.render(delta);
		if (dnaList != null) {
			if (!loaded) {
				loaded = true;
				ArrayList<DnaCategory> items = new ArrayList<DnaCategory>();
				// One row per listed category, in the order of its first dna.
				ArrayList<String> categories = new ArrayList<String>();
				for (Dna dna : dnaList.dnas) {
					if (dna != null && !"Hidden".equals(dna.category) && !categories.contains(dna.category)) {
						categories.add(dna.category);
						DnaCategory item = new DnaCategory();
						item.category = dna.category;
						item.name = Translate.translate("Category." + dna.category);
						items.add(item);
					}
				}
				categoryView.setItems(items);
			}
			// A category can only be tapped after the list is built, and the flag stays set until
			// this block runs.
			if (loaded && updateItems && selectedCategory != null) {
				updateItems = false;
				ArrayList<Dna> dnas = new ArrayList<Dna>();
				for (Dna dna : dnaList.dnas) {
					if (dna != null && !"Hidden".equals(dna.category) && dna.category.equals(selectedCategory.category)) {
						dnas.add(dna);
						// Each listed dna is translated here, before the sort below reads
						// translatedName.
						Translate.translate(dna);
					}
				}
				Collections.sort(dnas, new Comparator<Dna>() {
					@Override
					public int compare(Dna a, Dna b) {
						return a.category.compareTo(b.category);
					}
				});
				// Every dna here shares the selected category, so this sort puts the grid in order
				// of translated name.
				Collections.sort(dnas, new Comparator<Dna>() {
					@Override
					public int compare(Dna a, Dna b) {
						return a.category.equals(b.category) ? a.translatedName.compareTo(b.translatedName) : 0;
					}
				});
				dnasView.setItems(dnas);

				// A category row exists only if some non-hidden dna carries it, so this list
				// always has at least one entry to preselect.
				selectedDna = dnas.get(0);
				dnaDetailsView.refresh(selectedDna);
			}
		}
	}

	@Override
	public void show() {
		// Music stops when the glossary opens, and the back key is captured for the stage
		// listener.
		C.audio.stopMusic(false);
		Gdx.input.setCatchBackKey(true);
		super.show();
	}

	@Override
	public void hide() {
		super.hide();
	}

	public void close() {
		C.navigate(previousScreen);
	}

	@Override
	public void resume() {
		// The details view builds a new renderer when the screen resumes.
		dnaDetailsView.reload();
	}
}
