// Stand-in for Google Play licensing (com.android.vending.licensing, the License Verification
// Library): the callback through which a licence check answers. The stand-in's licence server
// always refuses, so a() is the answer every check gets.
package com.android.vending.licensing;

public interface e {
    /** The licence server refused: this app is not licensed to the user. */
    void a();

    /** The check could not be made for the given reason. */
    void a(a_2 error);

    default void citrus() {}

    /** Why a check could not be made. */
    enum a_2 {
        /** The app was not installed through the Play Store. */
        NOT_MARKET_MANAGED,
    }
}
