/*
 * A management row for one clan member: avatar, name and a horizontal stack of eight role buttons,
 * one per ClanMemberRole from Leader to None. refresh binds the member to every button, and each
 * button sets its own visibility and checked state from the member's role and the viewer's role.
 * The stack is then laid out again. Tapping a button whose role differs from the member's passes
 * the member and that role to the listener, and for None only after a confirmation.
 */
package fabrica.game.hud.clan;

import fabrica.C;
import fabrica.api.session.PlayerInfo;
import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIButton;
import fabrica.g2d.UICollectionViewItemGroup;
import fabrica.g2d.UIControl;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListener;
import fabrica.g2d.UIStack;
import fabrica.game.hud.control.EntityIcon;
import fabrica.game.hud.dialog.LabelHud;
import fabrica.i18n.Translate;
import fabrica.social.api.response.body.ClanMemberInfo;
import fabrica.social.constants.SocialEnums.ClanMemberRole;

public class ClanMemberManageItem extends UICollectionViewItemGroup<ClanMemberInfo> {

    /**
     * Receives role changes. It may be null, and then taps do nothing.
     */
    private ClanMemberManageItemListener             updateListener;

    private final EntityIcon                         icon;
    private final LabelHud                           labelHud;
    private final UIStack                            roleStack;

    /**
     * The array order matches the left-to-right order in the stack.
     */
    private ClanMemberManageItem.MemberRoleButton[] roleButtons;

    public ClanMemberManageItem(ClanMemberManageItemListener updateListener) {

        this.updateListener = updateListener;

        height.set(50);

        icon = add(new EntityIcon());
        icon.setSize(50, 50);
        icon.y.center();
        icon.x.left(0);

        labelHud = add(new LabelHud(25, Assets.font.light));
        labelHud.x.set(50, (byte) 0);
        labelHud.y.center();

        roleStack = add(new UIStack());
        roleStack.orientation = Orientation.Horizontal;
        roleStack.spacing = 1;
        roleStack.height.set(50);
        roleStack.x.right(0);
        roleStack.y.center();

        roleButtons = new MemberRoleButton[8];
        roleButtons[0] = roleStack.add(new MemberRoleButton(ClanMemberRole.Leader));
        roleButtons[1] = roleStack.add(new MemberRoleButton(ClanMemberRole.CoLeader));
        roleButtons[2] = roleStack.add(new MemberRoleButton(ClanMemberRole.SeniorMember));
        roleButtons[3] = roleStack.add(new MemberRoleButton(ClanMemberRole.Member));
        roleButtons[4] = roleStack.add(new MemberRoleButton(ClanMemberRole.JuniorMember));
        roleButtons[5] = roleStack.add(new MemberRoleButton(ClanMemberRole.PendingMember));
        roleButtons[6] = roleStack.add(new MemberRoleButton(ClanMemberRole.Probation));
        roleButtons[7] = roleStack.add(new MemberRoleButton(ClanMemberRole.None));

    }

    @Override
    public void refresh() {

        PlayerInfo playerInfo = new PlayerInfo();
        playerInfo.dnaId = item.getCharacterDnaId();
        playerInfo.hairType = item.getCharacterHairStyle();

        icon.setIcon(playerInfo);

        labelHud.setName(item.getUsername());

        for (MemberRoleButton mrb : roleButtons) {
            mrb.setMember(item);
        }

        // Runs after the loop above has set each button's visibility, so the stack is arranged for
        // the buttons now shown.
        roleStack.layout();
    }

    private class MemberRoleButton extends UIButton {

        private ClanMemberInfo member;
        private ClanMemberRole role;

        public MemberRoleButton(final ClanMemberRole role) {
            super(null, Assets.hud.slotHighlight);

            this.role = role;

            setSize(45, 45);

            UIImage icon = add(new UIImage(Assets.icons.findClanRoleBadge(role)));
            icon.setSize(25, 25);
            icon.x.center();
            icon.y.center();

            listener = new UIListener() {

                @Override
                public void onTap(UIControl sender, float x, float y, int pointer) {

                    // Tapping the member's current role does nothing.
                    if (updateListener != null && member.getClanMemberRole() != role) {

                        // removing a member needs confirmation first
                        if (role == ClanMemberRole.None) {

                            // Captures the member now, so the confirmation acts on the member that
                            // was tapped even if setMember rebinds this button before the player
                            // confirms.
                            final ClanMemberInfo target = member;
                            C.gameHud.onShowConfirmation(
                                    Translate.translateFormat("Hud.Clan.Confirm.RemoveMember", target.getUsername()),
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            updateListener.onUpdateMember(target, role);
                                        }
                                    });
                        } else {

                            updateListener.onUpdateMember(member, role);
                        }

                    }
                }
            };
        }

        public void setMember(ClanMemberInfo member) {
            this.member = member;

            // The checked state marks the member's present role.
            checked = member.getClanMemberRole() == role;

            visible = true;

            // A Leader shows only their own Leader button, so nothing can be changed for them. A
            // PendingMember shows JuniorMember, Probation and None plus their own checked button.
            // Any other member never gets Leader or PendingMember, and gets CoLeader only when the
            // viewer is the Leader. For example, a Member viewed by a CoLeader shows SeniorMember,
            // Member, JuniorMember, Probation and None.
            if (member.getClanMemberRole() == ClanMemberRole.Leader) {
                visible = role == ClanMemberRole.Leader;

            } else if (member.getClanMemberRole() == ClanMemberRole.PendingMember) {
                visible = role == ClanMemberRole.JuniorMember ||
                        role == ClanMemberRole.PendingMember ||
                        role == ClanMemberRole.Probation ||
                        role == ClanMemberRole.None;
            } else {

                if (role == ClanMemberRole.Leader) {
                    visible = false;
                } else if (role == ClanMemberRole.CoLeader) {
                    visible = C.clans.getCurrentClan().getClanMemberRole() == ClanMemberRole.Leader;
                } else {
                    visible = role != ClanMemberRole.PendingMember;
                }
            }

        }
    }

    /**
     * ClanManageHud implements this. A newRole of None asks for the member's removal.
     */
    public interface ClanMemberManageItemListener {

        void onUpdateMember(ClanMemberInfo member, ClanMemberRole newRole);

    }
}
