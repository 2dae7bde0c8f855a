/*
 * Cuts the icons, badges, gauges and tap helper frames of the user interface out of one sprite
 * sheet and hands them out as drawables. The constructor builds every fixed region from
 * base-resolution coordinates, and region, textureRegion and nine scale those through
 * C.resolution. Each x is shifted by the sheet offset chosen from isSharedTexture. Item and DNA
 * icons come from a grid of 100-pixel cells addressed by 1-based column and row: findByDna caches
 * its results, while get and the hair, body and legs lookups build a new drawable on each call.
 * The badge lookups map a rank, clan role, entity type or DNA specialty to one of the prepared
 * badges or to null.
 */
package fabrica.assets;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import fabrica.api.dna.Dna;
import fabrica.api.dna.DnaMap;
import fabrica.api.message.EntityState;
import fabrica.api.message.ItemState;
import fabrica.api.model.BodyModel;
import fabrica.api.model.HairModel;
import fabrica.api.model.LegsModel;
import fabrica.api.type.EntityType;
import fabrica.api.type.SpecialtyType;
import fabrica.social.constants.SocialEnums;

import java.util.ArrayList;
import java.util.HashMap;

public class IconAssets extends TextureAsset {
    private final int offset;                               /// Offset into the sprite sheet
    private final int iconSize;                             /// Size of an icon
    /**
     * Cache filled by findByDna, so each Dna key has its drawable built once and the same object
     * is returned on later calls.
     */
    private final HashMap<Dna, Drawable> iconMap = new HashMap<>();
    /**
     * Fifty 25-pixel badges from the bottom strip of the sheet, kept in strip order and indexed by
     * clan role ordinal in findClanRoleBadge.
     */
    private final ArrayList<Drawable> badges = new ArrayList<>();

