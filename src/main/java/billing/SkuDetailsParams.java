package billing;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Params object that is used to retrieve SKU details.
 */
@Deprecated
public class SkuDetailsParams {
    private String skuType;
    private List<String> skuList;

    /**
     * Instances come only from the builder, after both fields passed a null check, so neither
     * getter returns null.
     */
    private SkuDetailsParams() {}

    /** Creates a builder for {@link SkuDetailsParams} instances. */
    @NonNull
    public static SkuDetailsParamsBuilder newBuilder() {
        return new SkuDetailsParamsBuilder();
    }

    /** @return the SKU type */
    @NonNull
    public String getSkuType() {
        return skuType;
    }

    /** @return list of SKU identifiers */
    @NonNull
    public List<String> getSkuListValues() {
        return skuList;
    }

    public static class SkuDetailsParamsBuilder {
        private SkuDetailsParamsBuilder() {
        }

        /**
         * Builds an instance of {@link SkuDetailsParams} based on the builder.
         * @throws IllegalArgumentException If SKU type or list is not set.
         */
        @NonNull
        public SkuDetailsParams build() {
            // The type is checked before the list, so if both are missing the error names the SKU
            // type.
            if (skuType == null) {
                throw new IllegalArgumentException("SKU type must be set");
            }
            if (skuList == null) {
                throw new IllegalArgumentException("SKU list must be set");
            }

            SkuDetailsParams result = new SkuDetailsParams();
            SkuDetailsParams.setSkuType(result, skuType);
            // The built object takes the builder's current copy; a later setSkuList gives the
            // builder a new copy, leaving already built objects unchanged.
            SkuDetailsParams.setSkuList(result, skuList);

            return result;
        }

        /**
         * Sets the list of SKUs for SKU details.
         *
         * @param skuList - list of SKU that want to retrieve.
         */
        @NonNull
        public SkuDetailsParamsBuilder setSkuList(@NonNull List<String> skuList) {
            // Do not modify the input. We accept and store a new ArrayList.
            List<String> copy = new ArrayList<>();
            // The copy keeps later edits to the caller's list out of the params; a null list
            // throws NullPointerException from addAll.
            copy.addAll(skuList);
            this.skuList = copy;
            return this;
        }

        /**
         * Sets the SKU type.
         */
        @NonNull
        public SkuDetailsParamsBuilder setSkuType(@NonNull String skuType) {
            this.skuType = skuType;
            return this;
        }

        private String skuType;
        private List<String> skuList;
    }

    private static void setSkuType(SkuDetailsParams params, String skuType) {
        params.skuType = skuType;
    }

    private static void setSkuList(SkuDetailsParams params, List<String> skuList) {
        params.skuList = skuList;
    }
}
