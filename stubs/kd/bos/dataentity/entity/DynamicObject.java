// Stand-in for the host platform: a data object of an entity; a reference holds the referenced object.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject extends DataEntityBase {

    private final String entityName;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String property) {
        return values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public DynamicObject getDynamicObject(String property) {
        return (DynamicObject) values.get(property);
    }

    public long getLong(String property) {
        Object value = values.get(property);
        return value == null ? 0L : ((Number) value).longValue();
    }

    /** The rows of an entry; an entry that was never filled starts empty. */
    public DynamicObjectCollection getDynamicObjectCollection(String entry) {
        return (DynamicObjectCollection) values.computeIfAbsent(entry, name -> new DynamicObjectCollection());
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
