/*
 * Covers the rule editor, the rules list and the rigging of rolls. Rules made in the editor are
 * read back with storedRules. Rules for the list and for rolls are put in with store before the
 * screen that reads them is opened. A trigger arms the rule that matches both the trigger and the
 * current dice count, and only the next roll takes that rule's faces; the asserts leave room for
 * chance where rolls stay random.
 */
package com.pridelio.throwdice;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridelio.throwdice.activities.AddPrankRuleActivity;
import com.pridelio.throwdice.activities.MainActivity;
import com.pridelio.throwdice.activities.PrankRulesActivity;
import com.pridelio.throwdice.data.Rule;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void composedRuleIsSavedWithTheVisibleFaces() throws Exception {
        AddPrankRuleActivity editor = addRule(openRules(launch().get()));
        click(editor, R.id.b_less_dice_for_rule);
        click(editor, R.id.b_less_dice_for_rule);
        assertEquals("4", text(editor.findViewById(R.id.tv_dice_for_rule_counter)));
        click(editor, R.id.b_previous_trigger);
        click(editor, R.id.b_previous_trigger);
        click(editor, R.id.b_previous_trigger);
        // Three steps back land on trigger_4 and one step forward from there on trigger_1, which
        // the saved rule reads as VOLUME_UP.
        assertEquals(editor.getString(R.string.trigger_4), text(editor.findViewById(R.id.tv_trigger)));
        click(editor, R.id.b_next_trigger);
        assertEquals(editor.getString(R.string.trigger_1), text(editor.findViewById(R.id.tv_trigger)));
        ((SeekBar) editor.findViewById(R.id.sb_percentage)).setProgress(75);
        assertEquals("75% chance", text(editor.findViewById(R.id.tv_percentage)));
        // Faces start at 1: die 1 goes up to 2; die 2 goes up six times but stops at 6, then down
        // to 5; die 4 lies outside the shown selection, so it is not saved.
        click(editor, R.id.b_dice_1_higher);
        for (int i = 0; i < 6; i++) {
            click(editor, R.id.b_dice_2_higher);
        }
        click(editor, R.id.b_dice_2_lower);
        click(editor, R.id.b_dice_4_higher);
        assertEquals(5, face((ImageView) editor.findViewById(R.id.iv_dice_2)));
        assertFalse(shown(editor, R.id.ll_dice_for_selection_4));

        click(editor, R.id.b_save_rule);
        flush();
        assertTrue(editor.isFinishing());
        List<Rule> stored = storedRules();
        assertEquals(1, stored.size());
        Rule rule = stored.get(0);
        assertEquals(4, rule.getNumberOfDice());
        assertEquals(Trigger.VOLUME_UP, rule.getTrigger());
        assertEquals(75, rule.getPercentage());
        // The combination holds the shown faces in order as digits: 2, 5 and the untouched 1.
        assertEquals("251", rule.getCombination());
    }

    @Test
    public void selectionNeverHoldsMoreDiceThanTheRule() throws Exception {
        AddPrankRuleActivity editor = Robolectric.buildActivity(AddPrankRuleActivity.class).setup().get();
        // Four steps down from six leave two dice for the rule, and the selection is cut to fit:
        // the third slot stays hidden even after asking for more.
        for (int i = 0; i < 4; i++) {
            click(editor, R.id.b_less_dice_for_rule);
        }
        assertFalse(shown(editor, R.id.ll_dice_for_selection_3));
        click(editor, R.id.b_more_dice_for_selection);
        assertFalse(shown(editor, R.id.ll_dice_for_selection_3));
        click(editor, R.id.b_less_dice_for_selection);
        click(editor, R.id.b_less_dice_for_selection);
        assertTrue(shown(editor, R.id.ll_dice_for_selection_1));
        assertFalse(shown(editor, R.id.ll_dice_for_selection_2));
        click(editor, R.id.b_save_rule);
        flush();
        assertEquals("1", storedRules().get(0).getCombination());
    }

    @Test
    public void quitAndBackStoreNothing() throws Exception {
        AddPrankRuleActivity editor = Robolectric.buildActivity(AddPrankRuleActivity.class).setup().get();
        // Quit and back each close the editor, and the empty table afterwards shows that neither
        // saved a rule.
        click(editor, R.id.b_quit_adding);
        assertTrue(editor.isFinishing());
        editor = Robolectric.buildActivity(AddPrankRuleActivity.class).setup().get();
        editor.onBackPressed();
        flush();
        assertTrue(editor.isFinishing());
        assertTrue(storedRules().isEmpty());
    }

    @Test
    public void rulesAreListedAndDeleted() throws Exception {
        PrankRulesActivity rules = openRules(launch().get());
        assertTrue(shown(rules, R.id.tv_no_cheats));

        // The two rules are stored and the rules list is opened again from a fresh launch to show
        // them.
        store(new Rule(4, Trigger.LONG_CLICK_LEFT, 75, "63"), new Rule(2, Trigger.VOLUME_DOWN, 100, "2"));
        rules = openRules(launch().get());
        assertFalse(shown(rules, R.id.tv_no_cheats));
        RecyclerView list = rules.findViewById(R.id.rv_rules);
        assertEquals(2, list.getChildCount());
        View card = list.getChildAt(0);
        // The first card shows the rule stored first: its percentage, dice count and trigger
        // description, faces 6 and 3, and no third die.
        assertEquals(rules.getString(R.string.tv_viewholder, "75%", "4", rules.getString(R.string.trigger_3_description)),
                text(card.findViewById(R.id.tv_viewholder)));
        assertEquals(6, face((ImageView) card.findViewById(R.id.iv_viewholder_dice_1)));
        assertEquals(3, face((ImageView) card.findViewById(R.id.iv_viewholder_dice_2)));
        assertEquals(View.GONE, card.findViewById(R.id.iv_viewholder_dice_3).getVisibility());

        // Deleting from the card removes both the row and the card; the remaining card shows the
        // other rule's trigger description.
        card.findViewById(R.id.b_viewholder_delete).performClick();
        flush();
        List<Rule> left = storedRules();
        assertEquals(1, left.size());
        assertEquals(Trigger.VOLUME_DOWN, left.get(0).getTrigger());
        assertEquals(1, list.getChildCount());
        assertTrue(text(list.getChildAt(0).findViewById(R.id.tv_viewholder)).contains(rules.getString(R.string.trigger_2_description)));

        click(rules, R.id.b_quit);
        assertTrue(rules.isFinishing());
    }

    private static int sixes(int[] faces) {
        int sixes = 0;
        for (int face : faces) {
            sixes += face == 6 ? 1 : 0;
        }
        return sixes;
    }

    @Test
    public void triggerRigsTheNextRollOnly() throws Exception {
        // The rule for four dice gives 66 with 100 percent chance, so each armed roll shows at
        // least two sixes while the other two dice stay random.
        store(new Rule(4, Trigger.LONG_CLICK_LEFT, 100, "66"));
        MainActivity main = launch().get();
        click(main, R.id.b_less_dice);
        click(main, R.id.b_less_dice);
        for (int i = 0; i < 3; i++) {
            // Each long click arms only the next roll, so it is repeated before every roll.
            main.findViewById(R.id.b_trigger_left).performLongClick();
            int[] faces = MainScreenTest.roll(main);
            assertTrue(sixes(faces) >= 2);
            for (int d = 0; d < 4; d++) {
                assertTrue(faces[d] != 0);
            }
        }
        // Neither the roll after an armed one, nor a trigger with no rule for five dice, is rigged.
        int rigged = 0;
        for (int i = 0; i < 10; i++) {
            rigged += sixes(MainScreenTest.roll(main)) >= 2 ? 1 : 0;
        }
        // An unrigged roll of four dice shows two or more sixes with chance 171/1296, about 13%,
        // so reaching 8 of 10 is all but ruled out unless the rolls are rigged.
        assertTrue(rigged < 8);
        click(main, R.id.b_more_dice);
        rigged = 0;
        for (int i = 0; i < 10; i++) {
            main.findViewById(R.id.b_trigger_left).performLongClick();
            rigged += sixes(MainScreenTest.roll(main)) >= 2 ? 1 : 0;
        }
        // With five dice no rule matches; two or more sixes then come with chance 1526/7776, about
        // 20%, so the same bound holds.
        assertTrue(rigged < 8);
    }

    @Test
    public void volumeKeysArmTheirRules() throws Exception {
        store(new Rule(2, Trigger.VOLUME_UP, 100, "66"), new Rule(2, Trigger.VOLUME_DOWN, 100, "11"));
        MainActivity main = launch().get();
        for (int i = 0; i < 4; i++) {
            // Four steps down leave two dice, the count both rules ask for.
            click(main, R.id.b_less_dice);
        }
        // Each volume key arms its own rule, so the two dice read 66 after up and 11 after down.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        int[] faces = MainScreenTest.roll(main);
        assertEquals(6, faces[0]);
        assertEquals(6, faces[1]);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        faces = MainScreenTest.roll(main);
        assertEquals(1, faces[0]);
        assertEquals(1, faces[1]);
    }
}
