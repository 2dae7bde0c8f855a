/*
 * Serves a fixed catalogue of ten currency packs, five of game currency and five of premium
 * currency, kept in static fields and grouped into two static arrays. The getters return those
 * arrays themselves, not copies, so a change a caller makes to an element is seen by every later
 * caller. Lookup by product id scans the game array first, then the premium one.
 */
package fabrica.mockup.manager;

import fabrica.api.currency.CurrencyPackManager;
import fabrica.api.currency.PackType;
import fabrica.credit.constants.CreditEnums;

public class MockupCurrencyPackManager implements CurrencyPackManager {
	/**
	 * Each pack has its own product id; in both groups, the flag that closes the constructor call
	 * is true only on the free pack, whose second argument is 0.
	 */
	private static PackType FreeCoins = new PackType(100, 0, "coin.free.v0", CreditEnums.CurrencyType.GameCurrency, true);
	private static PackType PileOfCoins = new PackType(101, 1000, "coin.pile.v0", CreditEnums.CurrencyType.GameCurrency, false);
	private static PackType BagOfCoins = new PackType(102, 15000, "coin.bag.v0", CreditEnums.CurrencyType.GameCurrency, false);
	private static PackType SackOfCoins = new PackType(103, 90000, "coin.sack.v0", CreditEnums.CurrencyType.GameCurrency, false);
	private static PackType BoxOfCoins = new PackType(104, 200000, "coin.box.v0", CreditEnums.CurrencyType.GameCurrency, false);
	private static PackType FreeAntidotes = new PackType(0, 0, "antidote.free.v0", CreditEnums.CurrencyType.PremiumCurrency, true);
	private static PackType PileOfAntidotes = new PackType(1, 4, "antidote.pile.v0", CreditEnums.CurrencyType.PremiumCurrency, false);
	private static PackType BagOfAntidotes = new PackType(2, 8, "antidote.bag.v0", CreditEnums.CurrencyType.PremiumCurrency, false);
	private static PackType SackOfAntidotes = new PackType(3, 16, "antidote.sack.v0", CreditEnums.CurrencyType.PremiumCurrency, false);
	private static PackType BoxOfAntidotes = new PackType(4, 32, "antidote.box.v0", CreditEnums.CurrencyType.PremiumCurrency, false);
	private static PackType[] gameCurrencyPacks = new PackType[]{
			FreeCoins, PileOfCoins, BagOfCoins, SackOfCoins, BoxOfCoins
	};
	private static PackType[] premiumCurrencyPacks = new PackType[]{
			FreeAntidotes, PileOfAntidotes, BagOfAntidotes, SackOfAntidotes, BoxOfAntidotes
	};

	@Override
	public PackType[] getGameCurrencyPacks() {
		return gameCurrencyPacks;
	}

	@Override
	public PackType[] getPremiumCurrencyPacks() {
		return premiumCurrencyPacks;
	}

	@Override
	public PackType findByProductId(String productId) {
		// productId must not be null, since equals is called on it; an unknown id returns null.
		// Example: antidote.bag.v0 misses all five game packs, then matches the third premium
		// pack.
		for (PackType packType : gameCurrencyPacks)
			if (productId.equals(packType.productId)) return packType;
		for (PackType packType : premiumCurrencyPacks)
			if (productId.equals(packType.productId)) return packType;

		return null;
	}

	@Override
	public PackType getFreeGameCurrencyPack() {
		return FreeCoins;
	}
}
