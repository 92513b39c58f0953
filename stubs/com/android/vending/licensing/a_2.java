// Stand-in for Google Play licensing (com.android.vending.licensing, the License Verification
// Library): the identity a licence request is made for, i.e. the app's salt, package name and
// device id. The stand-in's server refuses every identity, so it keeps none of them.
package com.android.vending.licensing;

public class a_2 {
    public a_2(byte[] salt, String packageName, String deviceId) {
    }
}
