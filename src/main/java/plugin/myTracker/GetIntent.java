/*
 * Converts the Corona activity's intent into a Lua table so scripts can read how the app was
 * opened. invoke picks the initial or the current intent. It then fills the fields action, url,
 * extras and categories, each only when present. Each step catches and logs its own failures, so a
 * failing field is just left out. pushToLua recursively turns Java values into Lua values:
 * booleans, numbers, strings, bundles, arrays, maps and iterables. invoke uses it for each extra.
 */
package plugin.myTracker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaData;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Map;

public class GetIntent implements NamedJavaFunction {
    /**
     * Pushes one Lua value for obj and returns true; for null or an unsupported type it pushes
     * nothing and returns false. Callers store into a table only after a true result.
     */
    private static boolean pushToLua(LuaState L, Object obj) {
        if (L == null || obj == null) {
            return false;
        }

        try {
            if (obj instanceof Boolean) {
                L.pushBoolean(((Boolean) obj).booleanValue());
            }
            else if (obj instanceof Number) {
                // Integers, longs and floats all become Lua numbers through doubleValue.
                L.pushNumber(((Number) obj).doubleValue());
            }
            else if (obj instanceof Character) {
                // A char becomes a one-character string.
                L.pushString(obj.toString());
            }
            else if (obj instanceof String) {
                L.pushString((String)obj);
            }
            else if (obj instanceof File) {
                // A File is passed as its absolute path string.
                L.pushString(((File)obj).getAbsolutePath());
            }
            else if (obj instanceof Uri) {
                L.pushString(obj.toString());
            }
            else if (obj instanceof CoronaData) {
                ((CoronaData)obj).pushTo(L);
            }
            else if (obj instanceof Bundle) {
                Bundle bundle = (Bundle)obj;
                if (bundle.size() > 0) {
                    // The table is presized with one hash slot per key. tableIndex is absolute, so
                    // it stays valid while values are pushed above it.
                    L.newTable(0, bundle.size());
                    int tableIndex = L.getTop();
                    for (String key : bundle.keySet()) {
                        // A value that cannot be converted is skipped, so its key is simply
                        // absent.
                        if (pushToLua(L, bundle.get(key))) {
                            L.setField(tableIndex, key);
                        }
                    }
                }
                else {
                    L.newTable();
                }
            }
            else if (obj.getClass().isArray()) {
                int size = Array.getLength(obj);
                if (size > 0) {
                    // Arrays, primitive ones included via reflection, become sequences from 1:
                    // element 0 is stored at key 1.
                    L.newTable(size, 0);
                    int tableIndex = L.getTop();
                    for (int i = 0; i < size; i++) {
                        if (pushToLua(L, Array.get(obj, i))) {
                            L.rawSet(tableIndex, (i + 1));
                        }
                    }
                }
                else {
                    L.newTable();
                }
            }
            else if (obj instanceof Map) {
                Map map = (Map)obj;
                if (map.size() > 0) {
                    L.newTable(0, map.size());
                    int tableIndex = L.getTop();
                    for (Object e : map.entrySet()) {
                        @SuppressWarnings("rawtypes")
                        Map.Entry entry = (Map.Entry)e;
                        // String and Number keys are both stored as string fields, so key 5
                        // becomes the field "5", not sequence index 5. Entries with other keys are
                        // dropped.
                        boolean asField = (entry.getKey() instanceof String);
                        asField = asField || (entry.getKey() instanceof Number);
                        // Only push the value when its key can be used as a field name.
                        if (asField && pushToLua(L, entry.getValue())) {
                            L.setField(tableIndex, entry.getKey().toString());
                        }
                    }
                }
                else {
                    L.newTable();
                }
            }
            else if (obj instanceof Iterable) {
                // i advances for skipped elements too, so an element that cannot be converted
                // leaves a hole: [a, null, c] gives keys 1 and 3.
                int i = 0;
                Iterable list = (Iterable)obj;
                L.newTable();
                int tableIndex = L.getTop();
                for (Object e : list) {
                    if (pushToLua(L, e)) {
                        L.rawSet(tableIndex, (i + 1));
                    }
                    i++;
                }
            }
            else {
                // Unsupported types push nothing.
                return false;
            }
        } catch (Exception ex) {
            // A conversion error is logged and reported as false.
            Log.w("TAG", "pushToLua: " + ex);
            return false;
        }
        return true;
    }

    @Override
    public String getName() {
        return "getIntent";
    }

    @Override
    public int invoke(LuaState L) {
        final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
        Intent intent;

        // Only an explicit true as argument 1 selects the initial intent. No argument, false, or a
        // non-boolean such as 1 reads the current intent.
        if (L.isBoolean(1) && L.toBoolean(1)) {
            Log.d("TAG", "InitialIntent");
            intent = coronaActivity.getInitialIntent();
        } else {
            Log.d("TAG", "Intent");
            intent = coronaActivity.getIntent();
        }

        // Result table; its absolute index lets nested tables be built above it and attached by
        // name.
        L.newTable();
        int table = L.getTop();

        // With no intent, an empty table is returned.
        if (intent != null) {
            if (intent.getAction() != null) {
                try {
                    final String action = intent.getAction();
                    L.pushString(action != null ? action : "");
                    L.setField(table, "action");
                } catch (Exception ex) {
                    Log.w("TAG", "getAction: " + ex);
                }

            }

            if (intent.getData() != null) {
                try {
                    Uri url = intent.getData();
                    L.pushString(url != null ? url.toString() : "");
                    L.setField(table, "url");
                } catch (Exception ex) {
                    Log.w("TAG", "getUrl: " + ex);
                }

            }

            try {
                Bundle extras = intent.getExtras();
                // Extras are attached only when there is at least one, so an intent without extras
                // has no extras field at all.
                if (extras != null && extras.size() > 0) {
                    L.newTable();
                    int index = L.getTop();
                    for (String key : extras.keySet()) {
                        try {
                            if (pushToLua(L, extras.get(key))) {
                                L.setField(index, key);
                            }
                        } catch (Exception ex) {
                            Log.w("TAG", "getBundleKey: " + ex);
                        }
                    }
                    // setField pops the copy made here, leaving the nested table itself on the
                    // stack; categories follow the same pattern.
                    L.pushValue(index);
                    L.setField(table, "extras");
                }
            } catch (Exception ex) {
                Log.w("TAG", "getExtras: " + ex);
            }

            try {
                if (intent.getCategories().size() > 0) {
                    L.newTable();
                    int index = L.getTop();
                    int i = 0;
                    // i is raised before each push, so the first category lands at key 1.
                    for (String category : intent.getCategories()) {
                        i++;
                        try {
                            L.pushString(category);
                            L.rawSet(index, i);
                        } catch (Exception ex) {
                            Log.w("TAG", "getCategories: " + ex);
                        }
                    }
                    L.pushValue(index);
                    L.setField(table, "categories");
                }
            } catch (Exception ex) {
                Log.w("TAG", "getCategoriesSize: " + ex);
            }
        }
        // Nested tables may remain lower on the stack; copying the result table to the top makes
        // it the single returned value.
        L.pushValue(table);
        return 1;
    }
}
