// Stand-in for JNLua's LuaState (not served by any registry): JNLua's value stack over LuaJ, which
// does the Lua work. Only the members that the plug-ins and the host stand-in call are here.
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.CoerceJavaToLua;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LuaState {
    public static final int REGISTRYINDEX = -10000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private int nextRef = 1;
    // The stack of the Java function being called; the host's own outside of any call.
    private List<LuaValue> stack = new ArrayList<>();

    private int absIndex(int index) {
        return index < 0 && index != REGISTRYINDEX ? stack.size() + index + 1 : index;
    }

    private LuaValue valueAt(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = absIndex(index);
        return i >= 1 && i <= stack.size() ? stack.get(i - 1) : LuaValue.NIL;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue popValue() {
        return stack.remove(stack.size() - 1);
    }

    /**
     * Checks here throw LuaJ's LuaError, where JNLua throws its own LuaRuntimeException, so code
     * that catches JNLua's exception type will not catch these.
     */
    private LuaError argError(int index, String expected) {
        return new LuaError("bad argument #" + index + " (" + expected + " expected, got "
                + valueAt(index).typename() + ")");
    }

    private LuaValue wrap(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                List<LuaValue> caller = stack;
                stack = new ArrayList<>();
                try {
                    for (int i = 1; i <= args.narg(); i++) {
                        push(args.arg(i));
                    }
                    int n = function.invoke(LuaState.this);
                    LuaValue[] results = new LuaValue[n];
                    for (int i = 0; i < n; i++) {
                        results[i] = valueAt(stack.size() - n + 1 + i);
                    }
                    return LuaValue.varargsOf(results);
                } finally {
                    stack = caller;
                }
            }
        };
    }

    // A Lua value as a plain Java value: tables become HashMaps, numbers Doubles.
    private static Object toPlain(LuaValue value) {
        switch (value.type()) {
            case LuaValue.TBOOLEAN:
                return value.toboolean();
            case LuaValue.TNUMBER:
                return value.todouble();
            case LuaValue.TSTRING:
                return value.tojstring();
            case LuaValue.TUSERDATA:
                return value.touserdata();
            case LuaValue.TTABLE:
                Map<Object, Object> map = new HashMap<>();
                LuaValue key = LuaValue.NIL;
                while (true) {
                    Varargs entry = value.next(key);
                    if ((key = entry.arg1()).isnil()) {
                        return map;
                    }
                    map.put(toPlain(key), toPlain(entry.arg(2)));
                }
            default:
                return null;
        }
    }

    // The Java object at index as type, or null when it is neither that nor a table that converts.
    private Object toJava(int index, Class<?> type) {
        LuaValue value = valueAt(index);
        if (value.isuserdata() && type.isInstance(value.touserdata())) {
            return value.touserdata();
        }
        if (!value.istable()) {
            return null;
        }
        if (type == String[].class) {
            String[] strings = new String[value.length()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = value.get(i + 1).tojstring();
            }
            return strings;
        }
        if (type.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= value.length(); i++) {
                list.add(toPlain(value.get(i)));
            }
            return list;
        }
        return type.isAssignableFrom(HashMap.class) ? toPlain(value) : null;
    }

    public int getTop() {
        return stack.size();
    }

    public void pushValue(int index) {
        push(valueAt(index));
    }

    public void pop(int count) {
        for (int i = 0; i < count; i++) {
            popValue();
        }
    }

    public void remove(int index) {
        stack.remove(absIndex(index) - 1);
    }

    public void pushNil() {
        push(LuaValue.NIL);
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushNumber(double n) {
        push(LuaValue.valueOf(n));
    }

    public void pushInteger(int n) {
        push(LuaValue.valueOf(n));
    }

    /** Refuses null, as JNLua does. */
    public void pushString(String s) {
        push(LuaValue.valueOf(Objects.requireNonNull(s)));
    }

    public void pushJavaObject(Object object) {
        push(CoerceJavaToLua.coerce(object));
    }

    public void pushJavaFunction(JavaFunction function) {
        push(wrap(function));
    }

    public LuaType type(int index) {
        return LuaType.values()[valueAt(index).type()];
    }

    public boolean isNil(int index) {
        return valueAt(index).isnil();
    }

    public boolean isBoolean(int index) {
        return valueAt(index).isboolean();
    }

    public boolean isFunction(int index) {
        return valueAt(index).isfunction();
    }

    public boolean isTable(int index) {
        return valueAt(index).istable();
    }

    public boolean isString(int index) {
        return valueAt(index).isstring();
    }

    public boolean isJavaObject(int index, Class<?> type) {
        return toJava(index, type) != null;
    }

    public boolean toBoolean(int index) {
        return valueAt(index).toboolean();
    }

    public int toInteger(int index) {
        return valueAt(index).toint();
    }

    public double toNumber(int index) {
        return valueAt(index).todouble();
    }

    public String toString(int index) {
        LuaValue value = valueAt(index);
        return value.isstring() ? value.tojstring() : null;
    }

    @SuppressWarnings("unchecked")
    public <T> T toJavaObject(int index, Class<T> type) {
        return (T) toJava(index, type);
    }

    public boolean checkBoolean(int index) {
        if (!isBoolean(index)) {
            throw argError(index, "boolean");
        }
        return toBoolean(index);
    }

    public String checkString(int index) {
        if (!isString(index)) {
            throw argError(index, "string");
        }
        return toString(index);
    }

    public void checkType(int index, LuaType type) {
        if (type(index) != type) {
            throw argError(index, type.name().toLowerCase());
        }
    }

    public <T> T checkJavaObject(int index, Class<T> type) {
        T object = toJavaObject(index, type);
        if (object == null) {
            throw argError(index, type.getSimpleName());
        }
        return object;
    }

    public void newTable() {
        push(new LuaTable());
    }

    public void newTable(int arrayCount, int recordCount) {
        push(new LuaTable(arrayCount, recordCount));
    }

    public void getField(int index, String key) {
        push(valueAt(index).get(key));
    }

    public void setField(int index, String key) {
        LuaValue table = valueAt(index);
        table.set(key, popValue());
    }

    public void rawGet(int index, int key) {
        push(valueAt(index).rawget(key));
    }

    public void rawSet(int index, int key) {
        LuaValue table = valueAt(index);
        table.rawset(key, popValue());
    }

    /** Pops a key and pushes the table's next key and value; false, with nothing pushed, at the end. */
    public boolean next(int index) {
        LuaValue table = valueAt(index);
        Varargs entry = table.next(popValue());
        if (entry.arg1().isnil()) {
            return false;
        }
        push(entry.arg1());
        push(entry.arg(2));
        return true;
    }

    /** Pops the top value into the table at index under a new number, which it returns; -1 for nil. */
    public int ref(int index) {
        LuaValue table = valueAt(index);
        LuaValue value = popValue();
        if (value.isnil()) {
            return -1;
        }
        // Numbers here only grow and are shared by every table. Because unref never frees a number
        // for reuse, ref never hands out a freed number, whereas luaL_ref reuses freed numbers
        // within the same table.
        table.rawset(nextRef, value);
        return nextRef++;
    }

    public void unref(int index, int ref) {
        valueAt(index).rawset(ref, LuaValue.NIL);
    }

    /** Calls the function below the nargs arguments on top; pushes nresults results, or all for -1. */
    public void call(int nargs, int nresults) {
        // An error in the called function comes out as LuaJ's LuaError, not as JNLua's
        // LuaRuntimeException.
        List<LuaValue> called = stack.subList(stack.size() - nargs - 1, stack.size());
        LuaValue function = called.get(0);
        Varargs args = LuaValue.varargsOf(called.subList(1, called.size()).toArray(new LuaValue[0]));
        called.clear();
        Varargs results = function.invoke(args);
        int n = nresults < 0 ? results.narg() : nresults;
        for (int i = 1; i <= n; i++) {
            push(results.arg(i));
        }
    }

    /** Compiles a chunk of Lua and pushes it as a function. */
    public void load(String chunk, String chunkName) {
        push(globals.load(chunk, chunkName));
    }

    /** Pushes a table of the functions under their names, kept as package.loaded[name]. */
    public void register(String name, NamedJavaFunction[] functions) {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) {
            module.set(function.getName(), wrap(function));
        }
        globals.get("package").get("loaded").set(name, module);
        push(module);
    }
}
