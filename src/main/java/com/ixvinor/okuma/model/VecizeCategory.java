/*
 * Pairs a vecize id with a category id; toString uses Locale.ENGLISH so the numbers print as ASCII
 * digits whatever the device locale.
 */
package com.ixvinor.okuma.model;

import java.util.Locale;

public class VecizeCategory {
    public int categoryId;
    public int vecizeId;
    
    public VecizeCategory(int categoryId, int vecizeId) {
        this.categoryId = categoryId;
        this.vecizeId = vecizeId;
    }

    @Override
    public String toString() {
        return String.format(Locale.ENGLISH, "vecizeId=%d - categoryId=%d", this.vecizeId, this.categoryId);
    }
}
