/*
 * Exposes a Lua function named init whose only work is touching FacebookInitProvider.Companion,
 * which makes the JVM load and initialize that class.
 */
package plugin.mgFacebook;

import com.facebook.internal.FacebookInitProvider;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class CInit implements NamedJavaFunction {

    @Override
    public String getName() {
        return "init";
    }

    @Override
    public int invoke(LuaState luaState) {
        FacebookInitProvider.Companion.getClass();
        return 1;
    }
}
