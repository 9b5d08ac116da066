/*
 * Exposes to Lua a function that tracks a named custom event, turning an optional Lua table into
 * the Java map the tracker takes.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Map;

/**
 * Tracks the event named by argument 1 with an optional table of string params as argument 2.
 */
public class TrackEvent implements NamedJavaFunction {
    @Override
    public String getName() {
        return "trackEvent";
    }

    @SuppressWarnings("unchecked")
    @Override
    public int invoke(LuaState luaState) {
        // toString raises no argument error, unlike the check calls used in other functions of
        // this module.
        String name = luaState.toString(1);
        Map<String, String> params = null;
        // With argument 2 nil or left out, params stays null; the test logs for t.trackEvent('a')
        // show "event a null".
        if (!luaState.isNil(2)){
            // The converted table's keys and values are not checked to be strings here, hence the
            // suppressed unchecked warning.
            params = luaState.toJavaObject(2, Map.class);
        }
        MyTracker.trackEvent(name, params);
        return 0;
    }
}
