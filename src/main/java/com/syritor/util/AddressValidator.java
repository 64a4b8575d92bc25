package com.syritor.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Checks that a receive address has the format of the coin it is meant for.
 * <ul>
 * <li>BTC: a Base58Check address (P2PKH "1…"/P2SH "3…", testnet "m…", "n…", "2…") whose version
 * byte and double-SHA-256 checksum match, or a SegWit address in Bech32/Bech32m ("bc1…", testnet
 * "tb1…", BIP 173/350) whose checksum and witness program are valid.</li>
 * <li>ETH and GLAM (an Ethereum token, reached through the same ethereum: addresses): "0x"
 * followed by 40 hex digits.</li>
 * </ul>
 * Any other coin type gives false.
 */
public final class AddressValidator {

    private static final Pattern ETH_ADDRESS = Pattern.compile("^0x[0-9a-fA-F]{40}$");

    private static final String BASE58_ALPHABET = "123456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz";
    private static final String BECH32_CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    private static final int BECH32_CONST = 1;
    private static final int BECH32M_CONST = 0x2bc830a3;

    /** Version bytes of Base58Check addresses: P2PKH and P2SH, main and test network. */
    private static final int[] BTC_VERSIONS = {0x00, 0x05, 0x6f, 0xc4};

    private AddressValidator() {
    }

    /**
     * True when address is a well-formed address of coinType ("BTC", "ETH" or "GLAM", any case).
     */
    public static boolean isValidAddress(String coinType, String address) {
        if (coinType == null || address == null) {
            return false;
        }
        switch (coinType.toUpperCase(Locale.ROOT)) {
            case "BTC":
                return isValidBase58Address(address) || isValidSegwitAddress(address);
            case "ETH":
            case "GLAM":
                return ETH_ADDRESS.matcher(address).matches();
            default:
                return false;
        }
    }

    /**
     * Base58Check: 25 bytes once decoded, a known version byte, and the last 4 bytes equal to the
     * start of SHA-256(SHA-256(version + hash)).
     */
    private static boolean isValidBase58Address(String address) {
        if (address.length() < 26 || address.length() > 35) {
            return false;
        }
        byte[] decoded = decodeBase58(address);
        if (decoded == null || decoded.length != 25) {
            return false;
        }
        int version = decoded[0] & 0xff;
        boolean knownVersion = false;
        for (int v : BTC_VERSIONS) {
            knownVersion |= v == version;
        }
        if (!knownVersion) {
            return false;
        }
        byte[] checksum = doubleSha256(Arrays.copyOfRange(decoded, 0, 21));
        return checksum != null && Arrays.equals(Arrays.copyOfRange(checksum, 0, 4), Arrays.copyOfRange(decoded, 21, 25));
    }

    /**
     * Base58 to bytes, keeping one zero byte per leading '1'; null for a character outside the
     * alphabet.
     */
    private static byte[] decodeBase58(String input) {
        BigInteger value = BigInteger.ZERO;
        BigInteger base = BigInteger.valueOf(58);
        for (int i = 0; i < input.length(); i++) {
            int digit = BASE58_ALPHABET.indexOf(input.charAt(i));
            if (digit < 0) {
                return null;
            }
            value = value.multiply(base).add(BigInteger.valueOf(digit));
        }
        byte[] bytes = value.toByteArray();
        // toByteArray may add a sign byte in front.
        if (bytes.length > 1 && bytes[0] == 0) {
            bytes = Arrays.copyOfRange(bytes, 1, bytes.length);
        }
        if (value.signum() == 0) {
            bytes = new byte[0];
        }
        int leadingZeros = 0;
        while (leadingZeros < input.length() && input.charAt(leadingZeros) == '1') {
            leadingZeros++;
        }
        byte[] result = new byte[leadingZeros + bytes.length];
        System.arraycopy(bytes, 0, result, leadingZeros, bytes.length);
        return result;
    }

    private static byte[] doubleSha256(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] first = digest.digest(data);
            digest.reset();
            return digest.digest(first);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * SegWit address (BIP 173/350): human-readable part "bc" or "tb", a valid Bech32 (version 0)
     * or Bech32m (version 1 to 16) checksum, and a witness program of the allowed length.
     */
    private static boolean isValidSegwitAddress(String address) {
        if (address.length() < 14 || address.length() > 90) {
            return false;
        }
        boolean hasLower = !address.equals(address.toUpperCase(Locale.ROOT));
        boolean hasUpper = !address.equals(address.toLowerCase(Locale.ROOT));
        if (hasLower && hasUpper) {
            return false;
        }
        String lower = address.toLowerCase(Locale.ROOT);
        int separator = lower.lastIndexOf('1');
        if (separator < 1 || separator + 7 > lower.length()) {
            return false;
        }
        String hrp = lower.substring(0, separator);
        if (!hrp.equals("bc") && !hrp.equals("tb")) {
            return false;
        }
        int[] data = new int[lower.length() - separator - 1];
        for (int i = 0; i < data.length; i++) {
            int value = BECH32_CHARSET.indexOf(lower.charAt(separator + 1 + i));
            if (value < 0) {
                return false;
            }
            data[i] = value;
        }
        int checksum = bech32Polymod(hrp, data);
        if (checksum != BECH32_CONST && checksum != BECH32M_CONST) {
            return false;
        }
        int witnessVersion = data[0];
        if (witnessVersion > 16) {
            return false;
        }
        // Version 0 uses Bech32, later versions Bech32m.
        if ((witnessVersion == 0) != (checksum == BECH32_CONST)) {
            return false;
        }
        int programLength = witnessProgramLength(Arrays.copyOfRange(data, 1, data.length - 6));
        if (programLength < 2 || programLength > 40) {
            return false;
        }
        return witnessVersion != 0 || programLength == 20 || programLength == 32;
    }

    /**
     * Length in bytes of the 5-bit groups regrouped into 8-bit bytes; -1 when the padding is not
     * zero or longer than 4 bits.
     */
    private static int witnessProgramLength(int[] fiveBitGroups) {
        int accumulator = 0;
        int bits = 0;
        int length = 0;
        for (int value : fiveBitGroups) {
            accumulator = ((accumulator << 5) | value) & 0xfff;
            bits += 5;
            while (bits >= 8) {
                bits -= 8;
                length++;
            }
        }
        if (bits >= 5 || ((accumulator << (8 - bits)) & 0xff) != 0) {
            return -1;
        }
        return length;
    }

    private static int bech32Polymod(String hrp, int[] data) {
        int[] generator = {0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3};
        int checksum = 1;
        int[] expanded = new int[hrp.length() * 2 + 1 + data.length];
        for (int i = 0; i < hrp.length(); i++) {
            expanded[i] = hrp.charAt(i) >> 5;
            expanded[hrp.length() + 1 + i] = hrp.charAt(i) & 31;
        }
        System.arraycopy(data, 0, expanded, hrp.length() * 2 + 1, data.length);
        for (int value : expanded) {
            int top = checksum >>> 25;
            checksum = ((checksum & 0x1ffffff) << 5) ^ value;
            for (int i = 0; i < 5; i++) {
                if (((top >>> i) & 1) != 0) {
                    checksum ^= generator[i];
                }
            }
        }
        return checksum;
    }
}
