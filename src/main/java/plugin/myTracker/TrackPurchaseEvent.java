/*
 * Exposes to Lua a function that reports a store purchase, converting the Lua strings into the
 * JSON objects and the map that the tracker call needs.
 */
package plugin.myTracker;

import android.util.Log;

import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import org.json.JSONObject;

import java.util.Map;

/**
 * Tracks a purchase from the JSON texts of the SKU details (argument 1) and purchase data
 * (argument 2), the signature (argument 3) and optional params (argument 4). Text that isn't JSON
 * is logged and nothing is tracked.
 */
public class TrackPurchaseEvent implements NamedJavaFunction {
    @Override
    public String getName() {
        return "trackPurchaseEvent";
    }

    @SuppressWarnings("unchecked")
    @Override
    public int invoke(LuaState luaState) {
        // All three are read with toString, so a missing or wrong-typed argument raises no Lua
        // argument error here.
        String skuDetails = luaState.toString(1);
        String purchaseData = luaState.toString(2);
        String dataSignature = luaState.toString(3);
        Map<String, String> params = null;
        if (!luaState.isNil(4)){
            params = luaState.toJavaObject(4, Map.class);
        }
        // Both JSON objects are built before the tracker is called, so if either text fails to
        // parse nothing is tracked; in the test 'not json' leaves only the first purchase in the
        // flushed log.
        try {
            MyTracker.trackPurchaseEvent(new JSONObject(skuDetails), new JSONObject(purchaseData),
                    dataSignature, params);
        } catch (Exception ex) {
            // The catch covers any exception, including one from trackPurchaseEvent itself, and
            // Lua still gets a normal return; the warning goes under the tag "TAG", not
            // "MyTracker", so tests filtering on MyTracker never see it.
            Log.w("TAG", "trackPurchaseEvent: " + ex);
        }
        return 0;
    }
}
