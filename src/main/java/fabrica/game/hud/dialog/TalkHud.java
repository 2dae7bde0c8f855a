/*
 * Shows a conversation with a game entity: a speaker portrait and name on the left, scrolling text
 * and an OK button. open(LocalEntity) stores the entity, rebuilds the content with refresh and
 * then opens the dialog. refresh loads the translated "Talk." text for the speaker's dna and
 * splits it into lines. Each line goes through parseLine into word labels and inline icons, which
 * are packed into rows no wider than 600. Brace tokens such as {icon.Attack} or {dna.Name} become
 * 48x48 icons, and {player.Name} is replaced by the player's name. Closing sends a Talk act for
 * the stored entity to the session and forgets it.
 */
package fabrica.game.hud.dialog;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.C;
import fabrica.api.action.Act;
import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.assets.Assets;
import fabrica.g2d.UIButton;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIScrollView;
import fabrica.g2d.UIStack;
import fabrica.game.LocalEntity;
import fabrica.game.hud.control.EntityIcon;
import fabrica.i18n.Translate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TalkHud extends DialogHud {
    private LocalEntity entity;
    /**
     * Maps brace tokens to drawables. It is built on the first refresh; dna tokens start as null
     * and are resolved and cached the first time parseLine meets them.
     */
    private Map<String, Drawable> iconMap;

    /**
     * Dna of the current speaker, set on every refresh and used to pick the "Talk." translation
     * key.
     */
    public Dna talkinDna;

    private final EntityIcon speakerIcon;

    private UIImage speakerLabelBg;
    private UILabel speakerLabel;

    private final UIStack itemsGroup;
    private final UIScrollView scrollView;

    private UIButton okButton;

    public TalkHud () {
        super("", Assets.hud.dialogTalk);
        width.set(790);
        height.set(450);
        header.adjustToSmallHeader();

        // create speaker icon bg
        UIImage speakerBg = add(new UIImage(Assets.hud.buttonPlayerActionUp));
        speakerBg.setSize(175,175);
        speakerBg.x.left(-80);
        speakerBg.y.top(-10);

        speakerIcon = speakerBg.add(new EntityIcon());
        speakerIcon.height.set(0.9f, (byte) 1);
        speakerIcon.width.set(0.9f, (byte) 1);
        speakerIcon.x.center();
        speakerIcon.y.center();

        // add speaker name label
        speakerLabelBg = speakerBg.add(new UIImage(Assets.hud.slot));
        speakerLabel = speakerBg.add(new UILabel("", Assets.font.light));
        speakerLabel.wrap = true;
        speakerLabel.hAlignment = BitmapFont.HAlignment.CENTER;

        // items group contain various items to show
        itemsGroup = new UIStack();

        // add scroll view
        scrollView = new UIScrollView(itemsGroup);
        scrollView.margin(10);
        scrollView.marginTop = 0;
        // The bottom margin of 100 equals the footer height, so the scrolling text stops above the
        // OK button.
        scrollView.marginBottom = 100;
        scrollView.x.left(90);

        // create ok button
        okButton = new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown);
        okButton.setSize(180, 60);
        okButton.x.right(0);
        okButton.y.bottom(0);
        okButton.add(new UILabel(Translate.translate("Hud.Ok"), Assets.font.normal, true));
        okButton.listener = new UIListener() {
            @Override
            public void onTap (UIControl sender, float x, float y, int pointer) {
                close();
            }
        };

        // add footer group contain button
        UIGroup footer = new UIGroup();
        footer.height.set(100);
        footer.y.set(0, (byte) 0);
        footer.margin(20);
        footer.add(okButton);

        body.marginTop = 40;
        body.add(scrollView);
        body.add(footer);
    }

    /**
     * The order matters: the speaker and name are set first, the old rows are cleared, and the
     * rows are rebuilt from the translated text. Scrolling is reset last.
     */
    private void refresh (EntityState entity, final Dna dna) {
        // prepare icon map if it's null
        if (iconMap == null) {
            iconMap = new HashMap<>();

            // add attack icon
            iconMap.put("{icon.Attack}", Assets.icons.iconAttack);

            // add other dna
            for (Dna d: DnaMap.listAll()) {
                // Each dna token gets a null entry only so that parseLine treats it as a known
                // key; its icon is looked up later.
                iconMap.put("{dna." + d.name + "}", null);
            }
        }

        // update talkin dna
        talkinDna = dna;

        // update speaker icon
        speakerIcon.setIcon(entity);

        // update speaker label
        speakerLabel.setText(Translate.translate(dna));

        // update speaker label bg
        float speakerLabelHeight = speakerLabel.setToTextHeight(175);
        speakerLabelBg.height.set(speakerLabelHeight);
        speakerLabelBg.y.bottom(-speakerLabelHeight);
        speakerLabel.y.bottom(-speakerLabelHeight);

        // clear items group
        itemsGroup.clear();
        // 600 is the row width that the wrapping check below compares against.
        itemsGroup.width.set(600);
        float lineHeight = 40;

        // split talking text into lines
        String[] lines = Translate.translate("Talk." + talkinDna.name).split("\n");

        // build items from lines
        for (int i = 0; i < lines.length; i++) {
            ArrayList<UIControl> words = parseLine(lines[i]);
            if (words == null) {
                continue;
            }

            // create new line group first
            UIGroup lineGroup = itemsGroup.add(new UIGroup());
            // Every source line starts a fresh row 40 high with width 0; the width grows as items
            // are added and becomes the next item's x.
            lineGroup.setSize(0, lineHeight);

            // add word view to line
            for (UIControl item: words) {
                // Wrap example: with a row already 560 wide, a 60-wide word gives 620 > 600, so
                // the word starts a new row at x 0.
                if (lineGroup.width.value + item.width.value > itemsGroup.width.value) {
                    // need to move this item to next line
                    lineGroup = itemsGroup.add(new UIGroup());
                    lineGroup.setSize(0, lineHeight);
                    item.x.left(0);
                } else {
                    item.x.left(lineGroup.width.value);
                }

                // increase line group size
                lineGroup.width.value += item.width.value;

                // add item to line item
                lineGroup.add(item);
            }
        }

        // add empty group to make space for bounce scrolling space
        itemsGroup.add(new UIGroup()).setSize(0, lineHeight);

        // The scroll position is reset to 0 so each conversation starts at the same place.
        scrollView.scrollToVertically(0);
    }

    /**
     * Scans one line character by character. Text outside braces is cut after each whitespace
     * character, which stays at the end of its word. For example "Hit {icon.Attack} now" yields
     * the labels "Hit ", then the icon, then " " and "now".
     */
    private ArrayList<UIControl> parseLine (String line) {
        ArrayList<UIControl> words = new ArrayList<>();
        String s;

        // A player without a name gets the token removed rather than left as literal text.
        if (C.context.player.name == null) {
            s = line.replace("{player.Name}", "");
        } else {
            s = line.replace("{player.Name}", C.context.player.name);
        }

        int c = 0;
        char ch;
        StringBuilder normalText = new StringBuilder();
        StringBuilder key = new StringBuilder();
        boolean isKey = false;

        while (c < s.length()) {
            ch = s.charAt(c);

            if (ch == '{') {
                // start of key
                isKey = true;
                key.append(ch);

            } else if (ch == '}') {
                isKey = false;
                key.append(ch);
                String keyString = key.toString();

                // check key and get icon
                if (iconMap.containsKey(keyString)) {
                    Drawable drawable = iconMap.get(keyString);

                    // A cached null marks a dna token not yet resolved; the name between "{dna."
                    // and "}" is looked up in DnaMap and the icon found for it is stored back.
                    if (drawable == null) {
                        // trying to find icon at Assets
                        String dnaName = keyString.replace("{dna.", "").replace("}", "");

                        Dna dna = DnaMap.get(dnaName);
                        drawable = Assets.icons.findByDna(dna);
                        iconMap.put(keyString, drawable);
                    }

                    // add un-finished text into label item
                    if (normalText.length() > 0) {
                        UILabel uiLabel = new UILabel(normalText.toString(), Assets.font.normal);
                        uiLabel.setToTextWidth();
                        uiLabel.height.set(40);
                        words.add(uiLabel);

                        normalText = new StringBuilder();
                    }

                    // found the icon, create new ui drawable item for this icon
                    UIIcon icon = new UIIcon(drawable);
                    icon.setBounds(0, 0, 48, 48);
                    words.add(icon);

                } else {
                    // An unknown key is put back as plain text, braces included, and joins the
                    // word that follows it.
                    normalText.append(keyString);
                }

                key = new StringBuilder();

            } else {
                if (isKey) {
                    key.append(ch);

                } else {
                    normalText.append(ch);

                    // check if this char is whitespace then split to new word
                    if (Character.isWhitespace(ch)) {
                        UILabel uiLabel = new UILabel(normalText.toString(), Assets.font.normal);
                        uiLabel.setToTextWidth();
                        uiLabel.height.set(40);
                        words.add(uiLabel);

                        normalText = new StringBuilder();
                    }
                }
            }

            c++;
        }

        // check if there are remaining text, create as ui label item
        if (normalText.length() > 0) {
            UILabel uiLabel = new UILabel(normalText.toString(), Assets.font.normal);
            uiLabel.height.set(40);
            uiLabel.setToTextWidth();
            words.add(uiLabel);
        }

        return words;
    }

    public void open (LocalEntity entity) {
        this.entity = entity;

        // The entity is stored before refresh and the dialog opens only after its content is
        // built.
        refresh(entity.state, entity.dna);

        super.open();
    }

    @Override
    public void close () {
        super.close();

        // send action to the entity
        if (entity != null) {
            // Only a close that follows open(LocalEntity) sends the Talk act. The entity is
            // cleared afterwards, so a second close sends nothing.
            C.session.send((byte) 15, new Act(entity.id.longValue(), 0L, Act.Talk));
        }

        entity = null;
    }

    public UIButton getOkButton () {
        return okButton;
    }
}
