package com.galtetro.level.orientation;

/**
 * The way the device lies: flat on its back, or standing on one of its four edges.
 */
public enum Orientation {
    LANDING, TOP, BOTTOM, LEFT, RIGHT;

    public boolean isLevel(float pitch, float roll, float balance, float sensibility) {
        if (this == LANDING) {
            return Math.abs(pitch) <= sensibility && Math.abs(roll) <= sensibility;
        }
        return Math.abs(balance) <= sensibility;
    }
}
