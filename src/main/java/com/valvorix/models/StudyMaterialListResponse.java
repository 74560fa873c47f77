/*
 * Gson reads the study material reply as categories, each holding materials with a name, path,
 * URL, access type and download flag. Material also carries a download state changed through
 * setIsDownloading. Gson matches that field under its own name, so it stays 0 unless the JSON has
 * an "isDownloading" key.
 */
package com.valvorix.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StudyMaterialListResponse {

    @SerializedName("status")
    private Integer status;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private StudyMaterialData data;

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public StudyMaterialData getData() {
        return data;
    }

    public class StudyMaterialData {
        /**
         * Null when "categories" is absent, and StudyMaterialData itself is null when "data" is
         * absent.
         */
        @SerializedName("categories")
        private ArrayList<Category> categories = null;

        public ArrayList<Category> getCategories() {
            return categories;
        }

        /**
         * A nested Category distinct from com.valvorix.models.Category. Inside this file Category
         * means this class, which holds materials instead of videos.
         */
        public class Category {
            @SerializedName("category_id")
            private Integer categoryId;
            @SerializedName("categoryname")
            private String categoryname;
            /**
             * Null when "materials" is absent, so check it before iterating a category.
             */
            @SerializedName("materials")
            private ArrayList<Material> materials = null;

            public Integer getCategoryId() {
                return categoryId;
            }

            public String getCategoryname() {
                return categoryname;
            }

            public ArrayList<Material> getMaterials() {
                return materials;
            }

            /**
             * Its two public fields, freeOrPaidType and isDownloadable, are read directly rather
             * than through getters. Both are primitives that read as 0 when their key is missing.
             */
            public class Material {
                /**
                 * Primitive, so a missing "material_id" reads as 0.
                 */
                @SerializedName("material_id")
                private int materialId;
                @SerializedName("materialname")
                private String materialname;
                /**
                 * materialpath and materialUrl are separate strings copied as sent; neither is
                 * derived from the other here.
                 */
                @SerializedName("materialpath")
                private String materialpath;
                @SerializedName("material_url")
                private String materialUrl;

                /**
                 * 0 = free; anything else needs a paid user.
                 */
                @SerializedName("type")
                public int freeOrPaidType;

                /**
                 * 1 = the PDF may be downloaded.
                 */
                @SerializedName("is_downloadable")
                public int isDownloadable;

                /**
                 * Local download state for the row; not sent by the server.
                 */
                private int isDownloading;

                public int getMaterialId() {
                    return materialId;
                }

                public String getMaterialname() {
                    return materialname;
                }

                public String getMaterialpath() {
                    return materialpath;
                }

                public String getMaterialUrl() {
                    return materialUrl;
                }

                public int getIsDownloading() {
                    return isDownloading;
                }

                /**
                 * The only way to change the row's download state. The value's meaning is left to
                 * callers.
                 */
                public void setIsDownloading(int isDownloading) {
                    this.isDownloading = isDownloading;
                }
            }
        }
    }
}
