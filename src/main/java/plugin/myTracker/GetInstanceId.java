/*
 * Returns MyTracker's instance id as one Lua string. It takes no arguments and passes the
 * application context, not the activity.
 */
package plugin.myTracker;

import android.content.Context;

import com.ansca.corona.CoronaEnvironment;
import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class GetInstanceId implements NamedJavaFunction {
    @Override
    public String getName() {
        return "getInstanceId";
    }

    @Override
    public int invoke(LuaState luaState) {
        final Context context = CoronaEnvironment.getApplicationContext();
        luaState.pushString(MyTracker.getInstanceId(context));
        return 1;
    }
}
