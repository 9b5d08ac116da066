/*
 * Registers a small Lua library and sends results back to Lua as events. invoke registers init and
 * show, through the inner wrappers, plus CInit under the name Lua passes in. init stores a Lua
 * listener reference in fListener. dispatchEvent later uses that reference to deliver
 * pluginLibraryEvent events on the runtime thread. show opens a web view on the UI thread, then
 * dispatches a fixed message from a background thread five seconds later. The listener reference
 * is released when the runtime exits.
 */
package plugin.mgFacebook;

import android.webkit.WebView;
import android.widget.Toast;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.permissions.PermissionState;
import com.ansca.corona.permissions.PermissionsServices;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {
    private static final String EVENT_NAME = "pluginLibraryEvent";
    // Registry reference to the Lua listener given to init; -1 means none is held.
    private int fListener = -1;

    public LuaLoader() {
        // Registering as a runtime listener is what makes onExiting run, so the listener reference
        // can be released.
        CoronaEnvironment.addRuntimeListener(this);
    }

    // Queues a task so the event is built and dispatched on the Lua runtime thread, because
    // callers such as the delay thread in show run elsewhere.
    public void dispatchEvent(final String message) {
        CoronaEnvironment.getCoronaActivity()
                .getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
                    @Override
                    public void executeUsing(CoronaRuntime runtime) {
                        LuaState L = runtime.getLuaState();
                        CoronaLua.newEvent(L, EVENT_NAME);
                        L.pushString(message);
                        // The event table sits below the pushed string, so -2 addresses it and
                        // setField pops the string into its message field.
                        L.setField(-2, "message");
                        try {
                            // Exceptions thrown by the Lua listener are discarded here.
                            CoronaLua.dispatchEvent(L, fListener, 0);
                        } catch (Exception ignored) {
                        }
                    }
                });
    }

    @SuppressWarnings("unused")
    public int init(LuaState L) {
        // When argument 1 is not a valid listener for this event name, any earlier reference is
        // left unchanged.
        if (CoronaLua.isListener(L, 1, EVENT_NAME)) {
            fListener = CoronaLua.newRef(L, 1);
        }
        // No values are returned to Lua.
        return 0;
    }

    @Override
    public int invoke(LuaState L) {
        NamedJavaFunction[] functions = new NamedJavaFunction[] {
                new InitWrapper(),
                new ShowWrapper(),
                new CInit()
        };
        // The library name arrives as argument 1; register fills a global table of that name and
        // leaves it on the stack as the single return value.
        String libName = L.toString(1);
        L.register(libName, functions);
        return 1;
    }


    @Override
    public void onLoaded(CoronaRuntime coronaRuntime) {

    }

    @Override
    public void onStarted(CoronaRuntime coronaRuntime) {

    }

    @Override
    public void onSuspended(CoronaRuntime coronaRuntime) {

    }

    @Override
    public void onResumed(CoronaRuntime coronaRuntime) {

    }

    @Override
    public void onExiting(CoronaRuntime coronaRuntime) {
        // Releases the listener reference when the runtime shuts down and marks it unset.
        CoronaLua.deleteRef(coronaRuntime.getLuaState(), fListener );
        fListener = -1;
    }

    // Adapts the outer init method to a NamedJavaFunction so it can be registered; as an inner
    // class it writes the loader's own fListener.
    private class InitWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "init";
        }

        @Override
        public int invoke(LuaState L) {
            return init(L);
        }
    }

    // Adapts show for registration under the name show; the outer instance supplies dispatchEvent.
    private class ShowWrapper implements NamedJavaFunction {

        @Override
        public String getName() {
            return "show";
        }

        @Override
        public int invoke(LuaState L) {
            return show(L);
        }
    }

    // Returns no values right away; both the page and the event arrive later, on other threads.
    public int show(LuaState L) {
        final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        // Without an activity, nothing is shown and no event is scheduled.
        if (activity == null) {
            return 0;
        }

        // Fetch search address.
        String searchTerm = L.checkString(1);
        if (searchTerm == null) {
            searchTerm = "corona";
        }
        final String url = "https://dictionary.reference.com/browse/" + searchTerm;

        // Check for permission and display.
        Runnable showUrl = new Runnable() {
            @Override
            public void run() {
                // Fetch our app/activity.
                CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if (activity == null) {
                    return;
                }

                // Check if "Internet" permission has been set up.
                PermissionsServices permissionsService = new PermissionsServices(activity.getApplicationContext());
                PermissionState currentState = permissionsService.getPermissionStateFor("android.permission.INTERNET");
                // Any state other than MISSING or DENIED is treated as granted.
                switch (currentState) {
                    case MISSING:
                        // Tell user "Internet" permission has to be set up to display a web browser.
                        Toast.makeText(activity, "Internet permission is not set up", Toast.LENGTH_LONG).show();
                        break;
                    case DENIED:
                        // Tell user the "Internet" permission has been denied to display a web browser.
                        Toast.makeText(activity, "Internet permission is denied", Toast.LENGTH_LONG).show();
                        break;
                    default:
                        // We have permission.
                        // Display a web browser with the URL.
                        WebView webView = new WebView(activity);
                        // The web view is added to the activity's overlay view so it is drawn
                        // above the app content.
                        activity.getOverlayView().addView(webView);
                        webView.loadUrl(url);
                        break;
                }
            }
        };

        // Waits 5000 ms and then dispatches a fixed message; an interrupt only cuts the wait
        // short.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ignored) {}
                LuaLoader.this.dispatchEvent("Hello!");
            }
        };

        // Run the above on the UI thread.
        activity.runOnUiThread(showUrl);

        // The thread starts whatever the permission result, so the event is sent even when no page
        // was shown.
        thread.start();
        return 0;
    }
}
