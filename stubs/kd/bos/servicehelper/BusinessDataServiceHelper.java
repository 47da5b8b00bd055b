// Stand-in for the host platform: the data objects saved in memory, per entity by primary key.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> SAVED = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    /** The saved object of that entity with that primary key, or null. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        return SAVED.getOrDefault(entityName, Collections.emptyMap()).get(String.valueOf(pk));
    }

    /** Forgets every saved object. */
    public static void clear() {
        SAVED.clear();
    }

    static Collection<DynamicObject> all(String entityName) {
        return new ArrayList<>(SAVED.getOrDefault(entityName, Collections.emptyMap()).values());
    }

    static void put(DynamicObject object) {
        SAVED.computeIfAbsent(object.getEntityName(), name -> new LinkedHashMap<>()).put(String.valueOf(object.getPkValue()), object);
    }
}
