/*
 * Turns MyTracker debug mode on or off. Argument 1 must be a boolean, because checkBoolean raises
 * a Lua error for anything else.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class SetDebugMode implements NamedJavaFunction {
    @Override
    public String getName() {
        return "setDebugMode";
    }

    @Override
    public int invoke(LuaState luaState) {
        boolean debugMode = luaState.checkBoolean(1);
        MyTracker.setDebugMode(debugMode);
        return 0;
    }
}
