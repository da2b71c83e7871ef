/*
 * Keeps FaceRegion entries in insertion order, and findById returns the first entry whose index
 * matches, or null. getItems returns the list itself, so later additions show up in it.
 */
package com.elvalia.maquiagem;

import com.elvalia.maquiagem.model.FaceRegion;

import java.util.ArrayList;
import java.util.List;

public class MakeupItemList {
    private List<FaceRegion> items;

    public MakeupItemList() {
        items = new ArrayList<>();
    }

    public void addItem(FaceRegion faceRegion) {
        if (items != null) {
            items.add(faceRegion);
        }
    }

    public FaceRegion findById(int index) {
        for (FaceRegion faceRegion : items) {
            if (faceRegion.getIndex() == index) return faceRegion;
        }
        return null;
    }

    public List<FaceRegion> getItems() {
        return items;
    }
}