    public IconAssets(Texture texture, boolean isSharedTexture) {
        super(texture, isSharedTexture);

        // A shared texture keeps these icons in its right half
        int offset = isSharedTexture ? 1000 : 0;
        int size = 100;

        // Uses the local offset and size because the offset and iconSize fields are not assigned
        // yet; in get's 1-based terms this is column 19, row 9, so x = offset + 1800 and y = 800.
        iconGuestCharacter = region(offset + 18 * size, 8 * size, size, size);

        // Both fields must be set before the first call to get, which reads them.
        this.offset = offset;
        this.iconSize = size;

        iconAttack = region(offset, 7 * size, size, size);
        // Column 2, row 17 resolves to x = offset + 100 and y = 1600, a 100x100 cell.
        iconChar = get(2, 17);

        // Badge width is radius * 2 = 24 pixels, while each badge row is 25 pixels tall.
        int radius = 24 / 2;

        //
        // Badges
        //

        badgeAttack = region(2000 + offset, 0, radius * 2, 25);
        // Badges sit in one column at x = 2000 + offset, one per 25-pixel row, so row n starts at
        // y = n * 25; for example badgeLock in row 37 starts at y = 925. Rows 8, 13, 14, 26, 28
        // and 32 to 36 are not taken here.
        clanIconPoint = region(2000 + offset, 25, radius * 2, 25);
        badgeLevel = region(2000 + offset, 25 * 2, radius * 2, 25);
        badgePack = region(2000 + offset, 6 * 25, radius * 2, 25);
        badgeDefense = region(2000 + offset, 3 * 25, radius * 2, 25);
        badgeAddLife = region(2000 + offset, 4 * 25, radius * 2, 25);
        badgeAddEnergy = region(2000 + offset, 5 * 25, radius * 2, 25);
        badgeBronze = region(2000 + offset, 7 * 25, radius * 2, 25);
        badgeModerator = region(2000 + offset, 9 * 25, radius * 2, 25);
        badgeAdmin = region(2000 + offset, 10 * 25, radius * 2, 25);
        badgeCheckOff = region(2000 + offset, 11 * 25, radius * 2, 25);
        badgeCheckOn = region(2000 + offset, 12 * 25, radius * 2, 25);
        badgeInfect = region(2000 + offset, 15 * 25, radius * 2, 25);
        badgeHealth = region(2000 + offset, 16 * 25, radius * 2, 25);
        badgeMapPinPlayer = region(2000 + offset, 17 * 25, radius * 2, 25);
        badgeMapPin = region(2000 + offset, 18 * 25, radius * 2, 25);
        badgeVoice = region(2000 + offset, 19 * 25, radius * 2, 25);
        badgeMute = region(2000 + offset, 20 * 25, radius * 2, 25);
        badgeRate = region(2000 + offset, 21 * 25, radius * 2, 25);
        badgeWeight = region(2000 + offset, 22 * 25, radius * 2, 25);
        badgeGameCurrency = region(2000 + offset, 23 * 25, radius * 2, 25);
        badgePremiumCurrency = region(2000 + offset, 24 * 25, radius * 2, 25);
        badgeDiamond = region(2000 + offset, 25 * 25, radius * 2, 25);
        badgeCraft = region(2000 + offset, 27 * 25, radius * 2, 25);
        badgeEnergy = region(2000 + offset, 29 * 25, radius * 2, 25);
        badgeReload = region(2000 + offset, 30 * 25, radius * 2, 25);
        badgeVulnerable = region(2000 + offset, 31 * 25, radius * 2, 25);
        badgeLock = region(2000 + offset, 37 * 25, radius * 2, 25);

        // A 5x5 patch inside the badge column, 5 pixels right of its left edge and 80 pixels down
        // from its top.
        smallPanel = region(2005 + offset, 80, 5, 5);

        // A cell in row 19 of the 100-pixel grid, at x = offset + 1200.
        iconActionZombieAttack = region(1200 + offset, 19 * 100, size, size);

        //
        // Badges
        //

        int bottom = 2023;
        // Entry i covers x = offset + i * 25 on the strip at y = 2023, so entry 3 starts at x =
        // offset + 75; the 50 entries span 1250 pixels.
        for (int i = 0; i < 50; i++) {
            badges.add(region(offset + i * 25, bottom, 25, 25));
        }

        // These three cover the same cells as badges entries 20, 21 and 22 (500 / 25 = 20), but as
        // separate drawable objects.
        badgeShooter = region(500 + offset, bottom, 25, 25);
        badgeWarrior = region(525 + offset, bottom, 25, 25);
        badgeScientist = region(550 + offset, bottom, 25, 25);

        // Built as a plain TextureRegion rather than a drawable, matching the type of its field.
        iconPointingArrow = textureRegion(1700 + offset, 18 * 100, size, size);
        iconUnavailable = region(1800 + offset, 18 * 100, size, size);

        //
        // Backpack Gauge
        //

        backpackGauge = nine(1900 + offset, 18 * 100, size, size, 10);
        // backpackGauge is a nine-patch over the cell at x = offset + 1900, y = 1800 with a
        // 10-pixel border. This smaller variant leaves out the top 20 pixels of that cell, which
        // gives a 100x80 region starting at y = 1820.
        backpackGaugeSmall = region(1900 + offset, 18 * 100 + 20, size, size - 20);

        //
        // Tap Helper Frames
        //

        tapHelperFrames = new Drawable[] {
                region(1700 + offset, 19 * 100, size, size),
                region(1800 + offset, 19 * 100, size, size),
                region(1900 + offset, 19 * 100, size, size),
        };
    }

    /**
     * An icon that represents a guest character
     */
    public final Drawable iconGuestCharacter;

    /**
     * A generic icon that represents the attack button
     */
    public final Drawable iconAttack;

    /**
     * A generic icon that represents a character
     */
    public final Drawable iconChar;

    //
    // Badges
    //

    public final Drawable badgeAttack;
    public final Drawable clanIconPoint;
    public final Drawable badgeLevel;
    public final Drawable badgePack;
    public final Drawable badgeDefense;
    public final Drawable badgeAddLife;
    public final Drawable badgeAddEnergy;
    public final Drawable badgeBronze;
    public final Drawable badgeModerator;
    public final Drawable badgeAdmin;
    public final Drawable badgeCheckOff;
    public final Drawable badgeCheckOn;
    public final Drawable badgeInfect;
    public final Drawable badgeHealth;
    public final Drawable badgeMapPinPlayer;
    public final Drawable badgeMapPin;
    public final Drawable badgeVoice;
    public final Drawable badgeMute;
    public final Drawable badgeRate;
    public final Drawable badgeWeight;
    public final Drawable badgeGameCurrency;
    public final Drawable badgePremiumCurrency;
    public final Drawable badgeDiamond;
    public final Drawable badgeCraft;
    public final Drawable badgeEnergy;
    public final Drawable badgeReload;
    public final Drawable badgeVulnerable;
    public final Drawable badgeLock;

