/*
 * Shows the CountryCodeController list as "name +code" rows, hands the tapped pair to a listener
 * and then closes. The listener travels through a static field that enterActivity sets before the
 * activity starts, so only one caller at a time can wait for a choice. The field is cleared when
 * the activity really finishes.
 */
package com.velnenex.ui.activity.user.countrycode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velnenex.account.R;
import com.velnenex.period.base.activity.MenstrualBaseActivity;

import java.util.ArrayList;
import java.util.List;

/** Pick a country code from a list; the listener gets the name and the code. */
public class CountryCodeActivity extends MenstrualBaseActivity {
    private static CountryCodeController.CountryCodeListener listener;

    public static void enterActivity(Context context, CountryCodeController.CountryCodeListener l) {
        listener = l;
        Intent intent = new Intent(context, CountryCodeActivity.class);
        // NEW_TASK lets a Context that is not an activity start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_country_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarCommon.setTitle("选择国家和地区");
        List<String> items = new ArrayList<String>();
        for (String[] c : CountryCodeController.COUNTRIES) {
            // Rows keep the order of COUNTRIES, so the click position indexes the array directly;
            // for example, position 0 gives the first name and code pair.
            items.add(c[0] + " +" + c[1]);
        }
        ListView list = (ListView) findViewById(R.id.lv_country_code);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] c = CountryCodeController.COUNTRIES[position];
                if (listener != null) {
                    listener.onSelected(c[0], c[1]);
                }
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only when finishing and not on a destroy caused by a configuration change, so a
        // recreated screen keeps its listener.
        if (isFinishing()) listener = null;
    }
}
