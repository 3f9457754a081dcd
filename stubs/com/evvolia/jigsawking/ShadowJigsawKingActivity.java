/*
 * None of the activity's native methods runs engine code here; each is only recorded by these
 * static methods. calls(name) copies the matching entries while holding the list's lock, so a test
 * can read them while other threads go on recording.
 */
package com.evvolia.jigsawking;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game engine (libMyGame, not in this repository): a Robolectric shadow of
 * JigsawKingActivity that receives its native calls. Each call is printed on one line
 * ("engine: setCharge(20)") and kept in {@link #calls} as { name, arg, ... }.
 */
@Implements(JigsawKingActivity.class)
public class ShadowJigsawKingActivity extends ShadowActivity {
    public static final List<Object[]> calls = Collections.synchronizedList(new ArrayList<Object[]>());

    /** The calls of that name, oldest first, each as its arguments. */
    public static List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<>();
        synchronized (calls) {
            for (Object[] c : calls) {
                if (c[0].equals(name)) found.add(java.util.Arrays.copyOfRange(c, 1, c.length));
            }
        }
        return found;
    }

    static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder("engine: ").append(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i == 0 ? "" : ", ").append(args[i] instanceof byte[] ? text((byte[]) args[i]) : args[i]);
        }
        System.out.println(line.append(')'));
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    /** Short byte arrays as their characters and numbers, text as "text", long data as its size. */
    static String text(byte[] b) {
        boolean printable = b.length > 0;
        for (byte x : b) printable &= x >= 32 && x < 127;
        if (printable) return '"' + new String(b) + '"';
        if (b.length > 16) return "<" + b.length + " bytes>";
        StringBuilder s = new StringBuilder("[");
        for (int i = 0; i < b.length; i++) {
            s.append(i == 0 ? "" : " ").append(b[i] >= 'a' && b[i] <= 'z' ? String.valueOf((char) b[i]) : String.valueOf(b[i]));
        }
        return s.append(']').toString();
    }

    @Implementation protected static void setGooPlayMessage(byte[] bys) { call("setGooPlayMessage", bys); }
    @Implementation protected static void setSelectIdx(int info) { call("setSelectIdx", info); }
    @Implementation protected static void setGooPlayOppInfo(byte[] byInfo, int info) { call("setGooPlayOppInfo", byInfo, info); }
    @Implementation protected static void setSavedData(int ruby, int hint, byte[] byInfo, int len) { call("setSavedData", ruby, hint, byInfo, len); }
    @Implementation protected static void picPngData(int idx, byte[] byImage, int nLen) { call("picPngData", idx, byImage, nLen); }
    @Implementation protected static void thumPngData(int idx, byte[] byImage, int nLen) { call("thumPngData", idx, byImage, nLen); }
    @Implementation protected static void setCharge(int num) { call("setCharge", num); }
    @Implementation protected static void setChargePrices(byte[] formattedPrice) { call("setChargePrices", formattedPrice); }
    @Implementation protected static void setReward(int ruby) { call("setReward", ruby); }
    @Implementation protected static void setCountryLangVername(byte[] byCountry, byte[] byLang, byte[] byVer) { call("setCountryLangVername", byCountry, byLang, byVer); }
    @Implementation protected static void alarmExecute() { call("alarmExecute"); }
}
