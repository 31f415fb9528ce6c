/*
 * Has getters and no setters, so both values read 0 unless the private fields are set by other
 * means.
 */
package com.quarinor.account.data.remote.entry;

/**
 * The user's weight and height.
 */
public class WeightAndHeight {
    private double weight;
    private double height;

    public double getWeight() {
        return weight;
    }

    public double getHeight() {
        return height;
    }
}
