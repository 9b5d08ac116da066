// Stand-in for the Corona host engine (not served by any registry): work to run with the runtime.
package com.ansca.corona;

public interface CoronaRuntimeTask {
    void executeUsing(CoronaRuntime runtime);
}
