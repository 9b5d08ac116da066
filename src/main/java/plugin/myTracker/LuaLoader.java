/*
 * Lua library loader: registers twenty tracker functions under the name Lua passes as argument 1
 * and returns the resulting table. Function objects are created fresh on each load, so instance
 * state such as the attribution listener reference belongs to that load.
 */
package plugin.myTracker;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class LuaLoader implements JavaFunction {
    @Override
    public int invoke(LuaState luaState) {
        NamedJavaFunction[] functions = new NamedJavaFunction[]{
                new InitMyTracker(),
                new TrackEvent(),
                new TrackLaunchManually(),
                new Flush(),
                new GetIntent(),
                new GetInstanceId(),
                new GetTrackerConfig(),
                new GetTrackerParams(),
                new CreateAntiFraudConfig(),
                new TrackInviteEvent(),
                new TrackLevelEvent(),
                new TrackAdEvent(),
                new CreateAdEvent(),
                new SetDebugMode(),
                new OnPurchasesUpdated(),
                new TrackPurchaseEvent(),
                new HandleDeeplink(),
                new SetAttributionListener(),
                new SetCustomUserId(),
                new SetTrackerConfig()
        };
        String libName = luaState.toString(1);
        luaState.register(libName, functions);
        return 1;
    }
}
