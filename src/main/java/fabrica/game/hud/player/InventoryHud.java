/*
 * Builds a dialog holding the backpack panel and the equip panel. It is 770 wide when expanded and
 * 460 wide when collapsed, and the equip panel is hidden while collapsed. Opening requires the
 * player's backpack, whose dna provides the header icon and title. When content changes to a
 * different backpack dna, the dialog slides down, hides and reopens on a later frame.
 * onSidebarChanged repositions a collapsed dialog after a short delay, posting the move back to
 * the render thread.
 */
package fabrica.game.hud.player;

import com.badlogic.gdx.Gdx;

import fabrica.C;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;
import fabrica.utils.Log;

public class InventoryHud extends DialogHud {
    private BackpackHud backpackHud;
    private EquipHud equipHud;
    private boolean collapsed;
    /**
     * Dna id of the last backpack seen, starting at 0. A content change with any other backpack id
     * triggers the slide-out and reopen.
     */
    private short backpackDnaId;

    private static final int EXPANDED_WIDTH = 770;
    private static final int COLLAPSED_WIDTH = 460;

    public InventoryHud() {
        super("", Assets.hud.dialogDefault);

        height.set(620);
        width.set(EXPANDED_WIDTH); // allow space for equip panel
        x.center();

        backpackHud = body.add(new BackpackHud());
        backpackHud.margin(15);
        backpackHud.width.set(COLLAPSED_WIDTH);

        equipHud = body.add(new EquipHud());
        equipHud.margin(15);
        equipHud.x.right(30);
    }

    @Override
    public void open() {
        // Without a backpack the dialog stays closed, because updateHeader would dereference the
        // missing backpack.
        if (C.context.player.backpack == null) {
            Log.e("Player has no backpack!");
        } else {
            updateHeader();
            super.open();
        }
    }

    private void updateHeader() {
        Dna dna = DnaMap.get(C.context.player.backpack.dnaId);
        header.setIcon(dna);
        String originalName = Translate.translate(dna);
        String expandedName = Translate.translateFormat("Hud.Inventory.Expanded", originalName);
        header.setTitle(collapsed ? originalName : expandedName);
    }

    /**
     * Width and centering apply at once. The equip panel reappears and the title switches to its
     * expanded form only after the 0.1 animation ends.
     */
    public void expand() {
        if (collapsed) {
            collapsed = false;
            width.set(EXPANDED_WIDTH);
            backpackHud.getContainerHud().onSelectedActionsChanged();
            x.center();
            animate(0.1f, new Runnable() {
                @Override
                public void run() {
                    equipHud.visible = true;
                    updateHeader();
                }
            });
        }
    }

    /**
     * Unlike expand, the equip panel is hidden immediately rather than after the animation.
     */
    public void collapse() {
        if (!collapsed) {
            collapsed = true;
            backpackHud.getContainerHud().onSelectedActionsChanged();
            width.set(COLLAPSED_WIDTH);
            equipHud.visible = false;
            // place the collapsed dialog left of the screen center
            float viewportWidth = C.gameHud.getActualWidth() * resolution.invScale;
            // Puts the dialog's right edge at the screen center. For example, with a viewport of
            // 1280, the left edge is 640 minus 460, which is 180.
            x.left(viewportWidth / 2 - COLLAPSED_WIDTH);
            animate(0.1f, new Runnable() {
                @Override
                public void run() {
                    updateHeader();
                }
            });
        }
    }

    public BackpackHud getBackpackHud() {
        return backpackHud;
    }

    public EquipHud getEquipHud() {
        return equipHud;
    }

    public void onPlayerContentChanged() {
        backpackHud.onPlayerContentChanged();
        equipHud.onPlayerContentChanged();
        if (C.context.player.backpack != null && backpackDnaId != C.context.player.backpack.dnaId) {
            backpackDnaId = C.context.player.backpack.dnaId;
            // Offsets the dialog by its full height at the bottom edge before animating, then
            // hides it when the animation ends.
            y.bottom(-height.value);
            animate(0.1f, new Runnable() {
                @Override
                public void run() {
                    visible = false;
                    // open runs in a later posted runnable on the render thread. It rebuilds the
                    // header from the new backpack.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            open();
                        }
                    });
                }
            });
        }
    }

    public void onSidebarChanged() {
        if (collapsed) {
            // Starts a new thread for each call. It waits 100 ms, ignoring interruption, then
            // posts the move so the position is only changed on the render thread.
            new Thread() {
                @Override
                public void run() {
                    try { Thread.sleep(100); } catch (InterruptedException e) {}
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            float viewportWidth = C.gameHud.getActualWidth() * UIControl.resolution.invScale;
                            x.left(viewportWidth / 2 - COLLAPSED_WIDTH);
                            animate(0.1f);
                        }
                    });
                }
            }.start();
        }
    }
}
