// Stand-in for the host platform: the type of a data set's field.
package kd.bos.algo;

public final class DataType {

    public static final DataType BigDecimalType = new DataType();

    /** A field whose values keep the type that the data gives them. */
    public static final DataType AnyType = new DataType();

    private DataType() {
    }
}
