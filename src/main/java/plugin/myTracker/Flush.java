/*
 * Lua function flush: calls MyTracker.flush with no arguments and returns no values.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class Flush implements NamedJavaFunction {
    @Override
    public String getName() {
        return "flush";
    }

    @Override
    public int invoke(LuaState luaState) {
        MyTracker.flush();
        return 0;
    }
}
