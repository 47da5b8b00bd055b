// Stand-in for the host platform: the base of data entities, which have a primary key.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {

    public abstract Object getPkValue();
}
