// Stand-in for the host platform: the result of an operation.
package kd.bos.entity.operate;

import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final ValidateResultCollection validateResult;

    public OperationResult(ValidateResultCollection validateResult) {
        this.validateResult = validateResult;
    }

    public ValidateResultCollection getValidateResult() {
        return validateResult;
    }
}
