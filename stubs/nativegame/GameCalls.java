/*
 * Stand-in for the game's native (C++) side. The Java code's `native` callbacks are shadowed by
 * the Shadow* classes beside this one (registered in robolectric.properties for every run), and
 * each call is recorded here with its arguments, so a run shows what reached the game.
 */
package nativegame;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GameCalls
{
    private static final List<String> sCalls = new ArrayList<String>();

    private GameCalls()
    {
    }

    /** Records one call, such as "Payments.PurchaseCallback(2, 0, data, sig)". */
    public static synchronized void record(String method, Object... args)
    {
        String args1 = Arrays.deepToString(args);
        String call = method + "(" + args1.substring(1, args1.length() - 1) + ")";
        sCalls.add(call);
        Log.i("game", call);
    }

    public static synchronized List<String> all()
    {
        return new ArrayList<String>(sCalls);
    }

    public static synchronized void clear()
    {
        sCalls.clear();
    }
}
