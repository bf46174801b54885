/*
 * One Robolectric test of SimpleCalendarView's year, month and day wheels. Changing the month or
 * year resizes the day wheel to that month's length and clamps the selected day, while a day that
 * fits stays. The test sets each wheel's position and then calls onWheelSelected itself with the
 * index and label, as a wheel would.
 */
package com.melnodex.picturebooks.widget;

import android.app.Activity;
import android.os.Looper;

import com.melnodex.picturebooks.R;
import com.melnodex.picturebooks.util.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimpleCalendarViewTest {

    @Test
    public void changingMonthOrYearClampsTheDay() {
        // attached to a window, as in the popup, so that its posts run
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.dialog_setting_msg);
        SimpleCalendarView calendar = (SimpleCalendarView) activity.findViewById(R.id.scv_birtyday);
        // The range starts in 2020, so year index 3 is 2023.
        calendar.setStartDate(DateHelper.getDate(2020, Calendar.JANUARY, 1));
        calendar.setEndDate(DateHelper.getDate(2025, Calendar.DECEMBER, 31));
        calendar.setSelectedDate(DateHelper.getDate(2024, Calendar.JANUARY, 31));
        WheelView years = (WheelView) calendar.findViewById(R.id.year);
        WheelView months = (WheelView) calendar.findViewById(R.id.month);
        WheelView days = (WheelView) calendar.findViewById(R.id.day);

        // 31 January to February of a leap year: the 29th
        months.setDefault(Calendar.FEBRUARY);
        calendar.onWheelSelected(Calendar.FEBRUARY, "2");
        // The calendar applies the change in posted work, which runs only when the main looper is
        // drained.
        shadowOf(Looper.getMainLooper()).idle();
        // February 2024 has 29 days, so 31 January is clamped to the 29th.
        assertEquals(29, days.getListSize());
        assertEquals(DateHelper.getDate(2024, Calendar.FEBRUARY, 29), calendar.getSelectedDate());

        // to 2023: the 28th
        years.setDefault(3);
        calendar.onWheelSelected(3, "2023");
        shadowOf(Looper.getMainLooper()).idle();
        // February 2023 has 28 days, so the 29th is clamped to the 28th.
        assertEquals(28, days.getListSize());
        assertEquals(DateHelper.getDate(2023, Calendar.FEBRUARY, 28), calendar.getSelectedDate());

        // a day that fits stays: 10 March
        days.setDefault(9);
        months.setDefault(Calendar.MARCH);
        calendar.onWheelSelected(Calendar.MARCH, "3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(31, days.getListSize());
        assertEquals(DateHelper.getDate(2023, Calendar.MARCH, 10), calendar.getSelectedDate());
    }
}
