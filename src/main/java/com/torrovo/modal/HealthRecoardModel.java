package com.torrovo.modal;

import java.io.Serializable;

/*

One medical record of a profile: who attended, when, the illness and the medication

*/
public class HealthRecoardModel implements Serializable {

    private String attended_by, date, illness, medication;

    public HealthRecoardModel(String attended_by, String date, String illness, String medication) {
        this.attended_by = attended_by;
        this.date = date;
        this.illness = illness;
        this.medication = medication;
    }

    public String getAttended_by() {
        return attended_by;
    }

    public String getDate() {
        return date;
    }

    public String getIllness() {
        return illness;
    }

    public String getMedication() {
        return medication;
    }
}
