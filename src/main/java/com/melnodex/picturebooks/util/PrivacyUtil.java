/*
 * Builds privacy policy, user policy and privacy guide URLs that carry the running app's package
 * name as a query parameter. Packages listed in POLICY_GROUP_PACKAGES get the "a" variants of the
 * policy pages and every other package gets the "b" variants; the guide page is the same for all.
 */
package com.melnodex.picturebooks.util;

import android.content.Context;

public class PrivacyUtil {
    // Packages that get the first set of policy pages
    public static final String[] POLICY_GROUP_PACKAGES = new String[]{"com.melnodex.games.ddtown", "com.melnodex.games.digger", "com.melnodex.games.dragon", "com.melnodex.games.seaanimalnew", "com.melnodex.games.decorate", "com.melnodex.games.candyroom", "com.melnodex.games.ddcolor", "com.melnodex.bblearn", "com.melnodex.games.figurecolor", "com.melnodex.games.carbrand", "com.melnodex.games.bbword", "com.melnodex.games.farmanimal", "com.melnodex.picturebooks", "com.melnodex.games.puzzingzoo"};

    /**
     * Starts from the "b" page and switches to "a" only on an exact package name match; for
     * example, the app's own listed package gets privacy_policy_a.html with pkg set to that name.
     */
    public static String getPrivacyPolicyUrl(Context context) {
        String packageName = context.getPackageName();
        String privacyPolicyUrl = "http://www.privacy-docs.example/app_privacy/privacy_policy_b.html?pkg=" + packageName;
        // Linear scan that stops at the first match, so each package appears once in the list.
        for (int i = 0; i < POLICY_GROUP_PACKAGES.length; i++) {
            if (POLICY_GROUP_PACKAGES[i].equals(packageName)) {
                privacyPolicyUrl = "http://www.privacy-docs.example/app_privacy/privacy_policy_a.html?pkg=" + packageName;
                break;
            }
        }
        return privacyPolicyUrl;
    }

    /**
     * Same lookup as getPrivacyPolicyUrl, for the user policy page.
     */
    public static String getUserPolicyUrl(Context context) {
        String packageName = context.getPackageName();
        String userPolicyUrl = "http://www.privacy-docs.example/app_privacy/usr_policy_b.html?pkg=" + packageName;
        for (int i = 0; i < POLICY_GROUP_PACKAGES.length; i++) {
            if (POLICY_GROUP_PACKAGES[i].equals(packageName)) {
                userPolicyUrl = "http://www.privacy-docs.example/app_privacy/usr_policy_a.html?pkg=" + packageName;
                break;
            }
        }
        return userPolicyUrl;
    }

    public static String getPrivacyGuideUrl(Context context) {
        String packageName = context.getPackageName();
        // No group lookup here, so every package gets the same guide page.
        return "http://privacy-docs.example/app_privacy/privacy_guide.html?pkg=" + packageName;
    }
}
