/*
 * Groups four fixed integer view identifiers as public static constants.
 */
package app.ids;

public final class ViewIds {
    public static final int firstViewId = 2131362267;
    public static final int fourthViewId = 2131362170;
    public static final int secondViewId = 2131362268;
    public static final int thirdViewId = 2131362169;
}
