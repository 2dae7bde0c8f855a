/*
 * Lets the player create a new clan or edit an existing one, using two views that are swapped by
 * toggling their visibility: the main editor and a symbol editor. Both views work on the single
 * clanInfo field. The save button fills that field from the text fields, then chooses create or
 * update depending on whether it has a clan key. Creating sends a message over the game session,
 * then waits in the async call's execute step for the reply that C.clans stores, and finally loads
 * the full clan. Updating calls the social clan API directly and then sends a change message.
 * Successful results are written to C.clans and force the clan dialog to rebuild.
 */
package fabrica.game.hud.clan;

import com.badlogic.gdx.math.MathUtils;

import fabrica.Api;
import fabrica.C;
import fabrica.Constants;
import fabrica.api.message.ClanChange;
import fabrica.api.message.ClanCreate;
import fabrica.api.message.ClanCreateResponse;
import fabrica.api.response.APIError;
import fabrica.api.response.APIResponse;
import fabrica.assets.Assets;
import fabrica.credit.constants.CreditEnums;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICheckBox;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIListener;
import fabrica.game.hud.control.PriceLabel;
import fabrica.game.hud.control.TextField;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.api.response.body.ClanWithMemberInfo;
import fabrica.social.constants.SocialAPIErrorCode;
import fabrica.utils.AsyncApiCall;
import fabrica.utils.StringUtils;

public class ClanEditorHud extends UIGroup {

    /**
     * Shared model for both views; resetFields and setClanInfo replace it, and the save button
     * mutates it in place before it is sent.
     */
    private ClanInfo clanInfo;
    private UIGroup clanEditorGroup;
    private UIButton clanSymbolButton;
    private ClanSymbol clanSymbol;
    private TextField clanTagField;
    private TextField clanDescriptionField;
    private PriceLabel priceLabel;
    private UIButton saveButton;
    private UILabel saveButtonLabel;

    private UICheckBox clanInviteOnlyCheckbox;

    private UIGroup clanSymbolEditorGroup;
    private ClanSymbolEditor clanSymbolEditor;

