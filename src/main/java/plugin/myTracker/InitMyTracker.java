/*
 * Starts MyTracker with the tracker id from Lua argument 1 and the Corona activity's application.
 * It returns no values and needs an activity to exist when called.
 */
package plugin.myTracker;

import com.ansca.corona.CoronaEnvironment;
import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class InitMyTracker implements NamedJavaFunction {
    @Override
    public String getName() {
        return "initMyTracker";
    }

    @Override
    public int invoke(LuaState luaState) {
        String trackerId = luaState.toString(1);
        MyTracker.initTracker(trackerId, CoronaEnvironment.getCoronaActivity().getApplication());
        return 0;
    }
}
