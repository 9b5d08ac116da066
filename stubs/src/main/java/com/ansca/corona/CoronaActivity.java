// Stand-in for the Corona host engine (not served by any registry): the activity that runs a Lua app.
// It loads plug-in N on require by creating N.LuaLoader, and runs the Lua file named by the system
// property corona.main.
package com.ansca.corona;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * onCreate records itself and the app context in CoronaEnvironment and adds the searcher to
 * package.searchers. It then calls onLoaded on each listener before the main file runs and
 * onStarted after it. Pause, resume and destroy pass on to listeners through a copy of the list,
 * and destroy then empties it. Request codes count up from 1, and unregistering drops one code
 * mapped to that handler.
 */
public class CoronaActivity extends Activity {
    public interface OnActivityResultHandler {
        void onHandleActivityResult(CoronaActivity activity, int requestCode, int resultCode, Intent data);
    }

    private final Map<Integer, OnActivityResultHandler> resultHandlers = new HashMap<>();
    private int nextRequestCode = 1;
    private Intent initialIntent;
    private FrameLayout overlayView;
    private CoronaRuntime runtime;
    private CoronaRuntimeTaskDispatcher dispatcher;

    private static final JavaFunction PLUGIN_SEARCHER = new JavaFunction() {
        @Override
        public int invoke(LuaState L) {
            String name = L.checkString(1);
            try {
                Class<?> loader = Class.forName(name + ".LuaLoader");
                L.pushJavaFunction((JavaFunction) loader.getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException e) {
                L.pushString("\n\tno class '" + name + ".LuaLoader'");
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            return 1;
        }
    };

    private void tellListeners(Consumer<CoronaRuntimeListener> call) {
        for (CoronaRuntimeListener listener : new ArrayList<>(CoronaEnvironment.listeners)) {
            call.accept(listener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
        CoronaEnvironment.applicationContext = getApplicationContext();
        initialIntent = getIntent();
        overlayView = new FrameLayout(this);
        setContentView(overlayView);
        runtime = new CoronaRuntime();
        dispatcher = new CoronaRuntimeTaskDispatcher(runtime);

        LuaState L = runtime.getLuaState();
        L.load("table.insert(package.searchers, ...)", "=host");
        L.pushJavaFunction(PLUGIN_SEARCHER);
        L.call(1, 0);
        tellListeners(listener -> listener.onLoaded(runtime));
        String main = System.getProperty("corona.main");
        if (main != null) {
            try {
                L.load(new String(Files.readAllBytes(Paths.get(main)), StandardCharsets.UTF_8), "@" + main);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            L.call(0, 0);
        }
        tellListeners(listener -> listener.onStarted(runtime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        tellListeners(listener -> listener.onResumed(runtime));
    }

    @Override
    protected void onPause() {
        tellListeners(listener -> listener.onSuspended(runtime));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        tellListeners(listener -> listener.onExiting(runtime));
        // The plug-ins loaded into this runtime end with it.
        CoronaEnvironment.listeners.clear();
        CoronaEnvironment.activity = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnActivityResultHandler handler = resultHandlers.get(requestCode);
        if (handler != null) {
            handler.onHandleActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** Returns a new request code whose results go to handler. */
    public int registerActivityResultHandler(OnActivityResultHandler handler) {
        resultHandlers.put(nextRequestCode, handler);
        return nextRequestCode++;
    }

    public void unregisterActivityResultHandler(OnActivityResultHandler handler) {
        resultHandlers.values().remove(handler);
    }

    public Intent getInitialIntent() {
        return initialIntent;
    }

    public FrameLayout getOverlayView() {
        return overlayView;
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return dispatcher;
    }
}
