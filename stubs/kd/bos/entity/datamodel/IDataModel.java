// Stand-in for the host platform: the data model of a form, its values by field key.
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String key);

    /** Sets the value; when it changes, the form's plug-in gets propertyChanged. */
    void setValue(String key, Object value);
}
