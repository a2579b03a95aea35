package com.pridelio.throwdice.data;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverter;
import android.arch.persistence.room.TypeConverters;

import com.pridelio.throwdice.Trigger;

/**
 * A prank rule: when its trigger fires with this number of dice on the table, the next roll lands
 * on the faces of the combination with the given percentage of chance.
 */
@Entity
@TypeConverters(Rule.class)
public class Rule {

    @PrimaryKey(autoGenerate = true)
    private int id;
    private int numberOfDice;
    private Trigger trigger;
    private int percentage;
    private String combination;

    public Rule(int numberOfDice, Trigger trigger, int percentage, String combination) {
        this.numberOfDice = numberOfDice;
        this.trigger = trigger;
        this.percentage = percentage;
        this.combination = combination;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumberOfDice() {
        return numberOfDice;
    }

    public Trigger getTrigger() {
        return trigger;
    }

    public int getPercentage() {
        return percentage;
    }

    public String getCombination() {
        return combination;
    }

    // The trigger is stored as its index.
    @TypeConverter
    public static int fromTrigger(Trigger trigger) {
        return trigger.getIndex();
    }

    @TypeConverter
    public static Trigger toTrigger(int index) {
        return Trigger.getTrigger(index);
    }
}
