// Stand-in for the host platform: how numbers are formatted in an export.
package kd.bos.entity;

public class NumberFormatProvider {
}
