/*
 * Shows a dialog about one selected LocalEntity: an optional name editor, a translated
 * description, health and energy bars with "current / max" labels, and an item stats panel.
 * onEntityChanged installs the entity, decides whether the name is editable and fills in the
 * details once. act then polls each frame and redraws a bar only when its value or its maximum has
 * changed. Name edits leave through sendNameChange, either on Enter or when the dialog closes
 * after a key press, and reach the server as an EntityLabel message.
 */
package fabrica.game.hud.target;

import fabrica.C;
import fabrica.api.action.EntityLabel;
import fabrica.api.dna.Dna;
import fabrica.api.type.ActionType;
import fabrica.assets.Assets;
import fabrica.g2d.Direction;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIProgressBar;
import fabrica.g2d.UIStack;
import fabrica.g2d.UITextField;
import fabrica.g2d.UITextFieldButton;
import fabrica.game.LocalEntity;
import fabrica.game.hud.control.ItemStatsPanel;
import fabrica.game.hud.dialog.DialogHud;
import fabrica.i18n.Translate;

public class ViewEntityHud extends DialogHud {

    /**
     * Entity being shown; it is null until onEntityChanged supplies one, and act does nothing
     * while it is null.
     */
    private LocalEntity entity;
    /**
     * Values last written to the bar labels; act compares against them so labels are rebuilt only
     * on change. All start at 0, so the first frame with non-zero values fills the labels.
     */
    private float lastEnergy;
    private float lastHealth;
    private short lastMaxEnergy;
    private short lastMaxHealth;
    /**
     * Set by any key press in the editor and cleared by sendNameChange; close uses it to send an
     * edit that was never confirmed with Enter.
     */
    protected boolean nameEdited;

    private UITextField nameEditor;
    /**
     * Name as last sent, or as it stood when the dialog opened; sendNameChange sends only text
     * that differs from it.
     */
    private String currentName;
    private UIStack detailsPanel;
    private UILabel descLabel;
    private UIProgressBar healthBar;
    private UILabel healthLabel;
    private UIProgressBar energyBar;
    private UILabel energyLabel;
    private ItemStatsPanel statsPanel;

    public ViewEntityHud() {
        super(Translate.translate("Hud.Viewing"));
        height.set(280);
        width.set(450);

        nameEditor = new UITextField(Assets.font.normal, Assets.hud.panelText, Assets.hud.panelTextFocus);
        nameEditor.scale = resolution.invScale;
        nameEditor.margin(65, 4, 65, 2);
        nameEditor.height.set(62);
        nameEditor.y.top(0);
        nameEditor.add(new UITextFieldButton(nameEditor,
                Assets.hud.iconClearTextfield,
                Assets.hud.iconClearTextfield, 40));
        // Typing only marks the name as edited, while Enter sends it at once and consumes the key.
        nameEditor.listener = new UIListener() {
            @Override
            public boolean onKeyPressed(UIControl sender, int keycode) {
                nameEdited = true;
                return super.onKeyPressed(sender, keycode);
            }

            @Override
            public boolean onKeyEnter(UIControl sender) {
                sendNameChange();
                return true;
            }
        };
        add(nameEditor);

        // Baseline, so that an untouched editor does not count as a change.
        currentName = nameEditor.getText();

        detailsPanel = body.add(new UIStack());
        detailsPanel.margin(30);
        detailsPanel.y.top(0);

        descLabel = new UILabel("", Assets.font.light);
        descLabel.wrap = true;
        descLabel.height.set(30);
        detailsPanel.add(descLabel);

        //health part
        healthBar = new UIProgressBar(Assets.hud.progressBarDefaultBack, Assets.hud.progressBarDefaultFront);
        healthBar.direction = Direction.LeftToRight;
        healthBar.foregroundColor.set(1, 0, 0, 1);
        healthBar.backgroundColor.set(0.75f, 0, 0, 1);
        healthBar.padding = 1;
        healthBar.height.set(40);
        detailsPanel.add(healthBar);


        UIImage healthIcon = new UIImage(Assets.hud.iconHealth, 40, false);
        healthBar.add(healthIcon);

        healthLabel = new UILabel("", Assets.font.normal, true);
        healthLabel.marginLeft = 25;
        healthLabel.marginRight = 10;
        healthLabel.opacity = 0.9f;
        healthBar.add(healthLabel);

        //health end

        //energy part
        energyBar = new UIProgressBar(Assets.hud.progressBarDefaultBack, Assets.hud.progressBarDefaultFront);
        energyBar.direction = Direction.LeftToRight;
        energyBar.padding = 1;
        energyBar.foregroundColor.set(0.25f, 0.5f, 1, 1);
        energyBar.backgroundColor.set(0.2f, 0.4f, 0.75f, 1);
        energyBar.height.set(40);
        energyBar.x.right(0);
        detailsPanel.add(energyBar);

        UIImage energyIcon = new UIImage(Assets.hud.iconEnergy, 40, false);
        energyBar.add(energyIcon);

        energyLabel = new UILabel("", Assets.font.normal, true);
        energyLabel.marginLeft = 25;
        energyLabel.marginRight = 10;
        energyLabel.opacity = 0.9f;
        energyBar.add(energyLabel);

        //energy end

        statsPanel = detailsPanel.add(new ItemStatsPanel());
    }

