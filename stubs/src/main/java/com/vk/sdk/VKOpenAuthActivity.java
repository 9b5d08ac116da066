// Stand-in for the VK SDK (a sign-in service, not rebuilt): the sign-in screen that VKSdk.authorize
// starts for a result. Its result carries access_token, user_id and expires_in, or error and
// error_description.
package com.vk.sdk;

import android.app.Activity;

/**
 * Empty here, so it shows nothing and finishes with no result, unlike the VK SDK's, which shows
 * the OAuth sign-in page in a web view.
 */
public class VKOpenAuthActivity extends Activity {
}
