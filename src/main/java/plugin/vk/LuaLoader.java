package plugin.vk;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.dialogs.VKCaptchaDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Lua entry point for the plugin. It registers itself as a runtime listener so that Corona
 * lifecycle events reach VKUIHelper.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
	private int functionRef = -1;
	private String[] permissions;
	private CoronaRuntime currentRuntime;
	
	/**
	 * Passed to VKSdk.initialize() in init(); its token callbacks run the pending login listener.
	 */
	private final VKSdkListener sdkListener    = new VKSdkListener() {
		@Override
		public void onAcceptUserToken(VKAccessToken token) {
			Log.d("plugin.vk", "onAcceptUserToken");

			// call the login listener of the user
			if (functionRef != -1) {
				LuaState L = currentRuntime.getLuaState();
				L.rawGet(LuaState.REGISTRYINDEX, functionRef);
				L.call(0, 0);
				// The login listener runs once and is released; -1 marks that none is pending, so
				// later token events do not call it again.
				L.unref(LuaState.REGISTRYINDEX, functionRef);
				functionRef = -1;
			}
		}

		@Override
		public void onAccessDenied(VKError authorizationError) {
			Log.d("plugin.vk", "onAccessDenied");
			// An access denial is only shown as an alert over the top activity; the login listener
			// is not called.
			new AlertDialog.Builder(VKUIHelper.getTopActivity()).
			setMessage(authorizationError.toString()).show();
		}
		
		@Override
		public void onCaptchaError(VKError captchaError) {
			Log.d("plugin.vk", "onCaptchaError");
			// A captcha error is handed to the SDK's captcha dialog.
			new VKCaptchaDialog(captchaError).show();
		}

		@Override
		public void onReceiveNewToken(VKAccessToken newToken) {
			Log.d("plugin.vk", "onReceiveNewToken");
			
			// call the login listener
			if (functionRef != -1) {
				LuaState L = currentRuntime.getLuaState();
				L.rawGet(LuaState.REGISTRYINDEX, functionRef);
				L.call(0, 0);
				L.unref(LuaState.REGISTRYINDEX, functionRef);
				functionRef = -1;
			}
		}

		@Override
		public void onTokenExpired(VKAccessToken expiredToken) {
			Log.d("plugin.vk", "onTokenExpired");
			// Re-authorizes with the permissions saved by init().
			VKSdk.authorize(permissions);
		}
	};
	
	public LuaLoader()
	{
		CoronaEnvironment.addRuntimeListener(this);
	}
	
	/**
	 * Converts and returns the given Lua table as a map.
	 * <p> 
	 * <b>Note:</b> Only string, number, and boolean data types will be processed.
	 *              Any other data types including tables will be skipped/ignored.
	 * @param luaState Reference to a Lua state where the given table is being read from.
	 * @param tableIndex A Lua stack index pointing to the table to be converted.
	 * @return Returns a map containing key-value pairs extracted from Lua table.
	 */
	private Map<String, Object> luaTableToMap(LuaState luaState, int tableIndex) {
		// Validate arguments.
		luaState.checkType(tableIndex, LuaType.TABLE);

		// Create a map to store the Lua look-up table's data to.
		HashMap<String, Object> luaTableMap = new HashMap<String, Object>();

		// Push a nil key onto the stack so that the following next() call knows to return the first key-value pair.
		luaState.pushNil();						// ..., table, nil

		// Do for all keys and values in the Lua look-up table.
		//   next() will pop the key from the stack and push a new-key value pair onto the stack.
		//   Note: The "tableIndex" must be a positive index pointing to our table in Lua's stack.
		//         If it was passed a negative index, then the index will change after we push the key onto the stack.
		while (luaState.next(tableIndex)) {		// ..., table, key, value
			// Attempt to fetch the key off the stack as a string.
			// This only works if it was stored onto the stack as a number or a string.
			// This solution supports string and number keys, but ignores all other key types.
			String keyString = null;
			// After next(), the key is at -2 and the value is at -1.
			LuaType luaKeyType = luaState.type(-2);
			switch (luaKeyType) {
				case STRING:
					keyString = luaState.toString(-2);
					break;
				case NUMBER:
					// Number keys are stored under their integer text, e.g. key 3 becomes "3".
					final int numberKey = luaState.toInteger(-2);
					keyString = Integer.toString(numberKey);
					break;
			}

			// If the key's value was retrieved, then store the key-value pair to the look-up table.
			if (keyString != null) {
				LuaType luaValueType = luaState.type(-1);
				switch (luaValueType) {
					case STRING:
						luaTableMap.put(keyString, luaState.toString(-1));
						break;
					case NUMBER:
						// Number values are stored as Integer.
						luaTableMap.put(keyString, luaState.toInteger(-1));
						break;
					case BOOLEAN:
						luaTableMap.put(keyString, luaState.toBoolean(-1));
						break;
				}
			}

			// Pop the value, leaving the key for the next iteration.
			luaState.pop(1);					// ..., table, key
		}
		return luaTableMap;
	}
	
	public int getUserId(LuaState L) {
		Log.d("plugin.vk", "getUserId");
		
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		// Without an activity nothing is pushed, so the Lua caller receives no value.
		if (coronaActivity == null) {
			return 0;
		}
		
		if (VKSdk.isLoggedIn()) {
			// The token keeps the user id as a string; it is returned to Lua as an integer.
			L.pushInteger(Integer.parseInt(VKSdk.getAccessToken().userId));
		}
		else {
			L.pushNil();
			Log.d("plugin.vk", "getUserId: authorization required.");
		}

		return 1;
	}
	
	public int init(LuaState L) {
		Log.d("plugin.vk", "init");
		
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if (coronaActivity == null) {
			return 0;
		}
		
		String app_id = L.checkString(1);
		// The permissions must be passed as a Java String[] object, and they are kept for later
		// authorize() calls.
		permissions = L.checkJavaObject(2, String[].class);
		if (app_id != null && permissions != null) {
			VKSdk.initialize(sdkListener, app_id);
		}
		else {
			Log.d("plugin.vk", "init: app_id and permissions are required.");
		}
		
		return 0;
	}

	@Override
	public int invoke(LuaState L) {
		NamedJavaFunction[] functions = {
			new InitWrapper(),
			new LoginWrapper(),
			new LogoutWrapper(), 
			new IsLoggedInWrapper(), 
			new GetUserIdWrapper(),
			new ShowShareDialogWrapper(),
			new RequestWrapper(),
			new ProcessOpenURLWrapper()
		};
		// require() passes the library name as the first argument, and the functions are
		// registered under that name.
		String libName = L.toString( 1 );
		L.register(libName, functions);

		// Returning 1 indicates that the Lua require() function will return the above Lua library
		return 1;
	}
	
	public int isLoggedIn(LuaState L) {
		Log.d("plugin.vk", "isLoggedIn");
		
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if (coronaActivity == null) {
			return 0;
		}

		L.pushBoolean(VKSdk.isLoggedIn());
		return 1;
	}
	
	public int login(LuaState L) {
		Log.d("plugin.vk", "login");
		
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if (coronaActivity == null) {
			return 0;
		}
		
		// save Lua function for future use, releasing one still pending from an earlier login
		if (functionRef != -1) {
			L.unref(LuaState.REGISTRYINDEX, functionRef);
		}
		functionRef = -1;
		if (L.isFunction(1)) {
			L.pushValue(1);
			functionRef = L.ref(LuaState.REGISTRYINDEX);
		}
		
		boolean revokeAccess = false;
		boolean forceOAuth = false;
		// The options table is optional; a missing field reads as nil, which toBoolean turns into
		// false.
		if (L.isTable(2)) {
			L.getField(2, "revokeAccess");
			revokeAccess = L.toBoolean(-1);
			L.pop(1);

			L.getField(2, "forceOAuth");
			forceOAuth = L.toBoolean(-1);
			L.pop(1);
		}

        // A restored session counts as logged in, so the listener is called right away and no
        // authorization UI is shown.
        if (VKSdk.wakeUpSession()) {
			Log.d("plugin.vk", "login: already logged in");
			
			// call the login listener
			if (functionRef != -1) {
				L.rawGet(LuaState.REGISTRYINDEX, functionRef);
				L.call(0, 0);
				L.unref(LuaState.REGISTRYINDEX, functionRef);
				functionRef = -1;
			}
        } else {
			Log.d("plugin.vk", "login: authorizing");

			// Register the result handler before authorize() so the SDK's activity result is
			// routed back through ResultHandler; its request code becomes the SDK's request code.
			VKSdk.VK_SDK_REQUEST_CODE = coronaActivity.registerActivityResultHandler(new ResultHandler());
			VKSdk.authorize(permissions, revokeAccess, forceOAuth);
        }
		
		return 0;
	}
	
	private class LoginWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "login";
		}

		@Override
		public int invoke(LuaState L) {
			return login(L);
		}
	}
	
	public int logout(LuaState L) {
		Log.d("plugin.vk", "logout");
		
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if (coronaActivity == null) {
			return 0;
		}
		
		if (VKSdk.isLoggedIn()) {
			VKSdk.logout();
		}
		else {
			Log.d("plugin.vk", "logout: authorization required.");
		}
		
		return 0;
	}
	
	@Override
	public void onExiting(CoronaRuntime runtime) {
		// Every lifecycle callback stores the runtime, because the token listeners take their Lua
		// state from it.
		currentRuntime = runtime;
		
		VKUIHelper.onDestroy(CoronaEnvironment.getCoronaActivity());
		
		// unref listener
		if (functionRef != -1) {
			// Releases a pending login listener so its registry reference does not outlive the
			// runtime.
			currentRuntime.getLuaState().unref(LuaState.REGISTRYINDEX, functionRef);
			functionRef = -1;
		}
	}

	@Override
	public void onLoaded(CoronaRuntime runtime) {
		// Nothing to do here
	}

	@Override
	public void onResumed(CoronaRuntime runtime) {
		currentRuntime = runtime;
		
		VKUIHelper.onResume(CoronaEnvironment.getCoronaActivity());
	}

	@Override
	public void onStarted(CoronaRuntime runtime) {
		currentRuntime = runtime;
		
		VKUIHelper.onCreate(CoronaEnvironment.getCoronaActivity());
	}

	@Override
	public void onSuspended(CoronaRuntime runtime) {
		currentRuntime = runtime;
	}
	
	public int processOpenURL(LuaState L) {
		Log.d("plugin.vk", "processOpenURL is not needed on Android.");
		
		return 0;
	}
	
	private class ProcessOpenURLWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "processOpenURL";
		}

		@Override
		public int invoke(LuaState L) {
			return processOpenURL(L);
		}
	}
	
	public int request(final LuaState L) {
		Log.d("plugin.vk", "request");
		
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if (coronaActivity == null) {
			return 0;
		}

		if (VKSdk.isLoggedIn()) {
			// Two argument shapes are accepted: (method, params, httpMethod, listener) or (method,
			// params, listener). Anything else is only logged.
			if (L.isString(1) && L.isTable(2) && ((L.isString(3) && L.isFunction(4)) || L.isFunction(3))) {
				final String apiMethod = L.checkString(1);
				Map<String, Object> parameters = luaTableToMap(L, 2);
				String httpMethodString = "GET";
				// The listener moves from position 3 to 4 when an HTTP method string is given.
				int listenerPosition = 3;
				if (L.isString(3)) {
					listenerPosition++;
					httpMethodString = L.checkString(3);
				}
				
				// save Lua function for future use
				final int listenerRef;
				if (L.isFunction(listenerPosition)) {
					L.pushValue(listenerPosition);
					listenerRef = L.ref(LuaState.REGISTRYINDEX);
				}
				else {
					listenerRef = -1;
				}
				
				VKRequest.HttpMethod httpMethod = VKRequest.HttpMethod.GET;
				// Only the exact string "POST" selects POST; any other value, such as "post",
				// falls back to GET.
				if (httpMethodString.equals("POST")) {
					httpMethod = VKRequest.HttpMethod.POST;
				}
				
				VKRequest request;
				// Both branches build a request; an empty table becomes an empty VKParameters.
				if (!parameters.isEmpty()) {
					request = new VKRequest(apiMethod, new VKParameters(parameters), httpMethod);
				}
				else {
					request = new VKRequest(apiMethod, new VKParameters(), httpMethod);
				}
				
				request.executeWithListener(new VKRequest.VKRequestListener() {
					@Override
					public void onComplete(final VKResponse response) {
						Log.d("plugin.vk", "request onComplete");
						
						if (listenerRef != -1) {
							L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
							// Both callbacks pass a table with the same three fields (isError,
							// errorMessage, response), so Lua code can read it the same way on
							// success and on error.
							L.newTable(0, 3);
							int index = L.getTop();

							L.pushBoolean(false);
							L.setField(index, "isError");

							L.pushString("");
							L.setField(index, "errorMessage");

							L.pushString(response.responseString);
							L.setField(index, "response");

							L.call(1, 0);
							L.unref(LuaState.REGISTRYINDEX, listenerRef);
						}
					}
					
					@Override
					public void onError(final VKError error) {
						Log.d("plugin.vk", "request onError");
						
						if (listenerRef != -1) {
							L.rawGet(LuaState.REGISTRYINDEX, listenerRef);
							L.newTable(0, 3);
							int index = L.getTop();

							L.pushBoolean(true);
							L.setField(index, "isError");

							L.pushString(error.toString());
							L.setField(index, "errorMessage");

							L.pushString("");
							L.setField(index, "response");

							L.call(1, 0);
							L.unref(LuaState.REGISTRYINDEX, listenerRef);
						}
					}
				});
			}
			else {
				Log.d("plugin.vk", "request: malformed arguments.");
			}
		}
		else {
			Log.d("plugin.vk", "request: authorization required.");
		}
		
		return 0;
	}
	
	private class RequestWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "request";
		}

		@Override
		public int invoke(LuaState L) {
			return request(L);
		}
	}
	
	private static class ResultHandler
	implements CoronaActivity.OnActivityResultHandler {
		public ResultHandler() {}
	
		@Override
		public void onHandleActivityResult(final CoronaActivity activity, final int requestCode, final int resultCode, final Intent data) {
			Log.d("plugin.vk", "onHandleActivityResult");
			// The handler removes itself on its first result, so every login that needs
			// authorization must register a new one.
			activity.unregisterActivityResultHandler(this);
			VKUIHelper.onActivityResult(activity, requestCode, resultCode, data);
		}
	}
	
	public int showShareDialog(LuaState L) {
		Log.d("plugin.vk", "showShareDialog is not implemented on Android.");
		
		final CoronaActivity coronaActivity = CoronaEnvironment.getCoronaActivity();
		if (coronaActivity == null) {
			return 0;
		}
		
		return 0;
	}
	
	private class ShowShareDialogWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "showShareDialog";
		}

		@Override
		public int invoke(LuaState L) {
			return showShareDialog(L);
		}
	}
	
	private class GetUserIdWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "getUserId";
		}

		@Override
		public int invoke(LuaState L) {
			return getUserId(L);
		}
	}

	private class IsLoggedInWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "isLoggedIn";
		}

		@Override
		public int invoke(LuaState L) {
			return isLoggedIn(L);
		}
	}
	
	private class LogoutWrapper implements NamedJavaFunction {
		@Override
		public String getName() {
			return "logout";
		}

		@Override
		public int invoke(LuaState L) {
			return logout(L);
		}
	}
	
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
}