    public ClanEditorHud() {
        margin(10);

        // clan editor
        clanEditorGroup = add(new UIGroup());

        // clan symbol button
        clanSymbolButton = clanEditorGroup.add(new UIButton(Assets.hud.slot, Assets.hud.slotActionDown));
        clanSymbolButton.setSize(100f, 100f);
        clanSymbolButton.x.left(0);
        clanSymbolButton.y.top(0);

        clanSymbol = clanSymbolButton.add(new ClanSymbol());
        clanSymbol.setSize(50f, 50f);
        clanSymbol.x.center();
        clanSymbol.y.center();

        // Switches to the symbol editor and hands it the same clanInfo object that the main view
        // uses.
        clanSymbolButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                clanEditorGroup.visible = false;
                clanSymbolEditorGroup.visible = true;
                clanSymbolEditor.setClanInfo(clanInfo);
            }
        };

        // clan tag
        clanTagField = clanEditorGroup.add(new TextField());
        clanTagField.setPlaceholder(Translate.translate("Hud.Clan.Create.Tag"));
        // Tag input is limited to 8 characters; setClanInfo disables it once the clan has a key.
        clanTagField.setMaxLength(8);
        clanTagField.height.set(50f);
        clanTagField.marginLeft = 110f;
        clanTagField.y.top(0);

        // clan description
        clanDescriptionField = clanEditorGroup.add(new TextField());
        clanDescriptionField.setPlaceholder(Translate.translate("Hud.Clan.Create.Description"));
        clanDescriptionField.wrap = true;
        clanDescriptionField.autoSize = false;
        clanDescriptionField.vAlignment = UILabel.VAlignment.TOP;
        clanDescriptionField.height.set(160f);
        clanDescriptionField.marginLeft = 110f;
        clanDescriptionField.y.top(clanTagField, 10f);

        // price label
        priceLabel = clanEditorGroup.add(new PriceLabel());
        priceLabel.y.bottom(150f);
        priceLabel.x.center();

        // save button
        saveButton = clanEditorGroup.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
        saveButtonLabel = saveButton.add(new UILabel("", Assets.font.normal, true));
        saveButton.setSize(275f, 85f);
        saveButton.x.center();
        saveButton.y.bottom(10f);

        saveButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // update clan data in memory
                clanInfo.setTag(clanTagField.getText());
                clanInfo.setDescription(clanDescriptionField.getText());

                // A missing clan key means the clan has not been created yet, which is the state
                // resetFields produces.
                if(clanInfo.getClanKey() == null)
                    createClan(clanInfo);
                else
                    updateClan(clanInfo);
            }
        };

        // clan symbol editor
        clanSymbolEditorGroup = add(new UIGroup());
        clanSymbolEditorGroup.visible = false;

        // clan symbol editor
        clanSymbolEditor = clanSymbolEditorGroup.add(new ClanSymbolEditor());
        clanSymbolEditor.x.center();
        clanSymbolEditor.y.top(0f);

        // clan invite only checkbox
        clanInviteOnlyCheckbox = clanEditorGroup.add(new UICheckBox(Translate.translate("Hud.Clan.Create.InviteOnly"), Assets.hud.buttonCheckOn, Assets.hud.buttonCheckOff));
        clanInviteOnlyCheckbox.marginLeft = 110f;
        clanInviteOnlyCheckbox.y.top(clanDescriptionField, 20f);

        clanInviteOnlyCheckbox.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                // The listener flips the checked state itself; setClanInfo sets it from the clan,
                // and updateClan reads it when the request runs.
                clanInviteOnlyCheckbox.checked = !clanInviteOnlyCheckbox.checked;
            }
        };

        // apply button
        UIButton applyButton = clanSymbolEditorGroup.add(new UIButton(Assets.hud.buttonDefaultUp, Assets.hud.buttonDefaultDown));
        applyButton.add(new UILabel(Translate.translate("Hud.Clan.Create.Apply"), Assets.font.normal, true));
        applyButton.setSize(275f, 85f);
        applyButton.x.center();
        applyButton.y.bottom(10f);
        applyButton.listener = new UIListener() {
            @Override
            public void onTap(UIControl sender, float x, float y, int pointer) {
                clanEditorGroup.visible = true;
                clanSymbolEditorGroup.visible = false;
                // Returns to the main view and redraws the preview from clanInfo, so the preview
                // reflects whatever clanInfo holds after the symbol editor has been used.
                clanSymbol.setIcon(clanInfo);
            }
        };

        // init
        resetFields();
    }

    /**
     * Checks, in order, that the player has at least 5000 game credits (the price setClanInfo
     * shows), then the tag, then the description. The first failure opens the store or shows a
     * validation error, and nothing is sent. For example, with 4999 credits the store opens even
     * if the tag and description are fine.
     */
    protected void createClan(ClanInfo clanInfo) {
        if(C.getGameCredits() < 5000) {
            C.gameHud.onShowStore(CreditEnums.CurrencyType.GameCurrency);
        }
        else if(!StringUtils.isValidText(clanInfo.getTag(), 2)) {
            C.gameHud.onShowValidationError(Translate.translate("Hud.Clan.Error.Tag"));
        }
        else if(!StringUtils.isValidText(clanInfo.getDescription(), 1)) {
            C.gameHud.onShowValidationError(Translate.translate("Hud.Clan.Error.Description"));
        }
        else {
            // Clears any earlier reply first, so the polling below cannot take a stale response as
            // the answer to this request.
            C.clans.setClanCreationResponse(null);

            ClanCreate clanCreate = new ClanCreate();
            clanCreate.tag = this.clanInfo.getTag();
            clanCreate.description = this.clanInfo.getDescription();
            clanCreate.foregroundSymbol = this.clanInfo.getForegroundSymbol();
            clanCreate.backgroundSymbol = this.clanInfo.getBackgroundSymbol();
            clanCreate.foregroundColor = this.clanInfo.getForegroundColor();
            clanCreate.backgroundColor = this.clanInfo.getBackgroundColor();
            // The payload is read from the clanInfo field, which the save button filled from the
            // text fields just before.
            C.session.send((byte) 44, clanCreate);

            // wait for clan creation response
            C.gameHud.asyncApiCall(new AsyncApiCall<ClanWithMemberInfo>() {
                @Override
                public APIResponse<ClanWithMemberInfo> execute() {
                    // Polls 100 times and sleeps 100 ms on each pass while no reply has arrived,
                    // so it waits at most about 10 seconds; once a reply is present, the remaining
                    // passes do not sleep.
                    for(int i = 0; i < 100; i++) {
                        if(C.clans.getClanCreateResponse() == null) {
                            try { Thread.sleep(100); } catch (InterruptedException ignored) {}
                        }
                    }

                    ClanCreateResponse response = C.clans.getClanCreateResponse();

                    // No reply becomes a not-responding error. A successful reply triggers a
                    // second request that loads the new clan with its members, and a failed reply
                    // passes on the server's error code and message.
                    if(response == null)
                        return new APIError<ClanWithMemberInfo>(SocialAPIErrorCode.GAME_SERVER_NOT_RESPONDING, "Game server not responding");
                    else if(response.success)
                        return Api.social.clanAPI().getClanWithMemberInfo(C.sessionManager.getCachedSessionKey());
                    else
                        return new APIError<ClanWithMemberInfo>(response.errorCode, response.message);
                }

                @Override
                public void onComplete(APIResponse<ClanWithMemberInfo> response) {
                    // Only an OK result is handled here. It becomes the current clan, the clan
                    // dialog is force-refreshed so this tab is replaced by the manage tab, and the
                    // editor is cleared.
                    if(response.getStatus() == APIResponse.Status.OK) {
                        ClanWithMemberInfo clanInfo = response.getBody();
                        C.clans.setCurrentClan(clanInfo);
                        C.gameHud.getClanHud().refresh(true);

                        // reset the fields
                        resetFields();
                    }
                }
            });
        }
    }

    /**
     * Runs the same tag and description checks as createClan but without the credit check. The
     * request sends the description, symbols, colours and the invite-only checkbox state, but not
     * the tag, whose field is disabled for existing clans.
     */
    protected void updateClan(final ClanInfo clan) {
        if(!StringUtils.isValidText(clan.getTag(), 2)) {
            C.gameHud.onShowValidationError(Translate.translate("Hud.Clan.Error.Tag"));
        }
        else if(!StringUtils.isValidText(clan.getDescription(), 1)) {
            C.gameHud.onShowValidationError(Translate.translate("Hud.Clan.Error.Description"));
        }
        else {
            // update the clan on the server
            C.gameHud.asyncApiCall(new AsyncApiCall<ClanInfo>() {
                @Override
                public APIResponse<ClanInfo> execute() {
                    return Api.social.clanAPI().update(clan.getClanKey(),
                            clan.getDescription(), clan.getForegroundSymbol(), clan.getBackgroundSymbol(),
                            clan.getForegroundColor(), clan.getBackgroundColor(),
                            clanInviteOnlyCheckbox.checked, C.sessionManager.getCachedSessionKey());
                }

                @Override
                public void onComplete(APIResponse<ClanInfo> response) {
                    if(response.getStatus() == APIResponse.Status.OK) {
                        ClanInfo clanInfo = response.getBody();

                        // update the current clan
                        C.clans.getCurrentClan().setClanInfo(clanInfo);
                        C.gameHud.getClanHud().refresh(true);

                        // update the clan in the editor
                        setClanInfo(clanInfo);

                        // send update message to broadcast
                        C.session.send((byte) 33,
                                new ClanChange(ClanChange.ClanInfo, clanInfo.getId(), clanInfo.getClanKey(), C.sessionManager.getUsername()));
                    }
                }
            });
        }
    }

    /**
     * Starts a fresh clan with no key and random looks. MathUtils.random(n) includes n, so length
     * - 1 can pick any colour index and 7 picks one of the symbols 0 to 7.
     */
    private void resetFields() {
        // fake a clan info for the empty fields
        clanInfo = new ClanInfo();
        clanInfo.setBackgroundColor(Constants.CLAN_COLORS[MathUtils.random(Constants.CLAN_COLORS.length - 1)]);
        clanInfo.setForegroundColor(Constants.CLAN_COLORS[MathUtils.random(Constants.CLAN_COLORS.length - 1)]);
        clanInfo.setBackgroundSymbol((byte)MathUtils.random(7));
        clanInfo.setForegroundSymbol((byte)MathUtils.random(7));

        // show the clan info in the fields
        setClanInfo(clanInfo);
        invalidate();
    }

    /**
     * A clan without a key gets an editable tag, the 5000 game-credit price and a create label. A
     * clan with a key gets a faded, disabled tag field at 0.25 opacity, no price and an update
     * label.
     */
    public void setClanInfo(ClanInfo clanInfo) {
        this.clanInfo = clanInfo;

        clanSymbol.setIcon(clanInfo);
        clanTagField.setText(clanInfo.getTag());
        clanDescriptionField.setText(clanInfo.getDescription());
        clanInviteOnlyCheckbox.checked = clanInfo.isInviteOnly();

        if(clanInfo.getClanKey() == null) {
            clanTagField.enabled = true;
            clanTagField.opacity = 1f;
            priceLabel.visible = true;
            priceLabel.setPrefix(Translate.translate("Hud.Clan.Create.Price"));
            priceLabel.setGamePrice(5000);
            saveButtonLabel.setText(Translate.translate("Hud.Clan.Save.Create"));
        }
        else {
            clanTagField.enabled = false;
            clanTagField.opacity = 0.25f;
            priceLabel.visible = false;
            saveButtonLabel.setText(Translate.translate("Hud.Clan.Save.Update"));
        }
    }
}
