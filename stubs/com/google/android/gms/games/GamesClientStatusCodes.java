// Stand-in for Play Games' status codes: the ones the GamesServer fails with, and their names.
package com.google.android.gms.games;

import com.google.android.gms.common.api.CommonStatusCodes;

/**
 * Names only three snapshot codes; any other Play Games code gets CommonStatusCodes' name, unlike
 * Google's class.
 */
public final class GamesClientStatusCodes extends CommonStatusCodes {
    public static final int SNAPSHOT_NOT_FOUND = 26570;
    public static final int SNAPSHOT_COMMIT_FAILED = 26572;
    public static final int SNAPSHOT_CONFLICT_MISSING = 26575;

    private GamesClientStatusCodes() {}

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SNAPSHOT_NOT_FOUND: return "SNAPSHOT_NOT_FOUND";
            case SNAPSHOT_COMMIT_FAILED: return "SNAPSHOT_COMMIT_FAILED";
            case SNAPSHOT_CONFLICT_MISSING: return "SNAPSHOT_CONFLICT_MISSING";
            default: return CommonStatusCodes.getStatusCodeString(statusCode);
        }
    }
}
