// Stand-in for the Play billing helper's result: success or failure.
package com.selravik.utils.iap;

public class IabResult {

    private final boolean success;

    IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
