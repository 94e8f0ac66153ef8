/*
 * Builds one check box per entry of HabitAnalysisOneActivity.habitTitle and fills them from the
 * shared day record in showRecord. On a user change it writes the matching habit flag, saves, and
 * posts a CommandEvent carrying the habit title, the score and whether the habit was unchecked. A
 * box's index is its index into habitTitle and selects the record flag in isDone and setDone.
 */
package com.velnenex.calendar.util.panel;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velnenex.calendar.activity.HabitAnalysisOneActivity;
import com.velnenex.calendar.controller.CalendarController;
import com.velnenex.calendar.response.CommandEvent;

import de.greenrobot.event.EventBus;

/**
 * Habit panel: one check box per habit of the day (早饭, 水果, 喝水, then 运动 or, when pregnant,
 * 散步, and 便便). Each change is recorded and the habit score card is shown (CommandEvent 3):
 * 20 points per habit done.
 */
public class HabitView extends DayRecordPanel {

    private CheckBox[] boxes;
    /**
     * True while showRecord sets the boxes, so the listeners skip the changes it makes and no save
     * or score event follows a mere rebind.
     */
    private boolean binding;

    public HabitView(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // habitTitle needs at least five entries, since showRecord reads boxes[3] and boxes[4];
        // index 5 and beyond all map to the poop flag.
        boxes = new CheckBox[HabitAnalysisOneActivity.habitTitle.length];
        for (int i = 0; i < boxes.length; i++) {
            final int index = i;
            boxes[i] = new CheckBox(context);
            boxes[i].setText(HabitAnalysisOneActivity.habitTitle[i]);
            boxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    if (!binding && record != null) {
                        onHabitChanged(index, checked);
                    }
                }
            });
            layout.addView(boxes[i]);
        }
        return layout;
    }

    @Override
    protected void showRecord() {
        binding = true;
        boolean pregnant = CalendarController.getInstance().getCycleMode().isPregnant();
        // Only one of box 3 (sport) and box 4 (walk) is visible, chosen by the cycle mode's
        // pregnant state each time the record is shown.
        boxes[3].setVisibility(pregnant ? View.GONE : View.VISIBLE);
        boxes[4].setVisibility(pregnant ? View.VISIBLE : View.GONE);
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].setChecked(isDone(i));
        }
        binding = false;
    }

    private boolean isDone(int index) {
        switch (index) {
            case 0:
                return record.ismHabitBreakFast();
            case 1:
                return record.ismHabitFruit();
            case 2:
                return record.ismHabitDrink();
            case 3:
                return record.ismHabitSport();
            case 4:
                return record.ismHabitSanbu();
            default:
                return record.ismHabitPoop();
        }
    }

    private void setDone(int index, boolean on) {
        switch (index) {
            case 0:
                record.setmHabitBreakFast(on);
                break;
            case 1:
                record.setmHabitFruit(on);
                break;
            case 2:
                record.setmHabitDrink(on);
                break;
            case 3:
                record.setmHabitSport(on);
                break;
            case 4:
                record.setmHabitSanbu(on);
                break;
            default:
                record.setmHabitPoop(on);
                break;
        }
    }

    private void onHabitChanged(int index, boolean checked) {
        setDone(index, checked);
        save();
        int done = 0;
        for (CheckBox box : boxes) {
            // Only visible boxes count, so a hidden sport or walk box that is still checked adds
            // nothing; with three visible boxes checked the progress is 3 × 20 = 60.
            if (box.getVisibility() == View.VISIBLE && box.isChecked()) {
                done++;
            }
        }
        Bundle data = new Bundle();
        data.putString("title", HabitAnalysisOneActivity.habitTitle[index]);
        data.putInt("progress", done * 20);
        // True when the habit was unchecked.
        data.putBoolean("isCancleHabit", !checked);
        CommandEvent event = new CommandEvent(3);
        event.data = data;
        EventBus.getDefault().post(event);
    }
}
