package standin.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Part of the stand-in REST backend ({@link StandInServer}): the stand-in's own coin market and
 * chain rules. Coins BTC, ETH and the ETH tokens GLAM and DGLD, the coins the app shows; a coin's
 * price starts at {@link #START_PRICE} and is then what the server's console sets
 * ({@link StandInServer#setPrice}); network fees are fee rate times transaction size (BTC) or gas
 * times gas price (ETH and the tokens, whose fee is paid in ETH); addresses are derived from
 * the user's paper key (or id) by SHA-256 and checked by their coin's format; paper keys are 12
 * words carrying 128 bits of entropy and a 4-bit checksum, over a 2048-word list made of syllables.
 */
final class Wallet {

    static final List<String> COINS = List.of("BTC", "ETH", "GLAM", "DGLD");
    /** Each coin's price in USD when the server starts. */
    static final Map<String, BigDecimal> START_PRICE = Map.of("BTC", new BigDecimal("42000.00"),
            "ETH", new BigDecimal("2300.00"), "GLAM", new BigDecimal("61.00"), "DGLD", new BigDecimal("2000.00"));
    /** Fee rates of the economy, regular and priority tiers: sat/vB for BTC, gwei for ETH and GLAM. */
    private static final long[] BTC_SAT_PER_VBYTE = {5, 12, 25};
    private static final long[] GWEI = {12, 25, 45};
    private static final long BTC_TX_VBYTES = 141;
    static final long ETH_GAS = 21000;
    static final long TOKEN_GAS = 65000;
    /** An outgoing transfer to an outside address stays pending this long before it completes. */
    static final long CONFIRM_MILLIS = 30_000;
    private static final Pattern BTC_ADDRESS = Pattern.compile("^(bc1[02-9ac-hj-np-z]{11,71}|[13][1-9A-HJ-NP-Za-km-z]{25,34})$");
    private static final Pattern ETH_ADDRESS = Pattern.compile("^0x[0-9a-fA-F]{40}$");
    private static final String BECH32 = "qpzry9x8gf2tvdw0s3jn54khce6mua7l";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Integer> WORD_INDEX = new HashMap<>();

    static {
        for (int i = 0; i < 2048; i++) {
            WORD_INDEX.put(word(i), i);
        }
    }

    private Wallet() {
    }

    static boolean isCoin(String coin) {
        return COINS.contains(coin);
    }

    /** The coin the network fee of a transfer in this coin is paid in. */
    static String feeCoin(String coin) {
        return "BTC".equals(coin) ? coin : "ETH";
    }

    /** Whether the coin is a token on the ETH chain (its fee is paid in ETH). */
    static boolean isToken(String coin) {
        return !coin.equals(feeCoin(coin));
    }

    /** The network fee of tier 0 (economy), 1 (regular) or 2 (priority), in {@link #feeCoin}. */
    static BigDecimal fee(String coin, int tier) {
        if ("BTC".equals(coin)) {
            return BigDecimal.valueOf(BTC_SAT_PER_VBYTE[tier] * BTC_TX_VBYTES, 8);
        }
        return BigDecimal.valueOf(gas(coin) * GWEI[tier], 9);
    }

    static long gas(String coin) {
        return isToken(coin) ? TOKEN_GAS : ETH_GAS;
    }

    static long gasPrice(int tier) {
        return GWEI[tier];
    }

    static boolean validAddress(String coin, String address) {
        return address != null && ("BTC".equals(coin) ? BTC_ADDRESS : ETH_ADDRESS).matcher(address).matches();
    }

    /** The address of a coin for a wallet seed; a token lives on the ETH address. */
    static String address(String seed, String coin) {
        byte[] h = sha256(seed + "/" + feeCoin(coin));
        if ("BTC".equals(coin)) {
            return segwitAddress(java.util.Arrays.copyOf(h, 20));
        }
        StringBuilder sb = new StringBuilder("0x");
        for (int i = 0; i < 20; i++) {
            sb.append(String.format("%02x", h[i]));
        }
        return sb.toString();
    }

    /**
     * A version-0 SegWit (P2WPKH) mainnet address of a 20-byte program: Bech32 (BIP 173) of the
     * human-readable part "bc", the witness version and the program in 5-bit groups, and the
     * 6-character checksum, so that address checkers accept it.
     */
    static String segwitAddress(byte[] program) {
        List<Integer> data = new ArrayList<>();
        data.add(0);
        int acc = 0;
        int bits = 0;
        for (byte b : program) {
            acc = acc << 8 | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                bits -= 5;
                data.add(acc >> bits & 31);
            }
        }
        if (bits > 0) {
            data.add(acc << (5 - bits) & 31);
        }
        List<Integer> values = new ArrayList<>(List.of(3, 3, 0, 2, 3));
        values.addAll(data);
        values.addAll(List.of(0, 0, 0, 0, 0, 0));
        int mod = bech32Polymod(values) ^ 1;
        StringBuilder sb = new StringBuilder("bc1");
        for (int v : data) {
            sb.append(BECH32.charAt(v));
        }
        for (int i = 0; i < 6; i++) {
            sb.append(BECH32.charAt(mod >> 5 * (5 - i) & 31));
        }
        return sb.toString();
    }

    private static int bech32Polymod(List<Integer> values) {
        int[] gen = {0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3};
        int chk = 1;
        for (int v : values) {
            int top = chk >>> 25;
            chk = (chk & 0x1ffffff) << 5 ^ v;
            for (int i = 0; i < 5; i++) {
                if ((top >> i & 1) != 0) {
                    chk ^= gen[i];
                }
            }
        }
        return chk;
    }

    /** An address of the coin that no user of this server owns: the far side of deposits. */
    static String outsideAddress(String coin) {
        return address("outside/" + RANDOM.nextLong(), coin);
    }

    static String word(int index) {
        String c = "bdfghjklmnprstvz";
        return "" + c.charAt(index >> 7 & 15) + "aeiu".charAt(index >> 5 & 3) + c.charAt(index >> 1 & 15) + "ao".charAt(index & 1);
    }

    /** Twelve words: 128 random bits, then the first 4 bits of their SHA-256, 11 bits a word. */
    static List<String> newMnemonic() {
        byte[] entropy = new byte[16];
        RANDOM.nextBytes(entropy);
        byte[] all = new byte[17];
        System.arraycopy(entropy, 0, all, 0, 16);
        all[16] = sha256(entropy)[0];
        List<String> words = new ArrayList<>();
        for (int w = 0; w < 12; w++) {
            int index = 0;
            for (int bit = w * 11; bit < w * 11 + 11; bit++) {
                index = index << 1 | (all[bit / 8] >> (7 - bit % 8) & 1);
            }
            words.add(word(index));
        }
        return words;
    }

    /** Whether the words are 12 words of the list whose last 4 bits are the checksum of the rest. */
    static boolean mnemonicValid(List<String> words) {
        if (words == null || words.size() != 12) {
            return false;
        }
        byte[] all = new byte[17];
        for (int w = 0; w < 12; w++) {
            Integer index = WORD_INDEX.get(words.get(w));
            if (index == null) {
                return false;
            }
            for (int b = 0; b < 11; b++) {
                int bit = w * 11 + b;
                all[bit / 8] |= (byte) ((index >> (10 - b) & 1) << (7 - bit % 8));
            }
        }
        byte[] entropy = new byte[16];
        System.arraycopy(all, 0, entropy, 0, 16);
        return (sha256(entropy)[0] & 0xf0) == (all[16] & 0xf0);
    }

    /** The checksum the app is given with the words: the 4 checksum bits as one hex digit. */
    static String checksum(List<String> words) {
        return Integer.toHexString(WORD_INDEX.get(words.get(11)) & 15);
    }

    /** The wallet seed of the words, as BIP-39 makes it (PBKDF2-HMAC-SHA512, 2048 rounds), in hex. */
    static String seed(List<String> words) {
        try {
            PBEKeySpec spec = new PBEKeySpec(String.join(" ", words).toCharArray(),
                    "mnemonic".getBytes(StandardCharsets.UTF_8), 2048, 512);
            StringBuilder sb = new StringBuilder();
            for (byte b : SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512").generateSecret(spec).getEncoded()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> words(String text) {
        List<String> out = new ArrayList<>();
        for (String w : String.valueOf(text).trim().toLowerCase().split("\\s+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    static byte[] sha256(String text) {
        return sha256(text.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One transfer. from or to is null for the side outside this server; the fee is taken from
     * the sender in {@link #feeCoin}; rate is the coin's price (USD) when it was made.
     */
    static final class Tx {
        final String refNumber;
        final String txnId;
        final String coin;
        final Account from;
        final Account to;
        final String fromAddress;
        final String toAddress;
        final BigDecimal amount;
        final BigDecimal fee;
        final BigDecimal rate;
        final long createdAt = System.currentTimeMillis();
        final boolean internal;

        Tx(String refNumber, String coin, Account from, String fromAddress, Account to, String toAddress,
           BigDecimal amount, BigDecimal fee, BigDecimal rate) {
            this.refNumber = refNumber;
            this.coin = coin;
            this.from = from;
            this.to = to;
            this.fromAddress = fromAddress;
            this.toAddress = toAddress;
            this.amount = amount;
            this.fee = fee;
            this.rate = rate;
            this.internal = from != null && to != null;
            StringBuilder sb = new StringBuilder();
            for (byte b : sha256(refNumber + fromAddress + toAddress + amount + createdAt)) {
                sb.append(String.format("%02x", b));
            }
            this.txnId = sb.toString();
        }

        /** Transfers between users complete at once; one leaving the server waits for its confirmation. */
        String status(long now) {
            return from != null && to == null && now < createdAt + CONFIRM_MILLIS ? "pending" : "completed";
        }

        /** The TransactionList the app reads, as the given side of the transfer sees it. */
        JsonObject view(Account viewer, long now) {
            boolean debit = viewer == from;
            Account other = debit ? to : from;
            return J.o("transactionId", refNumber, "txnId", txnId, "status", status(now), "isInternal", internal,
                    "isDebit", debit, "coinType", coin, "amount", amount, "fee", debit ? fee : BigDecimal.ZERO,
                    "debitAmount", debit ? amount.add(isToken(coin) ? BigDecimal.ZERO : fee) : null,
                    "creditAmount", debit ? null : amount, "exchangeRate", rate,
                    "totalUSD", amount.multiply(rate).setScale(2, RoundingMode.HALF_UP),
                    "fromAddress", fromAddress, "toAddress", toAddress, "createdAt", J.iso(createdAt),
                    "userName", other == null ? "" : other.name(),
                    "profilePicture", other == null || !other.shows("profilePic", viewer) ? null
                            : J.s(other.settings, "profilePicture"));
        }
    }
}
