// Stand-in for Play Games' result codes of its screens: the waiting room's "left the room".
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_LEFT_ROOM = 10005;

    private GamesActivityResultCodes() {}
}
