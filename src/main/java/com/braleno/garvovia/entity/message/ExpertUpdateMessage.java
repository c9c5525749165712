/*
 * Carries an updatePage number and an update flag that starts true under both constructors. The
 * no-argument constructor leaves updatePage at 0.
 */
package com.braleno.garvovia.entity.message;

public class ExpertUpdateMessage {
    private boolean update=true;
    public int updatePage;
    public ExpertUpdateMessage(){}
    public ExpertUpdateMessage(int updatePage){
        this.updatePage=updatePage;
    }
    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

}
