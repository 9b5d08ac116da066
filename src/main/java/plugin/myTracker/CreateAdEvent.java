/*
 * Builds an ad event from Lua arguments and returns it to Lua as a Java object. Argument 1 picks
 * the builder kind, and argument 2 is the ad type handed to that builder. Arguments 3 to 8 are
 * revenue, currency, ad id, format, placement id and source. Each of these stays 0 or null when
 * nil.
 */
package plugin.myTracker;

import com.my.tracker.ads.AdEventBuilder;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class CreateAdEvent implements NamedJavaFunction {
    @Override
    public String getName() {
        return "createAdEvent";
    }

    @Override
    public int invoke(LuaState L) {
        int which = L.toInteger(1);
        int type = L.toInteger(2);
        double revenue = 0;
        if (!L.isNil(3)){
            revenue = L.toNumber(3);
        }
        String currency = null;
        if (!L.isNil(4)){
            currency = L.toString(4);
        }
        String adId = null;
        if (!L.isNil(5)){
            adId = L.toString(5);
        }
        String adFormat = null;
        if (!L.isNil(6)){
            adFormat = L.toString(6);
        }
        String placementId = null;
        if (!L.isNil(7)){
            placementId = L.toString(7);
        }
        String source = null;
        if (!L.isNil(8)){
            source = L.toString(8);
        }
        // 1 selects a click event and 2 an impression. Any other value builds a revenue event,
        // including 0 from a non-number argument. Only the revenue event uses revenue and
        // currency.
        if (which == 1) {
            L.pushJavaObject(AdEventBuilder.newClickBuilder(type)
                    .withAdId(adId)
                    .withAdFormat(adFormat)
                    .withPlacementId(placementId)
                    .withSource(source)
                    .build());
        } else if (which == 2) {
            L.pushJavaObject(AdEventBuilder.newImpressionBuilder(type)
                    .withAdId(adId)
                    .withAdFormat(adFormat)
                    .withPlacementId(placementId)
                    .withSource(source)
                    .build());
        } else {
            L.pushJavaObject(AdEventBuilder.newRevenueBuilder(type, revenue, currency)
                    .withAdId(adId)
                    .withAdFormat(adFormat)
                    .withPlacementId(placementId)
                    .withSource(source)
                    .build());
        }
        // Returns the single event object pushed above.
        return 1;
    }
}
