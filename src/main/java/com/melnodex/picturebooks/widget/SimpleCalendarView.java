/*
 * Date picker made of three wheels for year, month and day, limited to the years between a start
 * and an end date. onFinishInflate inflates the wheels, fills in default bounds and a default
 * selection, then loads the lists. The setters and getSelectedDate use those wheels and the year
 * list, so they must run after inflation. Changing the year or month recounts the days of that
 * month and rebuilds the day wheel, keeping the chosen day where it still fits.
 */
package com.melnodex.picturebooks.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.util.DateHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SimpleCalendarView extends LinearLayout implements WheelView.OnSelectListener {

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;

    private Date startDate;
    private Date endDate;
    private Date selectedDate;
    /**
     * Year strings shown on the year wheel; a wheel index maps back to a year through this list.
     */
    private List<String> yearList;
    private List<String> monthList;

    public SimpleCalendarView(Context context) {
        this(context, null);
    }

    public SimpleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        updateYearWheel();
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        updateYearWheel();
    }

    public Date getSelectedDate() {
        // Wheel indexes are zero-based. The day index gets 1 added to make a day of month, while
        // the month index is passed unchanged; for example, year 2004, month index 1 and day index
        // 28 ask DateHelper for 2004, 1, 29.
        int day = dayWheel.getSelected() + 1;
        return DateHelper.getDate(
                Integer.parseInt(yearList.get(yearWheel.getSelected())),
                monthWheel.getSelected(),
                day);
    }

    public void setSelectedDate(Date selectedDate) {
        // Any exception ends the remaining steps silently, leaving the wheels as they were set up
        // to that point.
        try {
            this.selectedDate = selectedDate;
            // The year position is the offset from the start year; for example, 2004 with the
            // default start of 1900 gives index 104.
            int yearPos = DateHelper.getYear(selectedDate) - DateHelper.getYear(startDate);
            yearWheel.setDefault(yearPos);
            int month = DateHelper.getMonth(selectedDate);
            monthWheel.setDefault(month);
            int day = DateHelper.getDay(selectedDate);
            int dayCount = DateHelper.getDaysOfMonth(selectedDate);
            // The day list is rebuilt only when the selected month has a different number of days
            // than the wheel shows.
            if (dayCount != dayWheel.getListSize()) {
                ArrayList<String> dayList = new ArrayList<>();
                for (int i = 1; i <= dayCount; i++) {
                    dayList.add(String.valueOf(i));
                }
                dayWheel.refreshData(dayList);
            }
            dayWheel.setDefault(day - 1);
        } catch (Exception e) {
        }
    }

    private void updateYearWheel() {
        int start = DateHelper.getYear(startDate);
        int end = DateHelper.getYear(endDate);
        ArrayList<String> list = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            list.add(String.valueOf(i));
        }
        yearList = list;
        yearWheel.refreshData(list);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The wheels exist only after this inflation, so every method that touches them depends on
        // this having run.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_time_picker, this);
        yearWheel = (WheelView) findViewById(R.id.year);
        monthWheel = (WheelView) findViewById(R.id.month);
        dayWheel = (WheelView) findViewById(R.id.day);
        yearWheel.setOnSelectListener(this);
        // Only year and month changes are observed, since only they can change the length of the
        // month.
        monthWheel.setOnSelectListener(this);

        // Unset bounds default to 1 February of 1900 and of 2100, giving 201 years on the wheel;
        // only the year part of each bound is used.
        if (startDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1900);
            calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
            calendar.set(Calendar.DATE, 1);
            startDate = calendar.getTime();
        }
        if (endDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2100);
            calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
            calendar.set(Calendar.DATE, 1);
            endDate = calendar.getTime();
        }
        // The default selection is 1 February of the year twenty years before the current one.
        if (selectedDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, DateHelper.getYear(new Date()) - 20);
            calendar.set(Calendar.MONTH, Calendar.FEBRUARY);
            calendar.set(Calendar.DATE, 1);
            selectedDate = calendar.getTime();
        }

        yearWheel.setData(getYearData());
        monthWheel.setData(getMonthData());
        dayWheel.setData(getDayData());
        // Applied last, after all three lists exist, so the positions it sets fall inside them.
        setSelectedDate(selectedDate);
    }

    /**
     * Also records yearList, which getSelectedDate and onWheelSelected use to turn a wheel index
     * into a year.
     */
    private ArrayList<String> getYearData() {
        int start = DateHelper.getYear(startDate);
        int end = DateHelper.getYear(endDate);
        ArrayList<String> list = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            list.add(String.valueOf(i));
        }
        yearList = list;
        return list;
    }

    private ArrayList<String> getMonthData() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            list.add(String.valueOf(i));
        }
        monthList = list;
        return list;
    }

    private ArrayList<String> getDayData() {
        int dayCount = DateHelper.getDaysOfMonth(selectedDate);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 1; i <= dayCount; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    public String getYear() {
        return dayWheel == null ? null : yearWheel.getSelectedText();
    }

    public String getMonth() {
        return monthWheel == null ? null : monthWheel.getSelectedText();
    }

    public String getDay() {
        return dayWheel == null ? null : dayWheel.getSelectedText();
    }

    @Override
    public void onWheelSelected(int index, String text) {
        // Posted to the view's message queue, so the recount runs after the current select
        // callback returns and reads the wheels' settled selections.
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    int daySelected = dayWheel.getSelected();
                    int count = DateHelper.getDaysOfMonth(
                            Integer.parseInt(yearList.get(yearWheel.getSelected())),
                            monthWheel.getSelected());
                    if (count != dayWheel.getListSize()) {
                        ArrayList<String> dayList = new ArrayList<>();
                        for (int i = 1; i <= count; i++) {
                            dayList.add(String.valueOf(i));
                        }
                        dayWheel.refreshData(dayList);
                        // For example, day 31 (index 30) is selected and the month changes to one
                        // with 30 days; index 30 is not below 30, so the wheel moves to index 29,
                        // day 30.
                        if (daySelected >= count) {//if dayPos out of bound, set to the last position
                            dayWheel.setDefault(count - 1);
                        } else {//keep dayPos unchanged
                            dayWheel.setDefault(daySelected);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    public void onWheelScrolled(int index, String text) {

    }
}
