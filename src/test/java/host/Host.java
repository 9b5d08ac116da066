/*
 * Builds a CoronaActivity under Robolectric and drives it for tests: the main script path is
 * handed over through the corona.main system property, which the activity's onCreate reads.
 * Scripts given as text are first written to a temp file. run sends a Lua chunk to the activity's
 * runtime and idles the main looper to collect its result, and stop takes the activity through
 * pause, stop and destroy.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** The stand-in host under Robolectric, started with a main Lua file, for tests and the start. */
public final class Host {
    public final ActivityController<CoronaActivity> controller;
    public final CoronaActivity activity;

    public Host(Path main, Intent intent) {
        // The property must be set before setup, since setup runs onCreate, which reads it.
        System.setProperty("corona.main", main.toString());
        try {
            controller = Robolectric.buildActivity(CoronaActivity.class, intent).setup();
        } finally {
            System.clearProperty("corona.main");
        }
        activity = controller.get();
    }

    public Host(String mainLua, Intent intent) throws IOException {
        // Text is written to a file first because the activity loads the main script only from a
        // path.
        this(write(mainLua), intent);
    }

    public Host(String mainLua) throws IOException {
        this(mainLua, new Intent(Intent.ACTION_MAIN));
    }

    private static Path write(String lua) throws IOException {
        // Each call makes its own temp file, removed when the JVM exits.
        File main = File.createTempFile("main", ".lua");
        main.deleteOnExit();
        return Files.write(main.toPath(), lua.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs a chunk through the runtime's task dispatcher; gives its first result as text. */
    public String run(final String lua) {
        // A one-element array lets the task write its result back out of the lambda.
        final String[] result = new String[1];
        activity.getRuntimeTaskDispatcher().send(runtime -> {
            LuaState L = runtime.getLuaState();
            // The chunk name "=test" makes Lua error messages name the chunk as test instead of
            // quoting its source.
            L.load(lua, "=test");
            // One result is asked for, so a chunk that returns nothing still leaves one value,
            // nil, to read and pop.
            L.call(0, 1);
            result[0] = L.toString(-1);
            L.pop(1);
        });
        // The result is read only after the main looper is idled; it stays null if the task has
        // not run by then.
        idle();
        return result[0];
    }

    public static void idle() {
        // Runs the tasks queued and due on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() {
        // Drives the activity through onPause and onDestroy, which tell the runtime listeners the
        // app is suspended and then exiting.
        controller.pause().stop().destroy();
    }
}
