// Stand-in for Google Play licensing (com.android.vending.licensing, the License Verification
// Library): the policy that keeps the licence server's last answer for this app and device.
// Only a granted licence would set a time until which no new check is needed, and the
// stand-in's server never grants one, so a stays 0 and every start checks again.
package com.android.vending.licensing;

import android.content.Context;

public class b {
    /** Time in ms until which a granted licence stays valid; 0 while none was granted. */
    public long a;

    public b(Context context, a_2 identity) {
    }
}
