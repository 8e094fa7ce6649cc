/*
 * Binds a date picker dialog to an EditText in an Activity. Clicking the field opens the dialog.
 * The chosen date is shown in the field as day.month.year. and also stored as a yyyyMMdd string
 * for callers to read with getReversedDate. That stored value stays null until a date is picked,
 * and setReversedDateNull clears it again.
 */
package hr.rendatec.bitartizvjesce;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyEditTextDatePicker implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    EditText editText;
    Calendar calendar = Calendar.getInstance();
    Calendar calendarNow = Calendar.getInstance();
    private int yearThis;
    private int monthThis;
    private int dayThis;
    private Context context;
    private String reversedDate;

    /**
     * The context must be an Activity, because the cast and findViewById on it need one; any other
     * Context throws ClassCastException here.
     */
    public MyEditTextDatePicker(Context context, int resourceId) {
        final Activity activity = (Activity) context;
        this.editText = activity.findViewById(resourceId);
        this.editText.setOnClickListener(this);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The dialog starts from calendar's fields, and onDateSet updates calendarNow rather than
        // calendar.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        yearThis = year;
        monthThis = monthOfYear;
        dayThis = dayOfMonth;
        // Only the date fields are set, so the time of day from creation stays, but the yyyyMMdd
        // format ignores it.
        calendarNow.set(year, monthOfYear, dayOfMonth);
        updateDisplay();
    }

    private void updateDisplay() {
        // DatePicker months count from zero, hence the +1; day 5 and monthOfYear 2 show as "5.3."
        // followed by the year and a dot, and format as year then "0305".
        this.editText.setText(new StringBuilder().append(dayThis).append(".").append(monthThis + 1).append(".").append(yearThis).append("."));
        reversedDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(calendarNow.getTime());
        Log.d("reversed datexxxxxx:", reversedDate);
    }

    public String getReversedDate() {
        return reversedDate;
    }

    public void setReversedDateNull() {
        this.reversedDate = null;
    }

}
