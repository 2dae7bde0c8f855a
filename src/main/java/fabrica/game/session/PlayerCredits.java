/*
 * Holds a player's game and premium balances. Each earn or spend is sent to CreditManager first,
 * and the local balance changes only if that call doesn't throw. Lifetime totals set the
 * character's privilege, which every setModified recomputes. load must run before any other
 * method, because each one uses user or state.
 */
package fabrica.game.session;

import fabrica.api.message.CharState.Privilege;
import fabrica.api.session.CreditState;
import fabrica.credit.constants.CreditEnums.CurrencyType;
import fabrica.game.credit.CreditManager;
import fabrica.game.exception.CreditQueryException;
import fabrica.game.exception.InvalidCreditDeltaAmountException;
import fabrica.game.exception.NullUserKeyException;
import fabrica.social.api.response.body.UserInfo;
import fabrica.utils.Log;

public class PlayerCredits extends CreditState
{
  // If we also hold a reference to the
  // parent state, we can update the
  // privilege as the player spends credits

  private PlayerState state;

  private UserInfo user;
  private long totalPurchasesGame;
  private long totalPurchasesPremium;

  public void load(UserInfo user, PlayerState state) throws CreditQueryException
  {
    this.user = user;
    this.state = state;

    // Both balances and both lifetime totals come from CreditManager, then the privilege is set
    // from them.
    gameCredit = CreditManager.get().queryAndUpdateCreditBalanceForCurrency(user.userKey, CurrencyType.GameCurrency);
    premiumCredit = CreditManager.get().queryAndUpdateCreditBalanceForCurrency(user.userKey, CurrencyType.PremiumCurrency);
    totalPurchasesGame = CreditManager.get().queryTotalSpent(user.userKey, CurrencyType.GameCurrency);
    totalPurchasesPremium = CreditManager.get().queryTotalSpent(user.userKey, CurrencyType.PremiumCurrency);

    updatePrivilege();
  }

  public void earnGameCredits(long amount)
  {
    try
    {
      // If this call throws one of the caught exceptions, the balance and total stay unchanged.
      // The error is only logged, and the caller isn't told.
      CreditManager.get().earn(user.userKey, amount, CurrencyType.GameCurrency);
      gameCredit += amount;
      // Earned credits also add to the lifetime total, so earning can raise privilege.
      totalPurchasesGame += amount;
      setModified();
    }
    catch (NullUserKeyException e)
    {
      Log.e("Null userKey", e);
    }
    catch (InvalidCreditDeltaAmountException e)
    {
      Log.e("Unable to add " + amount + " game credits to " + user, e);
    }
  }

  public void spendGameCredits(long amount) throws NotEnoughCreditsException
  {
    try
    {
      // Checked before any remote call. The NotEnoughCreditsException isn't caught by the catches
      // below, so it reaches the caller. Spending never changes the lifetime totals.
      if (gameCredit < amount)
      {
        throw new NotEnoughCreditsException(user + " don't have enough credits " + gameCredit + " < " + amount);
      }

      CreditManager.get().spend(user.userKey, amount, CurrencyType.GameCurrency);
      gameCredit -= amount;
      setModified();
    }
    catch (NullUserKeyException e)
    {
      Log.e("Null userKey", e);
    }
    catch (InvalidCreditDeltaAmountException e)
    {
      Log.e("Unable to spend " + amount + " game credits from " + user, e);
    }

  }

  public void earnPremiumCredits(long amount)
  {
    try
    {
      CreditManager.get().earn(user.userKey, amount, CurrencyType.PremiumCurrency);
      premiumCredit += amount;
      totalPurchasesPremium += amount;
      setModified();
    }
    catch (NullUserKeyException e)
    {
      Log.e("Null userKey", e);
    }
    catch (InvalidCreditDeltaAmountException e)
    {
      Log.e("Unable to add " + amount + " premium credits to " + user, e);
    }
  }


  public void spendPremiumCredits(long amount) throws NotEnoughCreditsException
  {
    try
    {
      if (premiumCredit < amount)
      {
        throw new NotEnoughCreditsException(user + " don't have enough credits " + premiumCredit + " < " + amount);
      }

      CreditManager.get().spend(user.userKey, amount, CurrencyType.PremiumCurrency);
      premiumCredit -= amount;
      setModified();
    }
    catch (NullUserKeyException e)
    {
      Log.e("Null userKey", e);
    }
    catch (InvalidCreditDeltaAmountException e)
    {
      Log.e("Unable to spend " + amount + " premium credits from " + user, e);
    }
  }

  // Updates the local balance only, without a remote call
  public void updateCredits(long amount, CurrencyType currencyType)
  {
	  // Any currency other than GameCurrency sets the premium balance.
	  if(currencyType == CurrencyType.GameCurrency)
		  gameCredit = amount;
	  else
		  premiumCredit = amount;
	  
	  setModified();
  }
  
  @Override
  public void setModified()
  {
    // Privilege is recomputed before the parent marks the state modified.
    updatePrivilege();
    super.setModified();
  }
  
  private void updatePrivilege()
  {
    // Game credits count 1/1000 and premium credits 0.25 each. Example: 5000 game and 20 premium
    // give 5 + 5 = 10.
    float totalInDollars = (totalPurchasesGame / 1000f) + (totalPurchasesPremium * 0.25f);

    byte oldPrivilege = state.character.privilege;
    byte newPrivilege = (byte) Privilege.fromPremiumCredit(totalInDollars).ordinal();

    // The character is flagged modified only when the privilege ordinal actually changes.
    if (oldPrivilege != newPrivilege)
    {
      state.character.privilege = newPrivilege;
      state.character.setCharStateModified();
    }
  }
}