    public final Drawable smallPanel;

    public final Drawable iconActionZombieAttack;

    /**
     * Returned by findSpecialtyBadge and findClassBadge for the matching specialty.
     */
    public final Drawable badgeShooter;
    public final Drawable badgeWarrior;
    public final Drawable badgeScientist;

    public final TextureRegion iconPointingArrow;
    public final Drawable iconUnavailable;

    //
    // Backpack
    //

    public final Drawable backpackGauge;
    public final Drawable backpackGaugeSmall;

    //
    // Tap Helper Frames
    //

    public final Drawable[] tapHelperFrames;

    /**
     * Returns the cached drawable for dna and, on a miss, builds it from the 1-based iconX and
     * iconY; iconX 3 and iconY 2 give x = offset + 200 and y = 100. dna must be non-null, because
     * a miss reads its fields.
     */
    public Drawable findByDna(Dna dna) {
        Drawable icon = iconMap.get(dna);
        if (icon == null) {
            icon = region(offset + (dna.iconX - 1) * iconSize, (dna.iconY - 1) * iconSize, iconSize, iconSize);
            iconMap.put(dna, icon);
        }

        return icon;
    }

    /**
     * Converts 1-based grid coordinates into a new 100x100 drawable on every call, with no
     * caching; column 1, row 1 is the cell at (offset, 0). Zero or negative values land left of
     * the offset or above the top of the sheet.
     */
    public Drawable get(int x, int y) {
        return region(offset + (x - 1) * iconSize, (y - 1) * iconSize, iconSize, iconSize);
    }

    /**
     * Like the body and legs lookups, this passes the model's own icon cell to get, so each call
     * allocates a fresh drawable.
     */
    public Drawable findByHairType(HairModel item) {
        return get(item.iconX, item.iconY);
    }

    public Drawable findByBodyType(BodyModel item) {
        return get(item.iconX, item.iconY);
    }

    public Drawable findByLegsType(LegsModel item) {
        return get(item.iconX, item.iconY);
    }

    /**
     * Every positive rank maps to the same level badge; zero and negative values give null.
     */
    public Drawable findLevelBadge(byte rank) {
        return rank <= 0 ? null : badgeLevel;
    }

    /**
     * Looks the badge up by enum ordinal, so a role with an ordinal of 50 or more throws
     * IndexOutOfBoundsException.
     */
    public Drawable findClanRoleBadge(SocialEnums.ClanMemberRole role) {
        return badges.get(role.ordinal());
    }

    /**
     * Reads the badge from the Assets.icons instance rather than from this one; every other entity
     * type gives null.
     */
    public Drawable findEntityTypeBadge(byte entityType) {
        // Only entity type 2 has a badge
        return entityType == EntityType.Moderator ? Assets.icons.badgeModerator : null;
    }

    /**
     * Both state overloads pass their dnaId on to the short overload.
     */
    public Drawable findClassBadge(EntityState entityState) {
        return findClassBadge(entityState.dnaId);
    }

    public Drawable findClassBadge(ItemState itemState) {
        return findClassBadge(itemState.dnaId);
    }

    /**
     * Resolves the DNA through DnaMap and picks the warrior, shooter or scientist badge from
     * Assets.icons; any other specialty gives null.
     */
    public Drawable findSpecialtyBadge(short dnaId) {
        Dna dna = DnaMap.get(dnaId);
        return dna.specialty == SpecialtyType.Warrior ? Assets.icons.badgeWarrior :
                dna.specialty == SpecialtyType.Shooter ? Assets.icons.badgeShooter :
                        dna.specialty == SpecialtyType.Scientist ? Assets.icons.badgeScientist : null;
    }

    /**
     * Same lookup as findSpecialtyBadge, kept under this name for the two state overloads.
     */
    public Drawable findClassBadge(short dnaId) {
        Dna dna = DnaMap.get(dnaId);
        return dna.specialty == SpecialtyType.Warrior ? Assets.icons.badgeWarrior :
                dna.specialty == SpecialtyType.Shooter ? Assets.icons.badgeShooter :
                        dna.specialty == SpecialtyType.Scientist ? Assets.icons.badgeScientist : null;
    }

}
