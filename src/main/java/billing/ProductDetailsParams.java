package billing;

import androidx.annotation.NonNull;

/**
 * Params object that holds a product type.
 */
public final class ProductDetailsParams {

    private final String productType;

    /** Creates a builder for {@link ProductDetailsParams} instances. */
    @NonNull
    public static ProductDetailsParamsBuilder newBuilder() {
        return new ProductDetailsParamsBuilder();
    }

    /** @return the product type */
    @NonNull
    public String getProductType() {
        return productType;
    }

    private ProductDetailsParams(ProductDetailsParamsBuilder builder) {
        // Only build() calls this constructor, after it has rejected a null type, so productType
        // is never null in a built instance.
        this.productType = ProductDetailsParamsBuilder.readProductType(builder);
    }

    public static class ProductDetailsParamsBuilder {

        private String productType;

        private ProductDetailsParamsBuilder() {}

        private static String readProductType(ProductDetailsParamsBuilder builder) {
            return builder.productType;
        }

        /**
         * Builds an instance of {@link ProductDetailsParams} based on the builder.
         * @throws IllegalArgumentException If productType is not set.
         */
        @NonNull
        public ProductDetailsParams build() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new ProductDetailsParams(this);
        }

        /**
         * Sets the product type.
         */
        @NonNull
        public ProductDetailsParamsBuilder setProductType(@NonNull String productType) {
            // Each call overwrites the earlier value; the last one before build() is what the
            // params get.
            this.productType = productType;
            return this;
        }
    }
}
