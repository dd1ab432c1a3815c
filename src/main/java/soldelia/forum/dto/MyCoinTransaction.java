/*
 * Holds two lists of CoinTransaction, one for expenses and one for income. The fields are public
 * and also reachable through getters and setters, and each stays null until set.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class MyCoinTransaction implements Serializable{
    public ArrayList<CoinTransaction> expense;
    public ArrayList<CoinTransaction> income;

    public ArrayList<CoinTransaction> getExpense() {
        return expense;
    }

    public ArrayList<CoinTransaction> getIncome() {
        return income;
    }

    public void setExpense(ArrayList<CoinTransaction> expense) {
        this.expense = expense;
    }

    public void setIncome(ArrayList<CoinTransaction> income) {
        this.income = income;
    }
}
