/*
 * Sets the custom user id from Lua argument 1 on the MyTrackerParams object returned by
 * MyTracker.getTrackerParams; a nil argument passes null.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerParams;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class SetCustomUserId implements NamedJavaFunction {
    @Override
    public String getName() {
        return "setCustomUserId";
    }

    @Override
    public int invoke(LuaState luaState) {
        String customUserId = luaState.toString(1);
        MyTrackerParams params = MyTracker.getTrackerParams();
        params.setCustomUserId(customUserId);
        return 0;
    }
}
