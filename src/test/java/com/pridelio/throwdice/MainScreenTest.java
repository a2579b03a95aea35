/*
 * Checks the main screen on its own: six dice shown at start and all of them rolled, the dice
 * counter moving between one and six with only the shown dice rolling, and the first-run hint that
 * leads to the five taps opening the rules and is not shown again. roll clears every die first, so
 * a die the roll left alone reads face 0.
 */
package com.pridelio.throwdice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelio.throwdice.activities.MainActivity;
import com.pridelio.throwdice.activities.PrankRulesActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    private static final int[] FRAMES = {R.id.fl_dice_1, R.id.fl_dice_2, R.id.fl_dice_3, R.id.fl_dice_4, R.id.fl_dice_5, R.id.fl_dice_6};

    static ImageView die(MainActivity main, int index) {
        // Each frame holds an image view with the same id, so the lookup goes through the frame of
        // the given index.
        return (ImageView) main.findViewById(FRAMES[index]).findViewById(R.id.iv_dice);
    }

    /** Clears every die, rolls, and lets the roll run out; a die that was not rolled shows no face. */
    static int[] roll(MainActivity main) {
        for (int i = 0; i < 6; i++) {
            die(main, i).setImageDrawable(null);
        }
        click(main, R.id.b_roll_dice);
        // Idling 3200 ms of main-looper time lets the roll's delayed steps finish before the faces
        // are read.
        wait(3200);
        int[] faces = new int[6];
        for (int i = 0; i < 6; i++) {
            faces[i] = face(die(main, i));
        }
        return faces;
    }

    @Test
    public void startShowsSixDiceAndRollsThem() throws Exception {
        MainActivity main = launch().get();
        assertEquals("6", ((TextView) main.findViewById(R.id.tv_dice_counter)).getText().toString());
        for (int i = 0; i < 6; i++) {
            assertTrue(shown(main, FRAMES[i]));
            assertEquals(1, face(die(main, i)));
        }
        for (int face : roll(main)) {
            assertTrue(face >= 1 && face <= 6);
        }
    }

    @Test
    public void diceCountStepsBetweenOneAndSixAndOnlyShownDiceRoll() throws Exception {
        MainActivity main = launch().get();
        TextView counter = main.findViewById(R.id.tv_dice_counter);
        // At six, more leaves the count at 6; further down, less at one leaves it at 1.
        click(main, R.id.b_more_dice);
        assertEquals("6", counter.getText().toString());
        for (int count = 5; count >= 1; count--) {
            click(main, R.id.b_less_dice);
            assertEquals(Integer.toString(count), counter.getText().toString());
            for (int i = 0; i < 6; i++) {
                // Frames below the count are visible and the rest are not; at a count of 2, for
                // example, only the first two show.
                assertEquals(i < count, shown(main, FRAMES[i]));
            }
        }
        click(main, R.id.b_less_dice);
        assertEquals("1", counter.getText().toString());
        click(main, R.id.b_more_dice);
        click(main, R.id.b_more_dice);
        assertEquals("3", counter.getText().toString());
        // With three dice the first three faces are 1 to 6, and the other three stay 0 because
        // they were cleared and not rolled.
        int[] faces = roll(main);
        for (int i = 0; i < 6; i++) {
            assertEquals(i < 3, faces[i] != 0);
        }
    }

    @Test
    public void firstRunHintLeadsToTheRulesAndIsNotGivenAgain() throws Exception {
        MainActivity main = launch().get();
        assertTrue(shown(main, R.id.ll_one_time_message));
        ImageView settings = main.findViewById(R.id.b_settings);
        assertTrue(settings.getDrawable() != null);

        // Confirming the hint hides it, removes the settings icon and shows the instruction that
        // names five taps.
        click(main, R.id.b_undertsood_message);
        assertFalse(shown(main, R.id.ll_one_time_message));
        assertNull(settings.getDrawable());
        TextView instruction = main.findViewById(R.id.tv_instruction);
        assertTrue(shown(main, R.id.tv_instruction));
        assertTrue(instruction.getText().toString().contains("5"));
        View arrow = main.findViewById(R.id.iv_arrow);
        // Two reads 300 ms apart must differ, which shows the arrow blinking.
        wait(300);
        int blink = arrow.getVisibility();
        wait(300);
        assertTrue(blink != arrow.getVisibility());

        for (int tap = 1; tap <= 4; tap++) {
            click(main, R.id.b_settings);
        }
        // After four taps the instruction counts down to one and no screen has opened; the fifth
        // tap opens the rules and hides the instruction and the arrow.
        assertTrue(instruction.getText().toString().contains("1"));
        assertNull(shadowOf(main).getNextStartedActivity());
        click(main, R.id.b_settings);
        next(main, PrankRulesActivity.class);
        assertFalse(shown(main, R.id.tv_instruction));
        assertEquals(View.GONE, arrow.getVisibility());

        // A new launch in the same test keeps the hint and the icon gone, so the choice was
        // stored.
        MainActivity again = launch().get();
        assertFalse(shown(again, R.id.ll_one_time_message));
        assertNull(((ImageView) again.findViewById(R.id.b_settings)).getDrawable());
    }
}