    /**
     * Sends the editor text as the entity's new label. Example: with currentName "Cart", editor
     * text "Cart 2" and a labelable entity, it sends an EntityLabel with that target id and text,
     * and currentName becomes "Cart 2". Pressing Enter again then sends nothing, because the text
     * now matches.
     */
    protected void sendNameChange() {
        boolean nameChanged = false;
        // Cleared first so a later close does not resend, even when nothing is sent here.
        nameEdited = false;
        String newName = nameEditor.getText();
        if (newName != null && !newName.equals(currentName)) {
            nameChanged = true;
        }
        if (entity != null && nameChanged) {
            // The baseline moves forward even if the entity's actions lack Label, in which case no
            // message goes out.
            currentName = newName;
            if (ActionType.match(entity.dna.actions, ActionType.Label)) {
                EntityLabel label = new EntityLabel();
                label.targetId = entity.id;
                label.label = nameEditor.getText();

                // Sent on the current session with message tag 18.
                C.session.send((byte) 18, label);
            }
        }
    }

    public void onEntityChanged(LocalEntity entity) {
        this.entity = entity;
        if (entity != null) {
            header.setIcon(entity);

            // if we're the owner, let's show the rename text box
            if (C.context.player.canModify(entity) && ActionType.match(entity.dna.actions, ActionType.Label)) {
                // Editing is offered only when the player may modify the entity and its DNA allows
                // the Label action. The translated DNA name becomes the placeholder, and an
                // unnamed entity gets empty text.
                nameEditor.setPlaceholder(Translate.translate(entity.dna));
                if (entity.name != null)
                    nameEditor.setText(entity.name);
                else
                    nameEditor.setText("");

                nameEditor.visible = true;
                // Title cleared so the name is not shown twice above the editor.
                header.setTitle("");
            } else {
                header.setTitle(entity.getDisplayName());
                nameEditor.visible = false;
            }

            setBackground(entity);
            updateDetails();
        } else if (visible) {
            close();
        }
    }

    @Override
    public void open() {
        // Takes the text set by onEntityChanged as the baseline, so only later edits count as
        // changes.
        currentName = nameEditor.getText();
        super.open();
    }

    @Override
    public void close() {
        // An edit that was typed but not confirmed with Enter is sent before closing.
        if (nameEdited) {
            sendNameChange();
        }
        super.close();
    }

    /**
     * Fills in the details for the current entity and expects entity to be non-null, as
     * onEntityChanged ensures. Bars are set straight to the ratio here, while act later updates
     * them through setPosition.
     */
    private void updateDetails() {
        Dna dna = entity.dna;

        // The description appears only when a translation exists for the key
        // dna.<name>.Description.
        if (Translate.contains("dna." + dna.name + ".Description")) {
            descLabel.visible = true;
            descLabel.setText(Translate.translate("dna." + dna.name + ".Description"));
        } else {
            descLabel.visible = false;
        }

        // Float division of current by maximum: health 45 with maxHealth 60 gives 0.75.
        healthBar.position = entity.state.health / entity.maxHealth;
        energyBar.position = entity.state.energy / entity.maxEnergy;
        statsPanel.setValues(entity.state, false);

        // Relayout after the description's visibility and text may have changed.
        detailsPanel.layout();
    }

    @Override
    protected void act(float dt) {
        if (entity != null) {
            // Health is refreshed when either the value or the maximum has moved since the last
            // frame.
            if (lastHealth != entity.state.health || lastMaxHealth != entity.maxHealth) {
                lastHealth = entity.state.health;
                lastMaxHealth = entity.maxHealth;

                // The casts truncate, so 44.9 of 60 shows as "44 / 60" while the bar uses the
                // exact ratio.
                healthLabel.setText((int) lastHealth + " / " + (int)entity.maxHealth);
                healthBar.setPosition(entity.state.health / entity.maxHealth, 0.75f);
            }

            if (lastEnergy != entity.state.energy || lastMaxEnergy != entity.maxEnergy) {
                lastEnergy = entity.state.energy;
                lastMaxEnergy = entity.maxEnergy;

                energyLabel.setText((int) lastEnergy + " / "+ (int)entity.maxEnergy);
                energyBar.setPosition(entity.state.energy / entity.maxEnergy, 0.75f);
            }
        }
    }
}
