/*
 * A horizontal label strip for an entity, showing its clan symbol, role badge, clan tag, name with
 * an optional timer, and chat text. Setters only store values and raise dirty flags, and act
 * rebuilds the visible pieces once per change, using clanChanged and nameChanged to limit which
 * sections are redone. Name colour is decided in order: vulnerable red or white, then the nickname
 * dna colour, then the moderator/admin purple, with each later step overriding the earlier ones.
 * enabled follows whether the badge, clan tag or name ends up visible.
 */
package fabrica.game.hud.dialog;

import com.badlogic.gdx.graphics.Color;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.type.EntityType;
import fabrica.assets.Assets;
import fabrica.g2d.Orientation;
import fabrica.g2d.UIFont;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIIcon;
import fabrica.g2d.UIImage;
import fabrica.g2d.UILabel;
import fabrica.g2d.UIStack;
import fabrica.game.hud.clan.ClanSymbol;
import fabrica.social.api.response.body.ClanInfo;
import fabrica.social.constants.SocialEnums;
import fabrica.utils.ColorUtils;

public class LabelHud extends UIStack {

    public final UIImage recordingIcon;
    public final ClanSymbol clanSymbol;
    public final UIIcon badgeIcon;
    public final UILabel clanLabel;
    public final UILabel nameLabel;
    public final UILabel chatLabel;
    private SocialEnums.ClanMemberRole clanMemberRole = SocialEnums.ClanMemberRole.None;

    private String name;
    private byte privilege;
    private short nicknameDnaId;
    private byte entityType;
    private boolean vulnerable;
    private String chat;
    private int timer;
    private ClanInfo clan;

    private boolean changed;
    private boolean nameChanged;
    private boolean clanChanged;

    public LabelHud(int height, UIFont font) {
        this.height.set(height);

        orientation = Orientation.Horizontal;

        recordingIcon = add(new UIImage(Assets.hud.iconRecordAudio, height, false));
        recordingIcon.visible = false;

        clanSymbol = add(new ClanSymbol());
        clanSymbol.setSize(height, height);
        clanSymbol.y.center();

        badgeIcon = add(new UIIcon());
        badgeIcon.setSize(height, height);
        badgeIcon.y.center();

        clanLabel = add(new UILabel("", font));
        clanLabel.height.fill();

        nameLabel = add(new UILabel("", font));
        nameLabel.height.fill();

        chatLabel = add(new UILabel("", font));
        chatLabel.height.fill();
    }

    /**
     * Replaces the horizontal row with a single group holding the symbol, badge, clan tag and
     * name, placed by top offsets; the recording icon and chat label are no longer children.
     */
    public void displaceVertically() {
        children.clear();
        UIGroup group = add(new UIGroup());
        group.add(clanSymbol);
        group.add(badgeIcon);
        group.add(clanLabel);
        group.add(nameLabel);

        clanSymbol.y.top(5);
        badgeIcon.y.top(5);

        clanLabel.y.top(-15);
        nameLabel.y.top(15);
        nameLabel.x.left(0);
    }

    public void setName(String name) {
        this.name = name;
        changed = true;
        nameChanged = true;
    }

    public void setPrivilege(byte privilege) {
        this.privilege = privilege;
        changed = true;
    }

    /**
     * Chat sets nameChanged because it is rebuilt in the name section.
     */
    public void setChat(String chat) {
        this.chat = chat;
        changed = true;
        nameChanged = true;
    }

    public void setTimer(int timer) {
        // Timer, entity type and role raise flags only when the value differs, so repeating the
        // same value triggers no rebuild.
        if (timer != this.timer) {
            this.timer = timer;
            changed = true;
            nameChanged = true;
        }
    }

    public void setClan(ClanInfo clan) {
        this.clan = clan;
        changed = true;
        clanChanged = true;
    }

    public void setEntityType(byte entityType) {
        if (entityType != this.entityType) {
            this.entityType = entityType;
            changed = true;
        }
    }

    public void setNicknameDnaId(short nicknameDnaId) {
        this.nicknameDnaId = nicknameDnaId;
        changed = true;
    }

    /**
     * Forces every section to be rebuilt on the next act.
     */
    public void refresh() {
        changed = true;
        clanChanged = true;
        nameChanged = true;
    }

    public void setClanMemberRole(SocialEnums.ClanMemberRole clanMemberRole) {
        if (clanMemberRole != this.clanMemberRole) {
            this.clanMemberRole = clanMemberRole;
            changed = true;
            clanChanged = true;
        }
    }

