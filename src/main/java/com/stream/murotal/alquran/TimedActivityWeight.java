/*
 * Immutable value pairing a component with a time and a float weight. Equality and hashing cover
 * all three fields.
 */
package com.stream.murotal.alquran;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class TimedActivityWeight {
    public final ComponentName component;
    public final long time;
    public final float weight;

    public TimedActivityWeight(ComponentName component, long time, float weight) {
        this.component = component;
        this.time = time;
        this.weight = weight;
    }

    public TimedActivityWeight(String flattenedName, long time, float weight) {
        // ComponentName.unflattenFromString returns null for a string it cannot parse, so
        // component may be null. equals and hashCode handle that case.
        this(ComponentName.unflattenFromString(flattenedName), time, weight);
    }

    public final boolean equals(Object o) {
        boolean same = true;
        if (this == o) {
            return same;
        }
        if (o == null) {
            return false;
        }
        if (this.getClass() != o.getClass()) {
            return false;
        }
        TimedActivityWeight timedActivityWeight = (TimedActivityWeight)o;
        if (this.component == null ? timedActivityWeight.component != null : !this.component.equals((Object)timedActivityWeight.component)) {
            return false;
        }
        if (this.time != timedActivityWeight.time) {
            return false;
        }
        // Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ.
        return Float.floatToIntBits(this.weight) == Float.floatToIntBits(timedActivityWeight.weight);
    }

    public final int hashCode() {
        int n = this.component == null ? 0 : this.component.hashCode();
        // For example, a null component, time 1 and weight 0f give (0 + 31) * 961 + 1 * 31 + 0 =
        // 29822.
        return (n + 31) * 31 * 31 + (int)(this.time ^ this.time >>> 32) * 31 + Float.floatToIntBits(this.weight);
    }

    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("; activity:").append(this.component);
        stringBuilder.append("; time:").append(this.time);
        // new BigDecimal(float) prints the weight's exact binary value, so 0.1f appears as
        // 0.100000001490116119384765625.
        stringBuilder.append("; weight:").append(new BigDecimal(this.weight));
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
