/*
 * Three cascading spinners, built in code, let the user choose a province, city and area from
 * RegionManager. Filling a spinner selects an entry, and that refills the spinner below it, so one
 * fill of the province list populates all three levels. The three id fields hold the current
 * choice and go to onRegionSelected when OK is pressed or the dialog is cancelled.
 */
package com.velnenex.ui.widget.picker;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.velnenex.account.login.RegionManager;

import java.util.ArrayList;
import java.util.List;

/** Pick province, city and area (RegionManager); "确定" reports the choice, cancelling reports none (selected false). */
public abstract class RegionPickerDialog extends Dialog {
    private final Activity activity;
    /**
     * Current choice, seeded from the constructor; 0 means nothing is picked at that level and
     * makes fill fall back to the first entry.
     */
    private int provinceId;
    private int cityId;
    private int areaId;
    private Spinner provinceSpinner;
    private Spinner citySpinner;
    private Spinner areaSpinner;

    public RegionPickerDialog(Activity activity, int provinceId, int cityId, int areaId) {
        super(activity);
        this.activity = activity;
        this.provinceId = provinceId;
        this.cityId = cityId;
        this.areaId = areaId;
    }

    public abstract void onRegionSelected(boolean selected, int provinceId, int cityId, int areaId,
                                          String provinceNames, String cityNames, String areaNames);

    public abstract void onRegionChanged(String provinceNames, String cityNames, String areaNames);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择地区");
        // RegionManager is initialised before the first getChildren or getName call below.
        RegionManager.getInstance().init(activity.getApplicationContext());
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        provinceSpinner = new Spinner(activity);
        citySpinner = new Spinner(activity);
        areaSpinner = new Spinner(activity);
        root.addView(provinceSpinner);
        root.addView(citySpinner);
        root.addView(areaSpinner);
        Button ok = new Button(activity);
        ok.setText("确定");
        root.addView(ok);
        setContentView(root);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegionManager rm = RegionManager.getInstance();
                // selected is true only when an area id is set, so pressing OK with no area chosen
                // still reports false.
                onRegionSelected(areaId != 0, provinceId, cityId, areaId,
                        rm.getName(provinceId), rm.getName(cityId), rm.getName(areaId));
                dismiss();
            }
        });
        // Parent 0 yields the top-level list. This one call cascades: the province select fills
        // the cities and the city select fills the areas, so onRegionChanged fires three times,
        // area level first.
        fill(provinceSpinner, 0, provinceId);
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(android.content.DialogInterface dialog) {
                RegionManager rm = RegionManager.getInstance();
                onRegionSelected(false, provinceId, cityId, areaId, rm.getName(provinceId), rm.getName(cityId), rm.getName(areaId));
            }
        });
    }

    /** Fills a spinner with the children of parentId and selects selectedId (else the first). */
    private void fill(final Spinner spinner, int parentId, int selectedId) {
        final List<Integer> ids = RegionManager.getInstance().getChildren(parentId);
        List<String> labels = new ArrayList<String>();
        // Index of selectedId in the list, or 0 (the first entry) when it is absent, for example
        // after a parent change has reset it to 0.
        int selection = 0;
        for (int i = 0; i < ids.size(); i++) {
            labels.add(RegionManager.getInstance().getName(ids.get(i)));
            if (ids.get(i) == selectedId) selection = i;
        }
        spinner.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, labels));
        // The old listener is detached before setSelection so the programmatic change is not
        // reported through it; select is called directly instead.
        spinner.setOnItemSelectedListener(null);
        // On an empty list nothing is selected and the spinners below are not refilled.
        if (!ids.isEmpty()) {
            spinner.setSelection(selection);
            select(spinner, ids.get(selection));
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ids is the list captured for this adapter, so position maps to the id shown.
                select(spinner, ids.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Stores the id for the spinner's level and refills the level below. Choosing a different
     * province, for example 12 after 11, clears city and area to 0, so their lists start at the
     * first entry. Reporting the same id again keeps the lower choices.
     */
    private void select(Spinner spinner, int id) {
        RegionManager rm = RegionManager.getInstance();
        if (spinner == provinceSpinner) {
            if (provinceId != id) {
                cityId = 0;
                areaId = 0;
            }
            provinceId = id;
            fill(citySpinner, id, cityId);
        } else if (spinner == citySpinner) {
            if (cityId != id) areaId = 0;
            cityId = id;
            fill(areaSpinner, id, areaId);
        } else {
            areaId = id;
        }
        onRegionChanged(rm.getName(provinceId), rm.getName(cityId), rm.getName(areaId));
    }
}
