/*
 * Pairs a Type tag, Date or Data, with a date string and a CoinTransaction. The constructor stores
 * all three as given and checks none of them, so a Date entry may still hold a transaction.
 */
package soldelia.forum.dto;

public class TCoinTransactionByDate {
    public enum Type {Date, Data}
    /**
     * The fields are public and mutable, so the type can change after construction, through
     * setType or by direct assignment.
     */
    public Type type;
    public String date;
    public CoinTransaction transaction;

    public TCoinTransactionByDate(Type type, String date, CoinTransaction transaction) {
        this.type = type;
        this.date = date;
        this.transaction = transaction;
    }

    public String getDate() {
        return date;
    }

    public CoinTransaction getTransaction() {
        return transaction;
    }

    public Type getType() {
        return type;
    }
    public void setDate(String date) {
        this.date = date;
    }

    public void setTransaction(CoinTransaction transaction) {
        this.transaction = transaction;
    }

    public void setType(Type type) {
        this.type = type;
    }
}
