/*
 * Lets Lua receive MyTracker attribution results as deeplink events. invoke stores the Lua
 * listener as a registry reference and registers a MyTracker callback. When attribution arrives,
 * dispatchEvent queues a task on the Lua runtime thread. That task sends one event and then
 * releases the reference, so each stored listener is called at most once.
 */
package plugin.myTracker;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.my.tracker.MyTracker;
import com.my.tracker.MyTrackerAttribution;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.Objects;

public class SetAttributionListener implements NamedJavaFunction {
    private final static String DEEPLINK = "deeplink";
    /**
     * Registry reference to the pending Lua listener; -1 means none is held.
     */
    private int fListener = -1;

    @Override
    public String getName() {
        return "setAttributionListener";
    }

    private void dispatchEvent(final String deeplink) {
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                CoronaLua.newEvent(L, DEEPLINK);
                // A missing deeplink, or one of "null", is treated as absent: the event is sent
                // without a deeplink field.
                if (deeplink != null && !Objects.equals(deeplink, "null")) {
                    L.pushString(deeplink);
                    L.setField(-2, DEEPLINK);
                }
                try {
                    CoronaLua.dispatchEvent(L, fListener, 0);
                } catch (Exception ignored) {
                } finally {
                    // Released in finally so the reference is freed even if the handler throws.
                    // Later attributions find no listener until invoke stores a new one.
                    CoronaLua.deleteRef(runtime.getLuaState(), fListener);
                    fListener = -1;
                }
            }
        });
    }

    @Override
    public int invoke(LuaState luaState) {
        if (CoronaLua.isListener(luaState, 1, DEEPLINK)) {
            // A listener set earlier and not yet called is released before it is replaced.
            CoronaLua.deleteRef(luaState, fListener);
            fListener = CoronaLua.newRef(luaState, 1);
        }
        // The MyTracker callback is registered on every call, even when argument 1 is not a
        // listener.
        MyTracker.setAttributionListener(new MyTracker.AttributionListener() {
            @Override
            public void onReceiveAttribution(MyTrackerAttribution attribution) {
                dispatchEvent(attribution.getDeeplink());
            }
        });
        return 0;
    }
}
