/*
 * Payload holder that groups the three lists behind the school filter with the selected grade
 * name. It has only getters, so the lists stay null when the reply omits them.
 */
package com.braleno.garvovia.entity;

import java.util.ArrayList;

/**
 * success_response of the all-schools request: education levels, areas and schools.
 */
public class AllMessage {
    private String choosedGradeName;
    private ArrayList<Edu> edu;
    private ArrayList<Area> area;
    private ArrayList<School> school;

    public String getChoosedGradeName() {
        return choosedGradeName;
    }

    public ArrayList<Edu> getEdu() {
        return edu;
    }

    public ArrayList<Area> getArea() {
        return area;
    }

    public ArrayList<School> getSchool() {
        return school;
    }
}
