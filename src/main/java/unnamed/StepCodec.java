/*
 * Joins and splits the stored value at the first comma; decode never returns fewer than two parts.
 */
package unnamed;

/**
 * Today's steps as they are stored: "date,steps", e.g. "2024-03-01,1234". decode gives the date
 * at index 0 and the steps at index 1.
 */
public class StepCodec {

    public static String encode(String date, long steps) {
        return date + "," + steps;
    }

    public static String[] decode(String value) {
        // Limit 2 keeps any later commas in the second part. A null value or one without a comma
        // gives an empty date and "0".
        String[] parts = value == null ? new String[0] : value.split(",", 2);
        if (parts.length < 2) {
            return new String[]{"", "0"};
        }
        return parts;
    }

    /** No steps today. */
    public static String defaultEncoded() {
        return encode(DateUtil.today(), 0);
    }

    public static String defaultValue() {
        return defaultEncoded();
    }
}
