// Stand-in for the host platform: one validation error of an operation.
package kd.bos.entity.validate;

public class ValidateResult {
}
