package com.lorvivel.gms;

/**
 * Location request priorities, with Play services' LocationRequest values.
 */
public class BasePriority {

    public enum PriorityLevel {
        PRIORITY_HIGH_ACCURACY(100),
        PRIORITY_BALANCED_POWER_ACCURACY(102);

        public final int value;

        PriorityLevel(int value) {
            this.value = value;
        }
    }
}
