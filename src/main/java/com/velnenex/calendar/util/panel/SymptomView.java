/*
 * Lists the period-pain box and one box per symptom from SymptomDescRepository, reading their
 * states from the shared day record. Edits never change the stored SymptomModel in place. Each
 * edit builds a new model from the old symptom ids, pain value and custom text, stores it on the
 * record and saves. Checking a symptom also posts StateEvent 7 for it.
 */
package com.velnenex.calendar.util.panel;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.velnenex.calendar.mananger.analysis.SymptomDescRepository;
import com.velnenex.calendar.model.SymptomAnalysisModel;
import com.velnenex.calendar.model.SympDescModel;
import com.velnenex.calendar.model.SymptomModel;
import com.velnenex.calendar.response.StateEvent;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Symptom panel: one check box per known symptom (symptom.json) and one for period pain. Checking
 * a symptom records it and shows the health-analysis tip for it (StateEvent 7).
 */
public class SymptomView extends DayRecordPanel {

    private LinearLayout layout;
    private CheckBox painBox;
    private List<CheckBox> boxes;
    /**
     * Set while showRecord checks the boxes, so rebinding doesn't save.
     */
    private boolean binding;

    public SymptomView(Context context) {
        super(context);
    }

    @Override
    protected View createView(Context context) {
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        boxes = new ArrayList<CheckBox>();
        painBox = new CheckBox(context);
        painBox.setText("痛经");
        painBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton b, boolean checked) {
                if (!binding && record != null) {
                    SymptomModel s = symptom();
                    // Pain is stored as 1 or 0, keeping the symptom ids and custom text as they
                    // were.
                    record.setmSymptom(new SymptomModel(s.getSymptoms(), checked ? 1 : 0, s.getSympCustom()));
                    save();
                }
            }
        });
        layout.addView(painBox);
        return layout;
    }

    private SymptomModel symptom() {
        // With no stored symptom a new SymptomModel() is used; it reaches the record only when an
        // edit saves.
        return record.getmSymptom() != null ? record.getmSymptom() : new SymptomModel();
    }

    @Override
    protected void showRecord() {
        binding = true;
        List<SympDescModel> known = SymptomDescRepository.getInstance().symptoms;
        // Boxes are added only for repository entries beyond those already built, so a repository
        // that grew gets extra boxes while existing ones are kept. Box i always matches
        // known.get(i), which relies on the repository keeping its order.
        for (int i = boxes.size(); i < known.size(); i++) {
            final SympDescModel desc = known.get(i);
            CheckBox box = new CheckBox(context);
            box.setText(desc.name);
            box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton b, boolean checked) {
                    if (!binding && record != null) {
                        onSymptomChanged(desc, checked);
                    }
                }
            });
            boxes.add(box);
            layout.addView(box);
        }
        SymptomModel s = symptom();
        painBox.setChecked(s.getIntTongjing() > 0);
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).setChecked(contains(s.getSymptoms(), known.get(i).id));
        }
        binding = false;
    }

    private static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }

    private void onSymptomChanged(SympDescModel desc, boolean checked) {
        SymptomModel s = symptom();
        List<Integer> ids = new ArrayList<Integer>();
        for (int i : s.getSymptoms()) {
            // Every copy of the id is dropped, and the id is appended again only when checked.
            // With ids [2, 5], checking 7 gives [2, 5, 7], unchecking 2 gives [5], and checking 5
            // again gives [2, 5].
            if (i != desc.id) {
                ids.add(i);
            }
        }
        if (checked) {
            ids.add(desc.id);
        }
        int[] array = new int[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        record.setmSymptom(new SymptomModel(array, s.getIntTongjing(), s.getSympCustom()));
        save();
        if (checked) {
            EventBus.getDefault().post(new StateEvent(7, new SymptomAnalysisModel(0, desc.id, 1, desc.name)));
        }
    }
}
