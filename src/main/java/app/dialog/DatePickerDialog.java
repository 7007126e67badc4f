/*
 * Dialog that shows a date picker preset to today, reports the first date the user picks, then
 * closes itself. initDatePicker registers onDateSet as the picker's change listener. onDateSet
 * formats the date as day-month-year with a one-based month and passes that string to the
 * listener. Only the listener constructor stores a listener and context; with the other two
 * constructors a pick just dismisses the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.DatePicker;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.util.AppLogger;

import java.util.Calendar;

public class DatePickerDialog extends Dialog {
    protected DatePicker datePicker;
    private DateSelectListener listener;
    private Context context;
    public DatePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_one_time);
        initDatePicker();
    }

    public DatePickerDialog(Context context, DateSelectListener dateSelectListener) {
        super(context,R.style.style_dialog2);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.listener = dateSelectListener;
        setContentView(R.layout.dialog_pick_one_time);
        initDatePicker();
    }

    public DatePickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pick_one_time);
        initDatePicker();
    }

    private void initDatePicker() {
        datePicker = (DatePicker) findViewById(R.id.datePickerFrom);
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar's zero-based month is passed unchanged, matching the zero-based month
        // DatePicker.init expects.
        datePicker.init(year, month, day, this::onDateSet);
        getWindow().getAttributes().windowAnimations =
                R.style.PopupAnimation;
        setCanceledOnTouchOutside(true);
    }

    private void onDateSet(DatePicker v, int y, int m, int d) {
        AppLogger.logDebug("Logtime","Time: "+d+"-"+m+"-"+y);
        if (listener != null) {
            // DatePicker months run 0 to 11, so m+1 is needed: d=5 with m=2 yields "5-3-" followed
            // by the year.
            listener.onDateSelected(d+"-"+(m+1)+"-"+y);
        }
        // Dismissing inside the change listener means a single tap on a day closes the dialog.
        dismiss();
    }

    public interface DateSelectListener{
        public void onDateSelected(String date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
