/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: the
 * signing certificate of the installed app.
 */
package cn.wandersnail.commons.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

public class SignUtils {
    public static class SignatureInfo {
        private final int hashCode;

        SignatureInfo(int hashCode) {
            this.hashCode = hashCode;
        }

        /** Signature.hashCode() of the first signing certificate; 0 when the package has none. */
        public int getHashCode() {
            return hashCode;
        }
    }

    @SuppressWarnings("deprecation")
    public static SignatureInfo getSignatureInstalled(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            return new SignatureInfo(signatures == null || signatures.length == 0 ? 0 : signatures[0].hashCode());
        } catch (PackageManager.NameNotFoundException e) {
            return new SignatureInfo(0);
        }
    }
}
