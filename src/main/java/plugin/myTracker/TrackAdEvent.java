/*
 * Exposes to Lua a function that passes an ad event object, built by the module's createAdEvent,
 * straight to the tracker and returns nothing.
 */
package plugin.myTracker;

import com.my.tracker.MyTracker;
import com.my.tracker.ads.AdEvent;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

/**
 * Tracks the ad event that createAdEvent returned, passed as argument 1.
 */
public class TrackAdEvent implements NamedJavaFunction {
    @Override
    public String getName() {
        return "trackAdEvent";
    }

    @Override
    public int invoke(LuaState luaState) {
        // A non-AdEvent argument 1 raises a Lua argument error here, before anything is tracked.
        AdEvent adEvent = luaState.checkJavaObject(1, AdEvent.class);
        MyTracker.trackAdEvent(adEvent);
        return 0;
    }
}
