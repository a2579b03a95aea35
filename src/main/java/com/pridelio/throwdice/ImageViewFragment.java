/*
 * Shows one die face and animates it as a roll. onCreateView inflates the layout, shows face one
 * and creates the Random. rollDice or rollDiceWithOutcome then start a 3.1 second CountDownTimer
 * that swaps in random faces on its ticks and settles on a final face in onFinish. Both roll
 * methods share one timer field and cancel any running timer first, so only one animation drives
 * the ImageView at a time. Rolls must come after onCreateView, because the view and the Random are
 * set there.
 */
package com.pridelio.throwdice;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

public class ImageViewFragment extends Fragment {

    private ImageView mImageViewDice;

    private boolean imageSet = false;

    private int[] imageResources;
    private int resourceReference;
    private CountDownTimer timer;
    private Random random;
    private int timesTriggered;

    public ImageViewFragment(){
        // Index i holds the drawable for face i+1, so a face value v is shown with
        // imageResources[v-1].
        imageResources = new int[6];
        imageResources[0] = R.drawable.dice_1;
        imageResources[1] = R.drawable.dice_2;
        imageResources[2] = R.drawable.dice_3;
        imageResources[3] = R.drawable.dice_4;
        imageResources[4] = R.drawable.dice_5;
        imageResources[5] = R.drawable.dice_6;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dice, container, false);
        mImageViewDice = view.findViewById(R.id.iv_dice);
        timesTriggered = 0;
        mImageViewDice.setImageResource(imageResources[0]);
        random = new Random();
        return view;
    }


    /**
     * Needs onCreateView to have run first, and ends on a uniformly random face.
     */
    public void rollDice() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        // The timer runs 3100 ms with a tick about every 100 ms, and the thresholds below are
        // checked against millisUntilFinished. Between 2200 and 1200, a tick at 1950 changes the
        // face (1950 % 200 = 150) but a tick at 1850 does not (50).
        timer = new CountDownTimer(3100, 100) {
            public void onTick(long millisUntilFinished) {
                // The face changes on every tick at first, then less often as the roll slows down
                if(millisUntilFinished > 2200){
                    mImageViewDice.setImageResource(imageResources[random.nextInt(6)]);
                }
                else if(millisUntilFinished > 1200 && millisUntilFinished % 200 > 100){
                    mImageViewDice.setImageResource(imageResources[random.nextInt(6)]);
                }
                else if(millisUntilFinished % 300 < 100){
                    mImageViewDice.setImageResource(imageResources[random.nextInt(6)]);
                }
            }

            public void onFinish() {
                mImageViewDice.setImageResource(imageResources[random.nextInt(6)]);
            }
        }.start();
    }

    /**
     * outcome must be 1 to 6, since it selects imageResources[outcome-1]: an outcome of 4 ends on
     * index 3, the fourth face, and any other value throws when the timer finishes.
     */
    public void rollDiceWithOutcome(final int outcome) {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        timer = new CountDownTimer(3100, 100) {
            public void onTick(long millisUntilFinished) {
                if(millisUntilFinished > 2200){
                    mImageViewDice.setImageResource(imageResources[random.nextInt(6)]);
                }
                else if(millisUntilFinished > 1200 && millisUntilFinished % 200 > 100){
                    mImageViewDice.setImageResource(imageResources[random.nextInt(6)]);
                }
                else if(millisUntilFinished % 300 < 100){
                    mImageViewDice.setImageResource(imageResources[random.nextInt(6)]);
                }
            }

            public void onFinish() {
                mImageViewDice.setImageResource(imageResources[outcome-1]);
            }
        }.start();
    }
}
