/*
 * Plain holder for one channel, with a full constructor and getters and setters for every column.
 * It is suited to both storing rows and building items in code.
 */
package com.braleno.garvovia.entity;

/**
 * A board/channel of the community channel manager, stored in the channel tables (id, name,
 * orderId, selected, groupId).
 */
public class ChannelItem {
    private int id;
    private String name;
    private int orderId;
    private int selected;
    /**
     * Boxed so it can be null: the no-argument constructor leaves it null, while the five-argument
     * constructor boxes its int argument.
     */
    private Integer groupId;

    public ChannelItem() {
    }

    public ChannelItem(int id, String name, int orderId, int selected, int groupId) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
        this.groupId = groupId;
    }

    @Override
    public String toString() {
        // Lists every field for logging; a missing groupId prints as null.
        return "ChannelItem [id=" + id + ", name=" + name + ", orderId=" + orderId
                + ", selected=" + selected + ", groupId=" + groupId + "]";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }
}