    public void setClanMemberRole(byte clanMemberRole) {
        // An id that converts to null is treated as None.
        final SocialEnums.ClanMemberRole roleType = SocialEnums.convertFromClanMemberRoleId(clanMemberRole);

        final SocialEnums.ClanMemberRole role = (roleType == null ? SocialEnums.ClanMemberRole.None : roleType);
        if (role != this.clanMemberRole) {
            this.clanMemberRole = role;
            changed = true;
            clanChanged = true;
        }
    }

    @Override
    protected void act(float delta) {
        if (changed) {

            if (clanChanged) {
                // All clan pieces are hidden first and shown again only for a clan whose member
                // role comes after PendingMember in the enum.
                clanLabel.visible = false;
                clanSymbol.visible = false;
                badgeIcon.visible = false;
                if (clan != null && clanMemberRole != null && clanMemberRole.ordinal() > SocialEnums.ClanMemberRole.PendingMember.ordinal()) {
                    clanSymbol.setIcon(clan);
                    clanSymbol.visible = true;

                    clanLabel.setText(clan.getTag());
                    // The foreground int is read with its lowest byte as red and bits 16-23 as
                    // blue, so 0x112233 gives r=0x33, g=0x22, b=0x11; 0 or the #1d1d1d value fall
                    // back to grey.
                    if (clan.getForegroundColor() != ColorUtils.rgbHexToInt("#1d1d1d") && clan.getForegroundColor() != 0) {
                        int b = (clan.getForegroundColor() >> 16 & 0xFF);
                        int g = (clan.getForegroundColor() >> 8 & 0xFF);
                        int r = (clan.getForegroundColor() & 0xFF);
                        clanLabel.color(r, g, b);
                    } else {
                        clanLabel.color(Color.GRAY);
                    }
                    clanLabel.visible = true;
                    clanLabel.setToTextWidth();

                    badgeIcon.drawable = Assets.icons.findClanRoleBadge(clanMemberRole);
                    badgeIcon.visible = true;
                }
            }

            // Vulnerable?
            if (vulnerable) {
                nameLabel.color(Color.RED);
                badgeIcon.drawable = Assets.icons.badgeVulnerable;
                badgeIcon.visible = true;
            } else {
                nameLabel.color(Color.WHITE);
                // The role badge is restored only if the vulnerable badge was showing, and it is
                // visible again only when the clan symbol is.
                if (badgeIcon.drawable == Assets.icons.badgeVulnerable) {
                    badgeIcon.drawable = Assets.icons.findClanRoleBadge(clanMemberRole);
                    badgeIcon.visible = clan != null && clanSymbol.visible;
                }
            }

            // Name and chat
            if (nameChanged) {
                nameLabel.visible = chatLabel.visible = false;

                // Building timer
                StringBuilder sb = new StringBuilder();
                if (name != null) {
                    sb.append(name);
                }
                // Name and timer combine, so "Bob" with timer 5 gives "Bob (5)"; with neither, the
                // name label stays hidden.
                if (timer > 0) {
                    sb.append(" (").append(timer).append(")");
                }
                if (sb.length() > 0) {
                    nameLabel.setText(sb.toString());
                    nameLabel.setToTextWidth();
                    nameLabel.visible = true;
                }

                // Chat message
                if (chat != null) {
                    chatLabel.setText(": " + chat);
                    chatLabel.visible = true;
                }
            }

            // Nick DNA Id
            if (nicknameDnaId > 0) {
                // The nickname dna colour overrides the red or white set above.
                Dna nickDna = DnaMap.get(nicknameDnaId);
                this.nameLabel.color(new Color(nickDna.color));
            }

            // Tag label
            if (entityType == EntityType.Moderator || entityType == EntityType.Admin) {
                // Admin and Moderator entity types are applied last, so this purple overrides every
                // other name colour.
                nameLabel.color(138, 43, 226);
            }

            // Flags are cleared here, so later frames skip the rebuild until a setter runs again.
            clanChanged = nameChanged = changed = false;
            enabled = badgeIcon.visible || clanLabel.visible || nameLabel.visible;
            layout();
            invalidate();
        }

    }

    public void setVulnerable(boolean value) {
        this.vulnerable = value;
        // Only changed is raised, because the vulnerable section runs on any change and needs no
        // flag of its own.
        changed = true;
    }
}
