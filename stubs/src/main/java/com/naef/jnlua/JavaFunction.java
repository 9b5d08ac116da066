// Stand-in for JNLua (not served by any registry): a Java function that Lua can call.
package com.naef.jnlua;

public interface JavaFunction {
    /** Reads its arguments at stack indices 1..n and returns how many values on top it gives back. */
    int invoke(LuaState luaState);
}
