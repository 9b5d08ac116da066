/*
 * Exposes to Lua a function that tracks reaching a level, with the level number and an optional
 * params table.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Map;

/**
 * Tracks reaching the level in argument 1 with an optional table of string params as argument 2.
 */
public class TrackLevelEvent implements NamedJavaFunction {
    @Override
    public String getName() {
        return "trackLevelEvent";
    }

    @SuppressWarnings("unchecked")
    @Override
    public int invoke(LuaState luaState) {
        // toInteger does not check the argument, so a non-number raises no argument error here;
        // t.trackLevelEvent(3, {score = '9'}) logs "level 3 {score=9}".
        int level = luaState.toInteger(1);
        Map<String, String> params = null;
        // A nil or missing argument 2 gives null params, as in the other track functions.
        if (!luaState.isNil(2)){
            params = luaState.toJavaObject(2, Map.class);
        }
        MyTracker.trackLevelEvent(level, params);
        return 0;
    }
}
