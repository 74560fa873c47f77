package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

/**
 * Only its CategoryData is used, as an item of the category filter.
 */
public class CategoryListResponse {

    public CategoryListResponse() {
    }

    /**
     * An inner class: callers build one with new CategoryListResponse().new CategoryData(..).
     */
    public class CategoryData {
        @SerializedName("category_id")
        private int categoryId;
        @SerializedName("categoryname")
        private String categoryname;

        public CategoryData(int categoryId, String categoryname) {
            this.categoryId = categoryId;
            this.categoryname = categoryname;
        }

        public int getCategoryId() {
            return categoryId;
        }

        public String getCategoryname() {
            return categoryname;
        }
    }
}
