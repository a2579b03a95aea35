/*
 * Maps input triggers to integer indexes and back; getTrigger relies on declaration order matching
 * each stored index.
 */
package com.pridelio.throwdice;

public enum Trigger{
    VOLUME_UP(0),
    VOLUME_DOWN(1),
    LONG_CLICK_LEFT(2),
    LONG_CLICK_RIGHT(3);

    int index;

    private Trigger(int index){
        this.index = index;
    }

    public int getIndex(){
        return this.index;
    }

    public static Trigger getTrigger(int index){
        return Trigger.values()[index];
    }
}
