package co.rentetix.e_portal_mobile;

/**
 * One row of a list: a name and its amount, both as shown.
 */
public class Item {

    private final String name, amount;

    public Item(String name, String amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }
}
