/*
 * Robolectric tests of four helpers in util: play-count text, policy URLs built from the package
 * name, DateHelper's calendar fields, month lengths and formatting, and PrefUtil's stored baby
 * setting.
 */
package com.melnodex.picturebooks.util;

import android.content.Context;
import android.content.ContextWrapper;

import com.melnodex.picturebooks.model.BabySetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void playCountsBelowHundredPlainAndInWan() {
        // Worked bounds: counts under 100 give "<100", counts from 100 to 9999 are shown as they
        // are, and from 10000 on they are shown in 万 rounded down, so 29999 gives "2万", not "3万".
        assertEquals("<100", TextFormatUtil.formatCount(99));
        assertEquals("100", TextFormatUtil.formatCount(100));
        assertEquals("9999", TextFormatUtil.formatCount(9999));
        assertEquals("1万", TextFormatUtil.formatCount(10000));
        assertEquals("2万", TextFormatUtil.formatCount(29999));
    }

    @Test
    public void policyUrlsFollowThePackageGroup() {
        Context app = RuntimeEnvironment.getApplication();
        String base = "http://www.privacy-docs.example/app_privacy/";
        // The app's own package gets the "_a" pages, any other package the "_b" pages, and both
        // carry the package in pkg.
        assertEquals(base + "privacy_policy_a.html?pkg=com.melnodex.picturebooks", PrivacyUtil.getPrivacyPolicyUrl(app));
        assertEquals(base + "usr_policy_a.html?pkg=com.melnodex.picturebooks", PrivacyUtil.getUserPolicyUrl(app));
        Context other = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        };
        assertEquals(base + "privacy_policy_b.html?pkg=com.example.other", PrivacyUtil.getPrivacyPolicyUrl(other));
        assertEquals(base + "usr_policy_b.html?pkg=com.example.other", PrivacyUtil.getUserPolicyUrl(other));
        assertEquals("http://privacy-docs.example/app_privacy/privacy_guide.html?pkg=com.example.other",
                PrivacyUtil.getPrivacyGuideUrl(other));
    }

    @Test
    public void dateHelperFieldsMonthLengthsAndFormat() {
        // Months are zero-based Calendar constants, and 2024 is a leap year, so February 29 is a
        // valid date.
        Date date = DateHelper.getDate(2024, Calendar.FEBRUARY, 29);
        assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTime(), date);
        assertEquals(2024, DateHelper.getYear(date));
        assertEquals(Calendar.FEBRUARY, DateHelper.getMonth(date));
        assertEquals(29, DateHelper.getDay(date));
        assertEquals(29, DateHelper.getDaysOfMonth(date));
        // The month length is taken from a year and month as well as from a date: 28 for February
        // in 2023, 30 for April and 31 for December.
        assertEquals(28, DateHelper.getDaysOfMonth(2023, Calendar.FEBRUARY));
        assertEquals(30, DateHelper.getDaysOfMonth(2024, Calendar.APRIL));
        assertEquals(31, DateHelper.getDaysOfMonth(2024, Calendar.DECEMBER));
        // The formatted month is one-based: FEBRUARY becomes "2月".
        assertEquals("2024年2月29日", DateHelper.formatDate(date.getTime()));
        Calendar before = Calendar.getInstance();
        before.add(Calendar.YEAR, -3);
        // The two "now" readings differ slightly, so a 1000 ms tolerance is allowed.
        assertEquals(before.getTimeInMillis(), DateHelper.dateBefore(3).getTime(), 1000);
    }

    @Test
    public void babySettingRoundTrip() {
        // Null before any save, which relies on each Robolectric test starting with empty
        // preferences.
        assertNull(PrefUtil.getBabySetting());
        BabySetting setting = new BabySetting();
        setting.sex = 1;
        // The millisecond part (123) checks that the full long value survives the round trip.
        setting.timestamp = 1650000000123L;
        PrefUtil.saveBabySetting(setting);
        BabySetting read = PrefUtil.getBabySetting();
        assertEquals(1, read.sex);
        assertEquals(1650000000123L, read.timestamp);
    }
}
