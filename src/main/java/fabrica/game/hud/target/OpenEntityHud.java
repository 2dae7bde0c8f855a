/*
 * Shows a dialog for viewing a selected entity's container and, where allowed, renaming it.
 * onEntityChanged decides whether the name field is editable, then fills the header and container;
 * a null entity closes the dialog. Keypresses set nameEdited. The new name is sent on Enter, or
 * when the dialog closes, through sendNameChange, which compares the text against currentName.
 * Items dragged onto the container are sent to this entity as a Transfer. collapse and expand move
 * the dialog off and back to center, and onSidebarChanged reapplies the collapsed offset.
 */
package fabrica.game.hud.target;

import com.badlogic.gdx.Gdx;
import fabrica.C;
import fabrica.analytics.client.AnalyticsManager;
import fabrica.api.action.EntityLabel;
import fabrica.api.action.Transfer;
import fabrica.api.message.ItemState;
import fabrica.api.type.ActionType;
import fabrica.api.type.ContainerType;
import fabrica.assets.Assets;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UITextField;
import fabrica.g2d.UITextFieldButton;
import fabrica.game.LocalEntity;
import fabrica.game.action.ItemAction;
import fabrica.game.action.TransferToBackpackItemAction;
import fabrica.game.hud.Dragging;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.game.hud.inventory.ContainerHud;
import fabrica.game.hud.inventory.ItemActionButton;
import fabrica.i18n.Translate;

import java.util.ArrayList;

public class OpenEntityHud extends DialogHud
{
    private boolean collapsed;
    private UIGroup transferTargetUI;
    private LocalEntity entity;

    private UITextField nameEditor;
    private ContainerHud containerHud;

    private String currentName;
    protected boolean nameEdited;

    public OpenEntityHud()
    {
        super(Translate.translate("Hud.Viewing"));

        // The group is 100x100 and centered in the dialog, and it is exposed through
        // getTransferTargetUI. This class never adds content to it.
        transferTargetUI = add(new UIGroup());
        transferTargetUI.setSize(100, 100);
        transferTargetUI.x.center();
        transferTargetUI.y.center();

        height.set(620);
        width.set(460);
        x.center();

        // Entity name
        {
            nameEditor = new UITextField(Assets.font.normal, Assets.hud.panelText, Assets.hud.panelTextFocus);
            nameEditor.scale = resolution.invScale;
            nameEditor.margin(65, 4, 65, 2);
            nameEditor.height.set(62);
            nameEditor.y.top(0);
            nameEditor.add(new UITextFieldButton(nameEditor, Assets.hud.iconClearTextfield, Assets.hud.iconClearTextfield, 40));

            nameEditor.listener = new UIListener()
            {
                @Override
                public boolean onKeyPressed(UIControl sender, int keycode) {
                    // Every key sets the flag, even one that leaves the text unchanged. close()
                    // relies on the flag to decide whether to send.
                    nameEdited = true;
                    return super.onKeyPressed(sender, keycode);
                }

                @Override
                public boolean onKeyEnter(UIControl sender) {
                    // Enter sends at once. sendNameChange clears nameEdited, so a later close()
                    // does not send again.
                    sendNameChange();
                    return true;
                }
            };
            add(nameEditor);

            // currentName is the baseline that edits are compared against. It is refreshed after
            // each accepted change and in expand().
            currentName = nameEditor.getText();
        }

        // Container
        {
            UIGroup container = body.add(new UIGroup());
            container.margin(15);

            ItemActionButton itemActionButton = new ItemActionButton();
            itemActionButton.height.set(75);
            itemActionButton.y.bottom(0);
            container.add(itemActionButton);

            UIImage noActionPanel = new UIImage();
            noActionPanel.height.set(75);
            noActionPanel.y.bottom(0);
            noActionPanel.add(new UILabel(Translate.translate("Hud.Action.None"), Assets.font.light, true));
            container.add(noActionPanel);

            ArrayList<ItemAction> actions = new ArrayList<ItemAction>();
            actions.add(new TransferToBackpackItemAction());

            containerHud = container.add(new ContainerHud(actions));
            // The 85-pixel bottom margin leaves the 75-high action row free, plus a 10-pixel gap.
            containerHud.marginBottom = 85;
            containerHud.setNoActionPanel(noActionPanel);
            containerHud.setItemActionButton(itemActionButton);
            containerHud.allowDrop = true;
            containerHud.listener = new UIListener() {
                @Override
                public void onDrop(UIControl draggable, float x, float y, int pointer) {
                    // Drops that are not a Dragging carrying an ItemState are ignored.
                    if (draggable instanceof Dragging) {
                        Dragging dragging = (Dragging)draggable;
                        Object content = dragging.content;
                        if (content instanceof ItemState) {
                            ItemState droppingItem = (ItemState)content;

                            // Only drag event 14 produces a transfer; any other event is dropped
                            // silently.
                            if (dragging.event == 14) {
                                Transfer transfer = new Transfer();
                                transfer.action = Transfer.SendToStash;
                                transfer.amount = dragging.amount;
                                transfer.itemId = droppingItem.firstEntityId;
                                transfer.fromId = droppingItem.ownerId;
                                transfer.toId = entity.id;
                                // Both the destination and the destination item are set to this
                                // entity's id.
                                transfer.toItemId = entity.id;

                                C.session.send((byte) 14, transfer);
                                // After sending, the selected amount is reset, the game HUD gets
                                // onDrop(false) and the transfer timestamp is updated.
                                containerHud.resetSelectedAmount();
                                C.gameHud.onDrop(false);
                                C.context.setTransferLastModified();
                            }
                        }
                    }
                }
            };
        }
    }

