/*
 * Lists rules in a RecyclerView, one card per rule, showing its dice combination as die images, a
 * sentence with its percentage, dice count and trigger, and a delete button. The constructor
 * copies the given list into an array, so the rows shown are fixed for the life of this adapter.
 * The delete button only reports the rule to the handler, which decides what happens next.
 * onBindViewHolder reads everything from the array by position and resets view state on each bind,
 * because RecyclerView reuses holders across rows.
 */
package com.pridelio.throwdice;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridelio.throwdice.data.Rule;

import java.util.List;

public class RuleListAdapter extends RecyclerView.Adapter<RuleListAdapter.RulesViewHolder> {

    /**
     * Receives delete clicks; the adapter itself never removes rules from allRules.
     */
    RuleListAdapterHandler handler;
    /**
     * Snapshot of the constructor's list that getItemCount and every bind read, so later changes
     * to the original list do not reach the adapter.
     */
    Rule[] allRules;
    int[] drawableReferences;
    /**
     * Used to resolve the trigger descriptions and the row text from string resources.
     */
    Context context;

    /**
     * Holds the six die image slots, the rule text and the delete button of one list_item_rule
     * card, found once when the holder is created.
     */
    public class RulesViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageViewDice1;
        public ImageView mImageViewDice2;
        public ImageView mImageViewDice3;
        public ImageView mImageViewDice4;
        public ImageView mImageViewDice5;
        public ImageView mImageViewDice6;
        public TextView mTextViewRule;
        public Button mButtonDelete;


