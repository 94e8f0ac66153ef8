/*
 * Builds one row per poop record showing its time, colour name and shape name, plus a red delete
 * link. The colour and shape name lists come from a ChouchouController that is made and injected
 * on first use, and each name is looked up by position in those lists. A delete flags the model,
 * hands it to markDeleted, calls syncRecords(false) and posts event 1003 on the EventBus so that
 * the owning screen can drop the row.
 */
package com.velnenex.calendar.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenex.calendar.R;
import com.velnenex.calendar.app.AppInjector;
import com.velnenex.calendar.controller.ChouchouController;
import com.velnenex.calendar.model.ChouchouModel;
import com.velnenex.calendar.model.ChouchouSelectionModel;
import com.velnenex.calendar.response.ChouchouEvent;
import com.velnenex.calendar.util.DateFormatter;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Poop records of the record screen (all recent ones, or those of one day): time, colour, shape
 * and a delete link. Deleting marks the record deleted (to be removed on the server at the next
 * sync) and posts ChouchouEvent 1003 so the screen drops it.
 */
public class ChouchouRecentRecordAdapter extends ListItemAdapter<ChouchouModel> {

    /** Protocol colour code of each colour choice, in the order of the choices. */
    static final int[] COLOR_CODES = {2, 7, 1, 10, 6, 8, 5, 3, 12, 9, 4, 11};

    /**
     * True for the all-records list, whose times also show the date; false for a single day's
     * list, which shows only HH:mm.
     */
    private final boolean allRecords;
    private ChouchouController controller;
    private List<ChouchouSelectionModel> colors;
    private List<ChouchouSelectionModel> shapes;

    public ChouchouRecentRecordAdapter(Context context, List<ChouchouModel> records, boolean allRecords) {
        super(context, records);
        this.allRecords = allRecords;
    }

    /**
     * colors and shapes are filled only together with the controller and stay null until then, so
     * getView calls this before it reads them.
     */
    private ChouchouController controller() {
        if (controller == null) {
            controller = new ChouchouController();
            AppInjector.inject(controller);
            colors = controller.getSelectionColors();
            shapes = controller.getSelectionTextures();
        }
        return controller;
    }

    static String colorName(List<ChouchouSelectionModel> colors, int code) {
        // This is a reverse lookup: the index of the code in COLOR_CODES picks the name. Example:
        // code 7 is at index 1, so the result is colors.get(1).name; a code that is not found, or
        // whose index lies beyond the list, gives "".
        for (int i = 0; i < COLOR_CODES.length && i < colors.size(); i++) {
            if (COLOR_CODES[i] == code) {
                return colors.get(i).name;
            }
        }
        return "";
    }

    static String shapeName(List<ChouchouSelectionModel> shapes, int shape) {
        // Shapes are numbered from 1, so shape 1 is shapes.get(0); zero, negative values and
        // values past the list size all give "".
        return shape >= 1 && shape <= shapes.size() ? shapes.get(shape - 1).name : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ChouchouModel model = getItem(position);
        controller();
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        TextView text = new TextView(context);
        String time = DateFormatter.format(model.getDatetime() * 1000, allRecords ? "M月d日 HH:mm" : "HH:mm");
        text.setText(time + "  " + colorName(colors, model.getColor()) + "  " + shapeName(shapes, model.getShape()));
        row.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView delete = new TextView(context);
        delete.setId(R.id.tv_chouchou_delete);
        delete.setText("删除");
        delete.setTextColor(context.getResources().getColor(R.color.red_b));
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                model.setIs_delete(1);
                controller().markDeleted(model);
                controller().syncRecords(false);
                EventBus.getDefault().post(new ChouchouEvent(1003, model));
            }
        });
        row.addView(delete);
        return row;
    }
}
