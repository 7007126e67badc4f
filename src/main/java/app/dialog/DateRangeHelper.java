/*
 * Offers a popup menu for choosing a one-day filter range (today, yesterday or a picked date) and
 * hands the chosen label plus begin and end calendars to a DateRangeCallback. showMenu adds items
 * with IDs 0, 1 and 6, and onMenuItemClick switches on those IDs. IDs 0 and 1 report a range at
 * once, while 6 opens DatePickerDialog. Its day-month-year string goes to selectRange, which turns
 * it back into calendars and labels them with formatDateRange.
 */
package app.dialog;

import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.util.DateTimeUtils;

import java.util.Calendar;
import java.util.Date;

public class DateRangeHelper {
    /**
     * Chooses a label by comparing day-of-year numbers. When begin and end fall on the same day,
     * the label is yesterday plus the date if begin is one day before today, today if begin is
     * today in the same year, and otherwise the begin date alone. Differing days also show only
     * the begin date. Any exception falls back to the two calendars' toString joined by a dash.
     */
    public static String formatDateRange(Calendar c_begin, Calendar c_end) {
        try {
            Date begin = c_begin.getTime();
            Date end = c_end.getTime();
            Calendar calendar4Begin = Calendar.getInstance();
            calendar4Begin.setTime(begin);
            Calendar calendar4End = Calendar.getInstance();
            calendar4End.setTime(end);
            Calendar calendarNow = Calendar.getInstance();
            int dBegin = calendar4Begin.get(Calendar.DAY_OF_YEAR);
            int dEnd = calendar4End.get(Calendar.DAY_OF_YEAR);
            int dNow = calendarNow.get(Calendar.DAY_OF_YEAR);
            int dB = calendar4Begin.get(Calendar.YEAR);
            int dN = calendarNow.get(Calendar.YEAR);
            new StringBuilder().append("").append(dBegin).append("/ ").append(dEnd).append("/ ").append(c_begin)
                    .append("/ ").append(c_end).append("/ ").append(dNow);
            if (dBegin == dEnd) {
                // Only day-of-year numbers are compared here, so dNow 41 with dBegin 40 gives the
                // yesterday label.
                if (dNow - dBegin == 1) {
                    return App.getInstance().getString2(R.string.yesterday) + " (" + DateTimeUtils.dateDashFormat.format(calendar4Begin.getTime()) + ")";
                } else if (dBegin == dNow && dB == dN) {
                    return App.getInstance().getString2(R.string.to_day);
                } else {
                    return DateTimeUtils.dateDashFormat.format(calendar4Begin.getTime());
                }
            } else {
                return DateTimeUtils.dateDashFormat.format(calendar4Begin.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return c_begin + " - " + c_end;
        }
    }

    private static boolean onMenuItemClick(
            DateRangeCallback callback, BaseActivity activity, MenuItem item) {
        // begin is today at 00:00:00 and end is today at 23:59:59; milliseconds keep the current
        // value because only seconds, minutes and hours are set.
        Calendar begin = Calendar.getInstance();
        begin.set(Calendar.SECOND, 0);
        begin.set(Calendar.MINUTE, 0);
        begin.set(Calendar.HOUR_OF_DAY, 0);

        Calendar end = Calendar.getInstance();
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.HOUR_OF_DAY, 23);
        switch (item.getItemId()) {
            case 0:
                callback.onRangeSelected(App.getInstance().getString2(R.string.to_day),begin,end);
                break;
            case 1:
                // Both calendars take end's DATE minus 1 so they stay on the same day. Calendar is
                // lenient by default, so DATE 0 rolls back to the last day of the previous month.
                begin.set(Calendar.DATE,end.get(Calendar.DATE) - 1);
                end.set(Calendar.DATE,end.get(Calendar.DATE) - 1);
                callback.onRangeSelected(App.getInstance().getString2(R.string.yesterday),begin,end);
                break;
            // Item 6 only opens the picker; the range is reported later, from the dialog's
            // listener.
            case 6:
                showDatePicker(activity, callback);
                break;
            default:
                return false;
        }
        // Returns false on every path, so the click is never reported as consumed.
        return false;
    }

    private static void selectRange(DateRangeCallback callback, String rangeDate){
        Calendar beginFilterDate = Calendar.getInstance();
        // The same string is parsed twice so begin and end are separate objects; begin keeps the
        // parsed time, while end is moved to 23:59:59 below.
        beginFilterDate.setTime(DateTimeUtils.parseDate(rangeDate));
        Calendar endFilterDate = Calendar.getInstance();
        endFilterDate.setTime(DateTimeUtils.parseDate(rangeDate));
        endFilterDate.set(Calendar.SECOND, 59);
        endFilterDate.set(Calendar.MINUTE, 59);
        endFilterDate.set(Calendar.HOUR_OF_DAY, 23);
        callback.onRangeSelected(formatDateRange(beginFilterDate, endFilterDate), beginFilterDate, endFilterDate);
    }

    public static void showMenu(BaseActivity activity, View anchor, DateRangeCallback callback) {
        PopupMenu popup = new PopupMenu(activity, anchor, Gravity.END);
        popup.getMenu().add(0, 0, 1, activity.getResources().getString(R.string.to_day));
        popup.getMenu().add(0, 1, 2, activity.getResources().getString(R.string.yesterday));
        popup.getMenu().add(0, 6, 7, activity.getResources().getString(R.string.tuychinh));
        popup.setOnMenuItemClickListener(item -> onMenuItemClick(callback, activity, item));
        popup.show();
    }

    private static void showDatePicker(BaseActivity activity, DateRangeCallback callback) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, dateSelected -> selectRange(callback,dateSelected));
        datePickerDialog.show();
    }

    public interface DateRangeCallback {

        public void onRangeSelected(String displayDateRange, Calendar beginFilterDate,
                                    Calendar endFilterDate);
    }
 }
