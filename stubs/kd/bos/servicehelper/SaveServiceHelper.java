// Stand-in for the host platform: saves data objects; one without a primary key gets the next free one.
package kd.bos.servicehelper;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class SaveServiceHelper {

    private static final AtomicLong NEXT_ID = new AtomicLong(1000L);

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            Object pk = object.getPkValue();
            if (pk == null || "0".equals(pk.toString())) {
                object.set("id", NEXT_ID.incrementAndGet());
            }
            BusinessDataServiceHelper.put(object);
        }
    }
}
