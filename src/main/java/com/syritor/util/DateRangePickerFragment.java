/*
 * Shows a two-tab dialog for choosing the start and end of a date range, both capped at the
 * current moment, and hands the six date parts to a listener when OK is tapped. The start picker
 * comes from the inflated layout. The end picker is created afresh each time its tab is selected,
 * with the start date as its minimum, and is removed again when the start tab is reselected.
 * setSelectedDate is shared by both pickers' change listeners: it rewrites the header year and
 * date for whichever tab is active and, on the end tab, also stores the end date in fields.
 * onClick later combines those fields with the start picker's current value. A listener has to be
 * supplied through newInstance, initialize or the setter before OK is used.
 */
package com.syritor.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.syritor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRangePickerFragment extends DialogFragment implements View.OnClickListener {
    /**
     * Tab 0 holds the start picker and tab 1 the end picker; setSelectedDate branches on this
     * index, so the order of the addTab calls matters.
     */
    private TabHost tabHost;
    private TabHost.TabSpec startDatePage;
    private TabHost.TabSpec endDatePage;
    /**
     * Set to the current epoch milliseconds when the view is created.
     */
    long now1;
    boolean is24HourMode;

    @Override
    public void onClick(View v) {

        // The dialog is dismissed before the selection is checked, so an invalid range also closes
        // it and only shows the message.
        dismiss();

        switch (v.getId()) {

            case R.id.tvDatePickerRangeSelectionOK:

                // Start values are read straight from the start picker. End values come from the
                // fields that setSelectedDate filled while the end tab was active, because the end
                // picker is removed from the layout when the start tab is shown again.
                Date startDate = new Date(startDatePicker.getYear(), startDatePicker.getMonth(), startDatePicker.getDayOfMonth());
                Date endDate = new Date(endYear, endMonthOfYear, endDayOfMonth);

                // The listener is called only when Utils.dateRangeValiudator returns true for the
                // pair.
                Boolean isvalid = Utils.dateRangeValiudator(startDate, endDate);
                if (isvalid) {
                    // Equal or not, the listener receives the same six values: start day, month
                    // and year, then end day, month and year, with months zero-based as DatePicker
                    // reports them.
                    if (startDate.compareTo(endDate) == 0) {

                        onDateRangeSelectedListener.onDateRangeSelected(startDatePicker.getDayOfMonth(),
                                startDatePicker.getMonth(), startDatePicker.getYear(), endDayOfMonth, endMonthOfYear, endYear);

                    } else {

                        onDateRangeSelectedListener.onDateRangeSelected(startDatePicker.getDayOfMonth(), startDatePicker.getMonth(), startDatePicker.getYear(), endDayOfMonth, endMonthOfYear, endYear);

                    }
                } else {
                    Utils.showMessage("Invalid Date");
                }

                break;

            case R.id.tvDatePickerRangeSelectionCancel:
                dismiss();
                break;
        }

    }

    /**
     * Months are zero-based as DatePicker returns them, so a range in January arrives with 0 as
     * the month.
     */
    public interface OnDateRangeSelectedListener {
        void onDateRangeSelected(int startDay, int startMonth, int startYear, int endDay, int endMonth, int endYear);
    }

    /**
     * Set by newInstance, initialize or setOnDateRangeSelectedListener; it must be non-null before
     * OK is tapped, since onClick calls it without a check.
     */
    private OnDateRangeSelectedListener onDateRangeSelectedListener;

    private AppCompatTextView
            tvDatePickerSelectedDate,
            tvDatePickerSelectedYear;

    private AppCompatTextView tvDatePickerRangeSelectionCancel;
    private AppCompatTextView tvDatePickerRangeSelectionOK;

    private void changetabs(TabWidget widget) {
        TabWidget mTabWidget;
        mTabWidget = widget;
        for (int i = 0; i < mTabWidget.getChildCount(); i++) {
            View v = mTabWidget.getChildAt(i);

            v.setBackgroundResource(R.drawable.tab_selector);

        }
    }

    private DatePicker startDatePicker;
    private DatePicker endDatePicker;

    /**
     * End date recorded by setSelectedDate while tab 1 is current and read by onClick. Each visit
     * to the end tab resets it to today, because a fresh end picker starts at the current date and
     * records it.
     */
    private int endDayOfMonth, endMonthOfYear, endYear;

    /**
     * Stating DateRangePickerFragment Dialog Fragment.
     *
     * @param onDateSelectedListener The interface OnDateSelectedListener is
     *                               implemented by activity for getting
     *                               selected date from DateRangePickerFragment.
     * @param is24Hour               should Calendar be in 24hour or 12Hour
     */
    public static DateRangePickerFragment newInstance(OnDateRangeSelectedListener onDateSelectedListener, boolean is24Hour) {
        DateRangePickerFragment dateRangePickerFragment = new DateRangePickerFragment();
        dateRangePickerFragment.initialize(onDateSelectedListener, is24Hour);
        return dateRangePickerFragment;
    }

    /**
     * Usable on an existing instance instead of newInstance; it only stores the listener and the
     * flag in fields.
     */
    public void initialize(OnDateRangeSelectedListener onDateSelectedListener, boolean is24Hour) {
        this.onDateRangeSelectedListener = onDateSelectedListener;
        is24HourMode = is24Hour;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.date_range_picker, container, false);
        // Removes the dialog's title bar; requestFeature has to run before the window's content is
        // set, which DialogFragment does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        tabHost = view.findViewById(R.id.tabHost);

        //StartDate and end date tabs
        startDatePicker = view.findViewById(R.id.start_date_picker);


        tvDatePickerSelectedYear = view.findViewById(R.id.tvDatePickerRangeSelectedYear);
        tvDatePickerSelectedDate = view.findViewById(R.id.tvDatePickerRangeSelectedDate);

        tabHost.findViewById(R.id.tabHost);
        // A TabHost looked up from a layout must be set up before tabs are added to it.
        tabHost.setup();
        // These tags are compared in the tab-change listener to tell which tab became active.
        startDatePage = tabHost.newTabSpec(Constants.TAB_FROM_DATE_TAG);
        startDatePage.setContent(R.id.start_date_group);
        startDatePage.setIndicator(getString(R.string.title_tab_start_date));

        endDatePage = tabHost.newTabSpec(Constants.TAB_TO_DATE_TAG);
        endDatePage.setContent(R.id.end_date_group);
        endDatePage.setIndicator(getString(R.string.title_tab_end_date));

        tabHost.addTab(startDatePage);
        tabHost.addTab(endDatePage);

        Calendar currenttime = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        // The start picker's maximum is the moment of creation, so no future start date can be
        // picked.
        now1 = calendar.getTimeInMillis();
        long maxmilli = calendar.getTimeInMillis();

        startDatePicker.setMaxDate(maxmilli);
        // Initialises the start picker to today and shows its date in the header.
        setupDatePickers(startDatePicker);

        tvDatePickerRangeSelectionCancel = view.findViewById(R.id.tvDatePickerRangeSelectionCancel);
        tvDatePickerRangeSelectionOK = view.findViewById(R.id.tvDatePickerRangeSelectionOK);

        // Both the OK and Cancel texts route to onClick, which switches on the view id.
        tvDatePickerRangeSelectionOK.setOnClickListener(DateRangePickerFragment.this);
        tvDatePickerRangeSelectionCancel.setOnClickListener(DateRangePickerFragment.this);

        // Change background color of current tab
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String s) {
                // Every tab is first reset to the unselected look; then the current one alone gets
                // the selected background and a white title.
                for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                    tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff")); // unselected
                    TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); //Unselected Tabs
                    tv.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }

                tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).setBackgroundColor(Color.parseColor("#0B1B32")); // selected
                TextView tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title); // for Selected Tab
                tv.setTextColor(getResources().getColor(R.color.white));

                // Returning to the start tab removes the end picker added for the end tab, so at
                // most one end picker exists at a time, and the header goes back to the start
                // date.
                if (s.equals(Constants.TAB_FROM_DATE_TAG)) {
                    LinearLayout end_date_group = (LinearLayout) view.findViewById(R.id.end_date_group);
                    try {
                        end_date_group.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setSelectedDate(startDatePicker.getYear(),
                            startDatePicker.getMonth(),
                            startDatePicker.getDayOfMonth());
                }

                if (s.equals(Constants.TAB_TO_DATE_TAG)) {

                    // A new end picker is created on each switch to the end tab, so its minimum
                    // reflects the start date chosen at that moment.
                    DatePicker endDatePicker = new DatePicker(getActivity());
                    LinearLayout end_date_group = (LinearLayout) view.findViewById(R.id.end_date_group);
                    LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lparam.topMargin = -180;
                    endDatePicker.setLayoutParams(lparam);
                    end_date_group.addView(endDatePicker);

                    // Sets the picker's limits, initialises it to today and records that date as
                    // the end date.
                    setupEndDatePickers(endDatePicker);

                }

            }
        });

        // select the first page as default
        tabHost.setCurrentTab(1);
        // After addTab the first tab is already current, so selecting it alone would not fire the
        // listener. Switching to tab 1 and back runs it for both tabs. That styles them and
        // records today as the end date, then removes the end picker and shows the start date.
        tabHost.setCurrentTab(0);

        return view;
    }

    /**
     * Initialises the given picker to today with a listener that refreshes the header on each
     * change, then shows the start picker's date; onCreateView passes the start picker here.
     */
    private void setupDatePickers(DatePicker datePicker) {

        Calendar nowCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();

        datePicker.init(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int
                            day_of_month) {
                        setSelectedDate(year, month, day_of_month);
                    }
                });

        setSelectedDate(startDatePicker.getYear(),
                startDatePicker.getMonth(),
                startDatePicker.getDayOfMonth());

    }

    private void setupEndDatePickers(DatePicker datePicker) {

        Calendar nowCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();

        int d = startDatePicker.getDayOfMonth();
        int y = startDatePicker.getYear();
        int m = startDatePicker.getMonth();

        // Only day, year and month are replaced, so the minimum keeps the current time of day; a
        // start date of today therefore gives a minimum of about now.
        todayCalendar.set(Calendar.DAY_OF_MONTH, d);
        todayCalendar.set(Calendar.YEAR, y);
        todayCalendar.set(Calendar.MONTH, m);

        String TAG = getClass().getSimpleName();
        String msg1 = "d :- " + d + " y :- " + y + " m :- " + m;
        // The end date may range from the start date up to the current moment.
        datePicker.setMaxDate(System.currentTimeMillis());
        datePicker.setMinDate(todayCalendar.getTimeInMillis());

        // Starts at today whatever the earlier end choice was; while this tab is current, the
        // listener records each change as the end date.
        datePicker.init(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH),
                nowCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker datePicker, int year, int month, int
                            day_of_month) {
                        setSelectedDate(year, month, day_of_month);
                    }
                });

        // Records the initial date so the end fields hold a value even if the user never moves the
        // end picker.
        setSelectedDate(datePicker.getYear(),
                datePicker.getMonth(),
                datePicker.getDayOfMonth());

    }

    /**
     * Formats the date for the header and, only while tab 1 is current, also stores it as the end
     * date. On tab 0 it just updates the header, since the start date is read from the picker
     * itself.
     */
    private void setSelectedDate(int year, int monthOfYear, int dayOfMonth) {

        int currentTab = tabHost.getCurrentTab();
        String TAG = getClass().getSimpleName();
        String msg1 = "currentTab :- " + currentTab;

        if (currentTab == 1) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);

            endDayOfMonth = dayOfMonth;
            endMonthOfYear = monthOfYear;
            endYear = year;

            Calendar todayCalendar = Calendar.getInstance();

            int d = startDatePicker.getDayOfMonth();
            int y = startDatePicker.getYear();
            int m = startDatePicker.getMonth();

            todayCalendar.set(Calendar.DAY_OF_MONTH, d);
            todayCalendar.set(Calendar.YEAR, y);
            todayCalendar.set(Calendar.MONTH, m);

            // The pattern gives the full weekday, abbreviated month and two-digit day in the first
            // configured locale; the year goes to its own text view.
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd", getResources().getConfiguration().getLocales().get(0));
            String selectedDate = dateFormat.format(calendar.getTime());

            tvDatePickerSelectedYear.setText(year + "");
            tvDatePickerSelectedDate.setText(selectedDate);

        } else {

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMM dd", getResources().getConfiguration().getLocales().get(0));
            String selectedDate = dateFormat.format(calendar.getTime());

            tvDatePickerSelectedYear.setText(year + "");
            tvDatePickerSelectedDate.setText(selectedDate);

        }
    }

    private void setTabColor(int index) {
        TextView tv = (TextView) tabHost.getTabWidget().getChildAt(index).findViewById(android.R.id.title);
        tv.setTextColor(getResources().getColor(R.color.white));

        Drawable background = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).getBackground();
        int filterColor = Color.WHITE;
        background.setColorFilter(filterColor, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to size.
        if (getDialog() == null) {
            return;
        }

        // Full width and WRAP_CONTENT height
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Replaces any listener set through newInstance or initialize.
     */
    public void setOnDateRangeSelectedListener(OnDateRangeSelectedListener onDateRangeSelectedListener) {
        this.onDateRangeSelectedListener = onDateRangeSelectedListener;
    }


    /**
     * Sets the text color of all tab titles.
     */

    private void designTabIndicator() {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView textview = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            textview.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }
    }
}
