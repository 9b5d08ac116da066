/*
 * Hands MyTracker.handleDeeplink either the activity's current intent or an intent rebuilt from a
 * Lua table. A table convertible to a Map supplies url, action, extras and categories. url and
 * action default to empty strings. Extras are copied into a Bundle according to each value's type,
 * and categories are added from the values of their table. Each stage logs and skips on failure,
 * so a malformed entry drops only that part of the intent.
 */
package plugin.myTracker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.my.tracker.MyTracker;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Passes a deeplink intent to MyTracker.handleDeeplink and returns its string result, or nil when
 * it has none; pushJavaObject converts a String to a Lua string and null to nil.
 */
public class HandleDeeplink implements NamedJavaFunction {
    @Override
    public String getName() {
        return "handleDeeplink";
    }

    @SuppressWarnings("unchecked")
    @Override
    public int invoke(LuaState luaState) {
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        // Anything not convertible to a Map, including no argument, falls back to the activity's
        // current intent.
        if (!luaState.isJavaObject(1, Map.class)) {
            luaState.pushJavaObject(MyTracker.handleDeeplink(coronaActivity.getIntent()));
        } else {
            Intent intent = null;
            Map<Object, Object> map = luaState.checkJavaObject(1, Map.class);

            // Precondition: url and action, when present, must be strings, since they are cast
            // directly.
            String url = (String) map.get("url");
            if (url == null) {
                url = "";
            }
            String action = (String) map.get("action");
            if (action == null) {
                action = "";
            }
            Map<Object, Object> extras = null;
            Map<Object, Object> categories = null;
            Bundle bundleExtras = null;
            try {
                // An empty url parses to an empty Uri, so a table with neither url nor action
                // still yields an intent.
                intent = new Intent(action, Uri.parse(url));
                bundleExtras = new Bundle();
            } catch (Exception ex) {
                Log.w("TAG", "getAndroidUriIntent: " + ex);
            }

            try {
                extras = (Map<Object, Object>) map.get("extras");
            } catch (Exception ex) {
                Log.w("TAG", "getExtrasIntent: " + ex);
            }
            try {
                // Only the values of this map are used later, so a Lua sequence of category names
                // works whatever its keys are.
                categories = (Map<Object, Object>) map.get("categories");
            } catch (Exception ex) {
                Log.w("TAG", "getCategoriesIntent: " + ex);
            }

            if (extras != null && bundleExtras != null) {
                try {
                    for (Map.Entry<Object, Object> entry : extras.entrySet()) {
                        try {
                            // The value type picks the Bundle method. Strings stay strings; Float
                            // or Double go in as doubles; any other Number as an int; booleans as
                            // booleans; maps as serializable. Other types are skipped.
                            if (entry.getValue() instanceof String) {
                                // Keys are cast to String; a non-string key throws, is logged, and
                                // skips only that entry.
                                bundleExtras.putString((String) entry.getKey(),
                                        (String) entry.getValue());
                            } else if (entry.getValue() instanceof Float
                                    || entry.getValue() instanceof Double) {
                                bundleExtras.putDouble((String) entry.getKey(),
                                        ((Number) entry.getValue()).doubleValue());
                            } else if (entry.getValue() instanceof Number) {
                                bundleExtras.putInt((String) entry.getKey(),
                                        ((Number) entry.getValue()).intValue());
                            } else if (entry.getValue() instanceof Boolean) {
                                bundleExtras.putBoolean((String) entry.getKey(),
                                        (Boolean) entry.getValue());
                            } else if (entry.getValue() instanceof Map) {
                                try {
                                    // The cast expects a HashMap; any other Map implementation is
                                    // logged and its entry dropped.
                                    bundleExtras.putSerializable((String) entry.getKey(),
                                            (HashMap<Object, Object>) entry.getValue());
                                } catch (Exception ex) {
                                    Log.w("TAG", "getSerializableMap: " + ex);
                                }
                            }
                        } catch (Exception ex) {
                            Log.w("TAG", "getEntry: " + ex);
                        }
                    }
                    // Extras are attached once, after all entries have been copied.
                    intent.putExtras(bundleExtras);
                } catch (Exception ex) {
                    Log.w("TAG", "getExtrasEntrySet: " + ex);
                }
            }

            if (categories != null && intent != null) {
                try {
                    for (Map.Entry<Object, Object> entry : categories.entrySet()) {
                        try {
                            // Each category value is cast to String; one of another type is logged
                            // and skipped.
                            intent.addCategory((String) entry.getValue());
                        } catch (Exception ex) {
                            Log.w("TAG", "getValueAddCategory: " + ex);
                        }
                    }
                } catch (Exception ex) {
                    Log.w("TAG", "getCategoriesEntrySet: " + ex);
                }
            }
            luaState.pushJavaObject(MyTracker.handleDeeplink(intent));
        }

        // Both branches push exactly one value.
        return 1;
    }
}
