-- The example app: the stand-in host runs it as main.lua (see the README's start command).

local facebook = require "plugin.mgFacebook"
facebook.init()
-- Opens a web view on the overlay; an event follows five seconds later.
facebook.show("lua")

local tracker = require "plugin.myTracker"
tracker.setDebugMode(true)
tracker.initMyTracker("example-tracker-id")
tracker.setCustomUserId("player-1")
tracker.setTrackerConfig(tracker.createAntiFraudConfig(true, false, false, false, true))
tracker.trackLaunchManually()
tracker.trackEvent("start", { mode = "example" })
tracker.trackLevelEvent(2, { score = "120" })
tracker.trackAdEvent(tracker.createAdEvent(3, 1, 0.5, "USD", "ad-1", "banner", "top", "example"))
print("myTracker instance id", tracker.getInstanceId())
print("myTracker intent action", tracker.getIntent().action)

local vk = require "plugin.vk"
vk.init("1234567", { "friends", "wall" })
print("vk logged in", vk.isLoggedIn())

-- VK's sign-in screen needs the started app, so login waits for the deeplink event, which comes
-- after the start.
tracker.setAttributionListener(function(event)
    print("myTracker deeplink event", event.deeplink)
    vk.login(function() print("vk login done") end)
end)
print("myTracker deeplink", tracker.handleDeeplink({ url = "example://promo", action = "android.intent.action.VIEW" }))
tracker.flush()
