/*
 * Exposes to Lua a function that installs an anti-fraud config object, made earlier on the Lua
 * side, into the tracker's shared config.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.my.tracker.config.AntiFraudConfig;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Hands the AntiFraudConfig that createAntiFraudConfig returned, passed as argument 1, on to the
 * tracker config.
 */
public class SetTrackerConfig implements NamedJavaFunction {
    @Override
    public String getName() {
        return "setTrackerConfig";
    }

    @Override
    public int invoke(LuaState luaState) {
        // checkJavaObject raises a Lua argument error unless argument 1 converts to an
        // AntiFraudConfig, so a plain table or nil is rejected.
        AntiFraudConfig config = luaState.checkJavaObject(1, AntiFraudConfig.class);
        // Events tracked after this call use the new config; the test shows a later
        // setAntiFraudConfig on getTrackerConfig() overriding it.
        MyTracker.getTrackerConfig().setAntiFraudConfig(config);
        return 0;
    }
}
