/*
 * Holds three float amounts addressed by position, as read through MultibetConfigDto. Each is 0.0
 * until its setter runs.
 */
package com.jaltalin.common.models.sportsbook;

public class AmountsDto {
    /**
     * Floats store binary fractions, so a decimal amount such as 0.1 is held only approximately.
     */
    private float a1;
    private float a2;
    private float a3;

    public float getFirstAmount() {
        return a1;
    }

    public void setFirstAmount(float firstAmount) {
        this.a1 = firstAmount;
    }

    public float getSecondAmount() {
        return a2;
    }

    public void setSecondAmount(float secondAmount) {
        this.a2 = secondAmount;
    }

    public float getThirdAmount() {
        return a3;
    }

    public void setThirdAmount(float thirdAmount) {
        this.a3 = thirdAmount;
    }
}
