// Stand-in for the Corona host engine (not served by any registry): data that can push itself to Lua.
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public abstract class CoronaData {
    public abstract void pushTo(LuaState luaState);
}
