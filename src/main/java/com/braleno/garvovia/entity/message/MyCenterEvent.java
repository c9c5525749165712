/*
 * Groups two event types, OtherEvent and CenterEvent, each holding one list of MyCenterItem. Only
 * the outer class implements Serializable, and the nested classes do not inherit it.
 */
package com.braleno.garvovia.entity.message;

import com.braleno.garvovia.entity.MyCenterItem;

import java.io.Serializable;
import java.util.List;

public class MyCenterEvent implements Serializable {
    public static class OtherEvent{
        private List<MyCenterItem> items;
        /**
         * Keeps the caller's list itself, so later changes to that list show through getItems.
         */
        public OtherEvent(List<MyCenterItem> items){
           this.items=items;
        }
        public List<MyCenterItem> getItems(){
            return items;
        }
    }
    public static class CenterEvent{
        private List<MyCenterItem> items;
        public CenterEvent(List<MyCenterItem> items){
            this.items=items;
        }
        public List<MyCenterItem> getItems(){
            return items;
        }
    }
}
