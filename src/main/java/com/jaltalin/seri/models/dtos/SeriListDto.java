/*
 * Carries a list of SeriDto values, and getSeris returns null until setSeris stores one.
 */
package com.jaltalin.seri.models.dtos;

import java.util.ArrayList;

public class SeriListDto {
    private ArrayList<SeriDto> l;

    public ArrayList<SeriDto> getSeris() {
        return l;
    }

    public void setSeris(ArrayList<SeriDto> seris) {
        this.l = seris;
    }
}
