/*
 * Holds one public integer constant in a final class.
 */
package com.google.android.gms.ads;

public final class q {
    public static final int a = 2131362067;
}
