/*
 * Holds a set of named weighting values parsed by Gson, such as age, click, seen, priority, random
 * and insert chance, each kept as a String. Nothing here parses, checks ranges or combines them.
 * Any code that computes with them must turn them into numbers itself and cope with null when a
 * key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TOptimizeWeight implements Serializable {

    /**
     * age, click, priority, random and seen carry no annotation and read keys of the same names,
     * so renaming them changes the key.
     */
    private String age;
    private String click;
    /**
     * The short keys click_exp and seen_exp are mapped to clickExponent and seenExponent through
     * the annotations, so these fields can be renamed freely while the keys stay the same.
     */
    @SerializedName("click_exp")
    private String clickExponent;
    @SerializedName("insert_chance")
    private String insertChance;
    private String priority;
    private String random;
    private String seen;
    @SerializedName("seen_click")
    private String seenClick;
    @SerializedName("seen_exp")
    private String seenExponent;
    @SerializedName("thread_order")
    private String threadOrder;

    public String getAge() {
        return age;
    }

    public String getClick() {
        return click;
    }

    public String getClickExponent() {
        return clickExponent;
    }

    public String getInsertChance() {
        return insertChance;
    }

    public String getPriority() {
        return priority;
    }

    public String getRandom() {
        return random;
    }

    public String getSeen() {
        return seen;
    }

    public String getSeenClick() {
        return seenClick;
    }

    public String getSeenExponent() {
        return seenExponent;
    }

    public String getThreadOrder() {
        return threadOrder;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public void setClickExponent(String clickExponent) {
        this.clickExponent = clickExponent;
    }

    public void setInsertChance(String insertChance) {
        this.insertChance = insertChance;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public void setSeenClick(String seenClick) {
        this.seenClick = seenClick;
    }

    public void setSeenExponent(String seenExponent) {
        this.seenExponent = seenExponent;
    }

    public void setThreadOrder(String threadOrder) {
        this.threadOrder = threadOrder;
    }
}
