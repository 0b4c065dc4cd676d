package lib.core.base.util;

import java.util.Locale;

/** Converts weights between grams and the units of array_weight_unit: "g", "Kg", "lb" and "oz". */
public class WeightUtil {
    private static float gramsPerUnit(String unit) {
        if ("g".equals(unit)) {
            return 1f;
        } else if ("lb".equals(unit)) {
            return 453.59237f;
        } else if ("oz".equals(unit)) {
            return 28.349523f;
        }
        return 1000f;
    }

    public static float convertToUnit(float grams, String unit) {
        return grams / gramsPerUnit(unit);
    }

    public static float convertFromUnit(float value, String unit) {
        return value * gramsPerUnit(unit);
    }

    /** Whole grams, three decimals in the other units. */
    public static String formatWeight(float value, String unit) {
        return String.format(Locale.US, "g".equals(unit) ? "%.0f" : "%.3f", value);
    }
}
