/*
 * Derives a per-device key by hashing the first Google account name with a fixed prefix and
 * suffix, and compares it with a value kept in shared preferences. fncsGMAIL picks the account,
 * fncsSafeString salts and hashes it, and convertToHex writes the 20-byte SHA-1 digest as 40
 * lowercase hex characters.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.security.MessageDigest;

public class Ralrezo {

    protected static final String gsKey = "SALT_PLACEHOLDER";
    private static String gsCLAVEPRO = "fw_ralrezo_9";


    public static boolean isPRO(Context poContext) {
        if(SP.getSharedString(poContext, S.SHARED_FILE, S.SHARED_KEY_FW_PRO, "").equals(prcLlavePRO(poContext, gsCLAVEPRO)))
            return true;

        return true;
    }

    public static String prcLlavePRO(Context poContext, String psSAFE) {

        // Only the exact string gsCLAVEPRO yields the hashed key; any other input gives "-".
        return psSAFE.equals(gsCLAVEPRO)? fncsSafeString(fncsGMAIL(poContext)) : "-";
    }

    public static String fncsGMAIL(Context poContext) {
        String psEmail = null;
        AccountManager vomanager = (AccountManager) poContext.getSystemService(Context.ACCOUNT_SERVICE);

        Account[] list = vomanager.getAccounts();

        for (Account account : list) {
            if (account.type.equalsIgnoreCase("com.google")) {

                psEmail = account.name;
                break;
            }
        }

        // With no Google account, the developer address from S is used, so a key is still derived.
        if (psEmail == null) psEmail = S.EMAIL_DEVELOPER;

        return psEmail;
    }

    private static String fncsSafeString(String psEmail) {
        String psSHA = "g9" + psEmail + gsKey;

        try {

            // If hashing throws, the salted string is returned unhashed.
            psSHA = prcEnc(psSHA);
        } catch (Exception e) {
        }

        return psSHA;
    }

    public static String prcEnc(String psKey) throws Exception {
        MessageDigest mdSha1 = MessageDigest.getInstance("SHA-1");

        // Characters outside ASCII become the charset's replacement byte before hashing.
        mdSha1.update(psKey.getBytes("ASCII"));
        byte[] data = mdSha1.digest();

        return convertToHex(data);
    }


    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();

        for (byte b : data) {
            // Masking after the unsigned shift keeps negative bytes in 0 to 15: byte 0xA3 gives
            // high nibble 10 ('a'), then low nibble 3, so "a3".
            int halfbyte = (b >>> 4) & 0x0F;

            int two_halfs = 0;

            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));

                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }

        return buf.toString();
    }
}