        public RulesViewHolder(View view) {
            super(view);
            mImageViewDice1 = view.findViewById(R.id.iv_viewholder_dice_1);
            mImageViewDice2 = view.findViewById(R.id.iv_viewholder_dice_2);
            mImageViewDice3 = view.findViewById(R.id.iv_viewholder_dice_3);
            mImageViewDice4 = view.findViewById(R.id.iv_viewholder_dice_4);
            mImageViewDice5 = view.findViewById(R.id.iv_viewholder_dice_5);
            mImageViewDice6 = view.findViewById(R.id.iv_viewholder_dice_6);
            mTextViewRule = view.findViewById(R.id.tv_viewholder);
            mButtonDelete = view.findViewById(R.id.b_viewholder_delete);
        }
    }

    public RuleListAdapter(List<Rule>rules, RuleListAdapterHandler handler, Context context){

        this.handler = handler;
        // Sized from the list and then filled in iteration order, so row positions follow the
        // list's order.
        this.allRules = new Rule[rules.size()];
        int i = 0;
        for (Rule r:rules){
            allRules[i] = r;
            i++;
        }

        this.drawableReferences = new int[6];
        drawableReferences[0] = R.drawable.dice_1;
        drawableReferences[1] = R.drawable.dice_2;
        drawableReferences[2] = R.drawable.dice_3;
        drawableReferences[3] = R.drawable.dice_4;
        drawableReferences[4] = R.drawable.dice_5;
        drawableReferences[5] = R.drawable.dice_6;

        this.context = context;
    }

    @NonNull
    @Override
    public RulesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cardViewRule = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_rule, parent, false);
        return new RulesViewHolder(cardViewRule);
    }

    @Override
    public void onBindViewHolder(@NonNull final RulesViewHolder holder, final int position) {
        // The listener is set again on every bind so that a reused holder reports the rule at its
        // current position, not one from an earlier row.
        holder.mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onClickDeleteButton(allRules[position]);
            }
        });

        // Holds one character per die, and each character is expected to be a digit from 1 to 6.
        String combination = allRules[position].getCombination();
        String triggerDescription;
        int probability;
        int numberOfDice;


        // Any trigger without a case here gets an empty description instead of failing.
        switch(allRules[position].getTrigger()){
            case VOLUME_UP:
                triggerDescription = context.getString(R.string.trigger_1_description);
                break;
            case VOLUME_DOWN:
                triggerDescription = context.getString(R.string.trigger_2_description);
                break;
            case LONG_CLICK_LEFT:
                triggerDescription = context.getString(R.string.trigger_3_description);
                break;
            case LONG_CLICK_RIGHT:
                triggerDescription = context.getString(R.string.trigger_4_description);
                break;
            default:
                triggerDescription = "";
        }

        numberOfDice = allRules[position].getNumberOfDice();
        probability = allRules[position].getPercentage();
        // The tv_viewholder format receives the percentage with a percent sign appended (25
        // becomes "25%"), then the dice count, then the trigger text.
        holder.mTextViewRule.setText(context.getString(R.string.tv_viewholder, Integer.toString(probability)+"%", Integer.toString(numberOfDice), triggerDescription));

        // A recycled holder may still have dice hidden from an earlier, shorter combination
        holder.mImageViewDice2.setVisibility(View.VISIBLE);
        holder.mImageViewDice3.setVisibility(View.VISIBLE);
        holder.mImageViewDice4.setVisibility(View.VISIBLE);
        holder.mImageViewDice5.setVisibility(View.VISIBLE);
        holder.mImageViewDice6.setVisibility(View.VISIBLE);

        // The length decides how many image slots get a face, and the rest are hidden with GONE so
        // the row shrinks. Each digit maps to a drawable by its value minus one: for "35", '3'
        // gives drawableReferences[2] (dice_3), '5' gives drawableReferences[4] (dice_5), and
        // slots 3 to 6 are hidden. The first image is never hidden.
        switch(combination.length()){
            case 1:
                // A character whose numeric value is not 1 to 6 puts the index outside 0 to 5 and
                // throws.
                holder.mImageViewDice1.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(0))-1]);
                holder.mImageViewDice2.setVisibility(View.GONE);
                holder.mImageViewDice3.setVisibility(View.GONE);
                holder.mImageViewDice4.setVisibility(View.GONE);
                holder.mImageViewDice5.setVisibility(View.GONE);
                holder.mImageViewDice6.setVisibility(View.GONE);
                break;
            case 2:
                holder.mImageViewDice1.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(0))-1]);
                holder.mImageViewDice2.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(1))-1]);
                holder.mImageViewDice3.setVisibility(View.GONE);
                holder.mImageViewDice4.setVisibility(View.GONE);
                holder.mImageViewDice5.setVisibility(View.GONE);
                holder.mImageViewDice6.setVisibility(View.GONE);
                break;
            case 3:
                holder.mImageViewDice1.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(0))-1]);
                holder.mImageViewDice2.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(1))-1]);
                holder.mImageViewDice3.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(2))-1]);
                holder.mImageViewDice4.setVisibility(View.GONE);
                holder.mImageViewDice5.setVisibility(View.GONE);
                holder.mImageViewDice6.setVisibility(View.GONE);
                break;
            case 4:
                holder.mImageViewDice1.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(0))-1]);
                holder.mImageViewDice2.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(1))-1]);
                holder.mImageViewDice3.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(2))-1]);
                holder.mImageViewDice4.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(3))-1]);
                holder.mImageViewDice5.setVisibility(View.GONE);
                holder.mImageViewDice6.setVisibility(View.GONE);
                break;
            case 5:
                holder.mImageViewDice1.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(0))-1]);
                holder.mImageViewDice2.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(1))-1]);
                holder.mImageViewDice3.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(2))-1]);
                holder.mImageViewDice4.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(3))-1]);
                holder.mImageViewDice5.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(4))-1]);
                holder.mImageViewDice6.setVisibility(View.GONE);
                break;
            // All six slots are used, and none needs showing again because the visibility reset
            // above already made them visible.
            case 6:
                holder.mImageViewDice1.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(0))-1]);
                holder.mImageViewDice2.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(1))-1]);
                holder.mImageViewDice3.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(2))-1]);
                holder.mImageViewDice4.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(3))-1]);
                holder.mImageViewDice5.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(4))-1]);
                holder.mImageViewDice6.setImageResource(drawableReferences[Character.getNumericValue(combination.charAt(5))-1]);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The row count is fixed by the snapshot taken in the constructor.
        return allRules.length;
    }

    /**
     * Implemented by the owner of the list to act on delete clicks; it receives the Rule object
     * taken from allRules.
     */
    public interface RuleListAdapterHandler{
        void onClickDeleteButton(Rule rule);
    }
}
