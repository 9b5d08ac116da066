// Stand-in for JNLua (not served by any registry): a Java function registered under a name.
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
    String getName();
}
