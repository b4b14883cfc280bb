/*
 * Returns false for null or any BillingFlowParamsBuilder; any other argument type fails the cast
 * with ClassCastException.
 */
package billing;

import java.util.function.Predicate;

public final class ProductDetailsParamsPredicate implements Predicate {
    @Override
    public final boolean test(Object param) {
        BillingFlowParams.BillingFlowParamsBuilder obj = (BillingFlowParams.BillingFlowParamsBuilder) param;
        return false;
    }
}
