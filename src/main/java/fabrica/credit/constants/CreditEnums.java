/*
 * Enums whose numeric ids are stored through PersistentEnum, so stored data depends on each id and
 * not on the declaration order. Changing an existing id would change the meaning of rows already
 * saved.
 */
package fabrica.credit.constants;

import fabrica.api.PersistentEnum;

public class CreditEnums {

    public static enum GameStatus implements PersistentEnum {
        Beta(0),
        Production(1);

        private final int id;

        private GameStatus(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }

    }

    /**
     * Ids run 0 to 7 without gaps, and a new source should take the next unused id.
     */
    public static enum CreditSource implements PersistentEnum {
        Apple(0),
        GooglePlay(1),
        Amazon(2),
        Tapjoy(3),
        PayPal(4),
        AdColony(5),
        Chartboost(6),
        PlayPhone(7);

        private final int id;

        private CreditSource(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }

    }

    public static enum CurrencyType implements PersistentEnum {
        GameCurrency(0),
        PremiumCurrency(1);

        private final int id;

        private CurrencyType(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }
    }
}
