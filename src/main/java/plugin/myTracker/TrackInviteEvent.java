/*
 * Exposes to Lua a function that tracks an invite, passing on an optional params table as a Java
 * map.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Map;

/**
 * Tracks an invite with an optional table of string params as argument 1.
 */
public class TrackInviteEvent implements NamedJavaFunction {
    @Override
    public String getName() {
        return "trackInviteEvent";
    }

    @SuppressWarnings("unchecked")
    @Override
    public int invoke(LuaState luaState) {
        Map<String, String> params = null;
        // A nil argument 1 leaves params null, so the tracker gets no map at all rather than an
        // empty one.
        if (!luaState.isNil(1)){
            // Entries are not checked to be strings; the test's {via = 'sms'} arrives as
            // {via=sms}.
            params = luaState.toJavaObject(1, Map.class);
        }
        MyTracker.trackInviteEvent(params);
        return 0;
    }
}
