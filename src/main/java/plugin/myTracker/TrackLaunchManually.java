/*
 * Exposes to Lua a function that reports an app launch for whichever activity the host is running,
 * taking no arguments.
 */
package plugin.myTracker;

import com.ansca.corona.CoronaEnvironment;
import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Tracks a launch of the running CoronaActivity and returns no values.
 */
public class TrackLaunchManually implements NamedJavaFunction {
    @Override
    public String getName() {
        return "trackLaunchManually";
    }

    @Override
    public int invoke(LuaState luaState) {
        // getCoronaActivity gives null when no activity is running, and that null is passed on
        // unchanged; any Lua arguments are ignored.
        MyTracker.trackLaunchManually(CoronaEnvironment.getCoronaActivity());
        return 0;
    }
}
