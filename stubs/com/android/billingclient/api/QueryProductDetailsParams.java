// Stand-in for the Google Play Billing service, not the real library.
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {
    List<Product> mProductList;

    private QueryProductDetailsParams() {}

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final QueryProductDetailsParams mParams = new QueryProductDetailsParams();

        public Builder setProductList(List<Product> productList) { mParams.mProductList = productList; return this; }

        public QueryProductDetailsParams build() { return mParams; }
    }

    public static class Product {
        String mProductId;

        private Product() {}

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private final Product mProduct = new Product();

            public Builder setProductId(String productId) { mProduct.mProductId = productId; return this; }

            /**
             * Ignores the type, which the library stores and, with the id, requires when building.
             */
            public Builder setProductType(String productType) { return this; }

            public Product build() { return mProduct; }
        }
    }
}
