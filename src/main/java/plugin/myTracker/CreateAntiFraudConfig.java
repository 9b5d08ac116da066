/*
 * Builds an AntiFraudConfig from five Lua booleans and returns it as a Java object. The booleans
 * are, in order, the gyroscope, light, magnetic field, pressure and proximity sensors. A missing
 * or nil argument reads as false.
 */
package plugin.myTracker;

import com.my.tracker.config.AntiFraudConfig;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

public class CreateAntiFraudConfig implements NamedJavaFunction {
    @Override
    public String getName() {
        return "createAntiFraudConfig";
    }

    @Override
    public int invoke(LuaState L) {
        boolean gyroscope = L.toBoolean(1);
        boolean light = L.toBoolean(2);
        boolean magnetic = L.toBoolean(3);
        boolean pressure = L.toBoolean(4);
        boolean proximity = L.toBoolean(5);
        AntiFraudConfig.Builder builder = AntiFraudConfig.newBuilder();
        L.pushJavaObject(builder.useGyroscopeSensor(gyroscope)
                .useLightSensor(light)
                .useMagneticFieldSensor(magnetic)
                .usePressureSensor(pressure)
                .useProximitySensor(proximity)
                .build());
        return 1;
    }
}
