// Stand-in for Google Play licensing (com.android.vending.licensing, the License Verification
// Library): the identity a licence request is made for, i.e. the app's salt, package name and
// device id. The device id may be null (Settings.Secure.ANDROID_ID is null under Robolectric).
package com.android.vending.licensing;

public class a_2 {
    final byte[] salt;
    final String packageName;
    final String deviceId;

    public a_2(byte[] salt, String packageName, String deviceId) {
        this.salt = salt.clone();
        this.packageName = packageName;
        this.deviceId = deviceId;
    }
}
