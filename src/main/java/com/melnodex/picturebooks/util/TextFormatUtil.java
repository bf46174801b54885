/*
 * Formats counts for display and strips whitespace from strings.
 */
package com.melnodex.picturebooks.util;

import com.melnodex.picturebooks.App;
import com.melnodex.picturebooks.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextFormatUtil {

    public static String formatCount(int count) {
        // Counts below 100, including negative ones, all show one fixed resource string.
        if (count < 100) {
            return App.getContext().getResources().getString(R.string.less_than_100);
        } else if (count < 10000) {
            return String.valueOf(count);
        } else {
            // Integer division truncates; 25,800 gives 2 and 9,999 never reaches this branch.
            int big = count / 10000;
            return String.format(App.getContext().getResources().getString(R.string.wan), big);
        }
    }

    public static String removeWhitespace(String source) {
        // Null input gives an empty string, so callers need not null-check.
        if (source == null) {
            return "";
        }
        // The \s* alternative already matches every whitespace run, so all whitespace characters
        // are removed; 'a b\nc' becomes 'abc'.
        Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
        Matcher matcher = pattern.matcher(source);
        return matcher.replaceAll("");
    }
}
