/*
 * Groups one header's title and id with its list of Material objects. Code fills all three through
 * the setters, and each stays null or 0 until set.
 */
package com.valvorix.models;

import java.util.ArrayList;

/**
 * One section of the study material list: a category header and its materials. Not from JSON.
 */
public class StudymaterialModelData {

    private String headerTitle;
    private int headerId;
    /**
     * The setter stores the given list itself, not a copy. Changes to that list or its Material
     * objects, such as a download state, show through this section too.
     */
    private ArrayList<StudyMaterialListResponse.StudyMaterialData.Category.Material> allItemsInSection;

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public ArrayList<StudyMaterialListResponse.StudyMaterialData.Category.Material> getAllItemsInSection() {
        return allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<StudyMaterialListResponse.StudyMaterialData.Category.Material> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }
}
