/*
 * Rejects a null argument with IllegalArgumentException. A non-null BillingFlowParamsBuilder is
 * accepted with no effect, and any other type fails the cast.
 */
package billing;

import java.util.function.Consumer;

public final class ProductDetailsParamsConsumer implements Consumer {
    @Override
    public final void accept(Object param) {
        BillingFlowParams.BillingFlowParamsBuilder obj = (BillingFlowParams.BillingFlowParamsBuilder) param;
        if (obj == null) {
            throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
        }
    }
}
