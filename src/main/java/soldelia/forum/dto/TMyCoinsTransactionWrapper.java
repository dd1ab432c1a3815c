/*
 * Extends TStatusWrapper with the my_coin_transaction key, parsed into a MyCoinTransaction; the
 * field is public, so it can be read or replaced without the accessors.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMyCoinsTransactionWrapper extends TStatusWrapper
{
    @SerializedName("my_coin_transaction")
    public MyCoinTransaction transaction;

    public MyCoinTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(MyCoinTransaction transaction) {
        this.transaction = transaction;
    }
}
