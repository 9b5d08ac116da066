// Stand-in for the Corona host engine (not served by any registry): events and listeners in Lua.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public final class CoronaLua {
    private CoronaLua() {
    }

    /** Pushes an event table whose name field is name. */
    public static void newEvent(LuaState L, String name) {
        L.newTable();
        L.pushString(name);
        L.setField(-2, "name");
    }

    /** A function, or a table with a function under eventName. */
    public static boolean isListener(LuaState L, int index, String eventName) {
        if (L.isFunction(index)) {
            return true;
        }
        if (!L.isTable(index)) {
            return false;
        }
        L.getField(index, eventName);
        boolean listener = L.isFunction(-1);
        L.pop(1);
        return listener;
    }

    public static int newRef(LuaState L, int index) {
        L.pushValue(index);
        return L.ref(LuaState.REGISTRYINDEX);
    }

    public static void deleteRef(LuaState L, int ref) {
        L.unref(LuaState.REGISTRYINDEX, ref);
    }

    /**
     * Pops the event on top and calls the listener held by ref with it; a table listener gets its
     * method named like the event, with (table, event). Leaves nresults results.
     */
    public static void dispatchEvent(LuaState L, int ref, int nresults) {
        int event = L.getTop();
        L.rawGet(LuaState.REGISTRYINDEX, ref);
        int nargs = 1;
        if (L.isTable(-1)) {
            L.getField(event, "name");
            L.getField(-2, L.toString(-1));
            L.remove(-2);
            L.pushValue(-2);
            nargs = 2;
        }
        L.pushValue(event);
        try {
            L.call(nargs, nresults);
        } finally {
            for (int i = 0; i < nargs; i++) {
                L.remove(event);
            }
        }
    }
}
