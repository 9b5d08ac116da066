/*
 * Returns MyTracker's tracker config to Lua as a single wrapped Java object rather than a table;
 * takes no arguments.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class GetTrackerConfig implements NamedJavaFunction {
    @Override
    public String getName() {
        return "getTrackerConfig";
    }

    @Override
    public int invoke(LuaState luaState) {
        luaState.pushJavaObject(MyTracker.getTrackerConfig());
        return 1;
    }
}
