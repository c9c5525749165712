/*
 * Groups two event types, CenterEvnet and OtherEvnet, each wrapping a List of MyCenterItem set
 * once in its constructor and read through getItems.
 */
package com.braleno.garvovia.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The outer class is Serializable, but neither nested static class implements it.
 */
public class MyCenterEvent implements Serializable {
    public static class CenterEvnet {
        private List<MyCenterItem> items;

        public CenterEvnet(List<MyCenterItem> items) {
            this.items = items;
        }

        public List<MyCenterItem> getItems() {
            return items;
        }
    }

    public static class OtherEvnet {
        private List<MyCenterItem> items;

        public OtherEvnet(List<MyCenterItem> items) {
            this.items = items;
        }

        public List<MyCenterItem> getItems() {
            return items;
        }
    }
}
