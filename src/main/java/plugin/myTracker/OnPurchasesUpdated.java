/*
 * Forwards a purchase update to MyTracker: argument 1 is the response code, and argument 2 an
 * optional list converted from Lua. The list is passed as null when nil.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.List;

public class OnPurchasesUpdated implements NamedJavaFunction {
    @Override
    public String getName() {
        return "onPurchasesUpdated";
    }

    @SuppressWarnings("unchecked")
    @Override
    public int invoke(LuaState luaState) {
        int responseCode = luaState.toInteger(1);
        List purchase = null;
        if (!luaState.isNil(2)){
            purchase = luaState.toJavaObject(2, List.class);
        }
        MyTracker.onPurchasesUpdated(responseCode, purchase);
        return 0;
    }
}
