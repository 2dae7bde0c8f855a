/*
 * Lists the fixed coin and antidote packs offered for purchase and looks packs up by store product
 * id. Coin packs are game currency and antidote packs are premium currency, each kept in its own
 * static array. findByProductId searches the coin array first, then the antidote array, and
 * returns null when nothing matches. The free coin pack is also handed out on its own through
 * getFreeGameCurrencyPack.
 */
package com.fenmeza.iab;

import fabrica.api.currency.CurrencyPackManager;
import fabrica.api.currency.PackType;
import fabrica.credit.constants.CreditEnums;

public class AndroidCurrencyPackManager implements CurrencyPackManager {
	/**
	 * The two free packs are the only ones built with true as the last argument.
	 */
	private static final PackType FreeCoins = new PackType(100, 0, "coin.free.v0", CreditEnums.CurrencyType.GameCurrency, true);
	private static final PackType PileOfCoins = new PackType(101, 1000, "coin.pile.v0", CreditEnums.CurrencyType.GameCurrency, false);
	private static final PackType BagOfCoins = new PackType(102, 15000, "coin.bag.v0", CreditEnums.CurrencyType.GameCurrency, false);
	private static final PackType SackOfCoins = new PackType(103, 90000, "coin.sack.v0", CreditEnums.CurrencyType.GameCurrency, false);
	private static final PackType BoxOfCoins = new PackType(104, 200000, "coin.box.v0", CreditEnums.CurrencyType.GameCurrency, false);

	private static final PackType FreeAntidotes = new PackType(0, 0, "antidote.free.v0", CreditEnums.CurrencyType.PremiumCurrency, true);
	private static final PackType PileOfAntidotes = new PackType(1, 4, "antidote.pile.v0", CreditEnums.CurrencyType.PremiumCurrency, false);
	private static final PackType BagOfAntidotes = new PackType(2, 8, "antidote.bag.v0", CreditEnums.CurrencyType.PremiumCurrency, false);
	private static final PackType SackOfAntidotes = new PackType(3, 16, "antidote.sack.v0", CreditEnums.CurrencyType.PremiumCurrency, false);
	private static final PackType BoxOfAntidotes = new PackType(4, 32, "antidote.box.v0", CreditEnums.CurrencyType.PremiumCurrency, false);
    
	/**
	 * These arrays are shared by every instance, and the getters return them as they are, so a
	 * caller that writes into one changes the result of later calls.
	 */
	private static PackType[] gameCurrencyPacks = { FreeCoins, PileOfCoins, BagOfCoins, SackOfCoins, BoxOfCoins };
	private static PackType[] premiumCurrencyPacks = { FreeAntidotes, PileOfAntidotes, BagOfAntidotes, SackOfAntidotes, BoxOfAntidotes };
	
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
		for (PackType pack: gameCurrencyPacks) {
			if (productId.equals(pack.productId)) 
				return pack;
		}
		
		for (PackType pack: premiumCurrencyPacks) {
			if (productId.equals(pack.productId)) 
				return pack;
		}
		
		return null;
	}

	@Override
	public PackType getFreeGameCurrencyPack() {
		return FreeCoins;
	}
}