    protected void sendNameChange() {
        nameEdited = false;
        String newName = nameEditor.getText();
        // Null text counts as no change, as does text equal to the baseline.
        boolean changed = newName != null && !newName.equals(currentName);

        // When the editor is hidden, nothing is sent. currentName advances even if the dna check
        // below rejects the label.
        if (entity != null && nameEditor.visible && changed) {
            currentName = newName;
            if (ActionType.match(entity.dna.actions, ActionType.Label)) {
                EntityLabel setLabel = new EntityLabel();
                setLabel.targetId = entity.id;
                setLabel.label = nameEditor.getText();
                C.session.send((byte) 18, setLabel);
                // An analytics event is logged only after the label is sent, with the dna name and
                // the world time of day.
                AnalyticsManager.event("A.SendNameChange", 200, "dna", entity.dna.name, "worldTime", C.context.environment.getWorldTimeOfTheDay());
            }
        }
    }

    public void onEntityChanged(LocalEntity entity)
    {
        this.entity = entity;

        if (entity != null) {
            header.setIcon(entity);

            // The name is editable only if the player can modify the entity and its dna allows
            // Label. Otherwise the header shows the display name and the field is hidden.
            if (C.context.player.canModify(entity) && ActionType.match(entity.dna.actions, ActionType.Label)) {
                nameEditor.setPlaceholder(Translate.translate(entity.dna));

                if (entity.name != null) {
                    nameEditor.setText(entity.name);
                } else {
                    // Clearing the field keeps a previous entity's name from staying in it.
                    nameEditor.setText("");
                }

                nameEditor.visible = true;
                header.setTitle("");
            } else {
                header.setTitle(entity.getDisplayName());
                nameEditor.visible = false;
            }

            // Body
            setBackground(entity);

            containerHud.visible = true;
            // The selection is cleared before loading, so a choice made in the previous entity
            // does not carry over.
            containerHud.clearSelection();
            containerHud.onEntityChanged(entity);
            invalidate();
        } else if (visible) {
            close();
        }
    }

    public void onEntityContentChanged() {
        containerHud.updateItems();

        // Dispenser containers select their first item again after every content update.
        if (entity.dna.container == ContainerType.Dispenser) {
            containerHud.selectFirstItem();
        }
    }

    @Override
    public void close() {
        // Pending edits are sent before super.close(), while entity is still set.
        if (nameEdited) {
            sendNameChange();
        }

        super.close();
    }

    public void collapse() {
        if (!collapsed)
        {
            collapsed = true;
            // This is half the HUD width in unscaled units, minus the dialog width. For example,
            // width 1280 with invScale 1 gives center 640, and 640 - 460 = 180 is passed to
            // x.right.
            float center = C.gameHud.getActualWidth() * UIControl.resolution.invScale / 2;
            float offset = center - width.value;

            x.right(offset);
            animate(0.1F);
            // The container is reloaded for the same entity after the move.
            containerHud.onEntityChanged(this.entity);
        }
    }

    public void expand() {
        // The current text becomes the baseline even when the dialog is not collapsed. After this,
        // sendNameChange only sends text that differs from it.
        currentName = nameEditor.getText();

        if (collapsed)
        {
            collapsed = false;
            x.center();
            animate(0.1F);
        }
    }

    public void onSidebarChanged() {
        if (collapsed) {
            // A background thread waits 100 ms, then posts the layout to the libGDX render thread,
            // so the width is read after that delay. If the sleep is interrupted, the layout is
            // still posted.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException ex) {
                    }

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            float center = C.gameHud.getActualWidth() * UIControl.resolution.invScale / 2;
                            float offset = center - width.value;
                            x.right(offset);
                            animate(0.1F);
                        }
                    });
                }
            }.start();
        }
    }

    public LocalEntity getEntity() {
        return entity;
    }

    public UIControl getTransferTargetUI() {
        return transferTargetUI;
    }
}
