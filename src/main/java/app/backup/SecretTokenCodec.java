/*
 * Turns a long into a 24-character hex token and back. It XORs the value with a mask built from a
 * random nonce and the secret, and stores the nonce in front. Decoding rebuilds the same mask from
 * that nonce, and XORing again returns the value, since x ^ m ^ m == x.
 */
package app.backup;

import java.util.Random;

public class SecretTokenCodec {
    private String secret;
    private static Random random = new Random();

    public SecretTokenCodec(String secret) {
        // Secrets shorter than four characters are rejected.
        if (secret.length() < 4) throw new IllegalArgumentException("Secret is too short");
        this.secret = secret;
    }

    private long computeMask(int nonce) {
        // The nonce is turned into its decimal text.
        String nonceHex = Integer.toString(nonce);
        String prependedString = nonceHex + secret;
        String appendedString = secret + nonceHex;
        // The upper half comes from the hash of nonce followed by secret, and the lower half from
        // the hash of secret followed by nonce.
        long mask = ((long) prependedString.hashCode() << 32) | (long) appendedString.hashCode();
        return mask;
    }

    public long decodeToken(String token) {
        // Any token whose length is not exactly 24 is rejected.
        if (token.length() != 24) throw new IllegalArgumentException("");
        long charcode;
        int nonce;
        long masked;
        try {
            // Parsing as a long and casting to int recovers negative nonces: "ffffffff" gives
            // 4294967295, which becomes -1.
            nonce = (int) Long.parseLong(token.substring(0, 8), 16);
            // The 16 masked digits are parsed as two 8-digit halves and recombined.
            masked = Long.parseLong(token.substring(8, 16), 16) << 32;
            masked = masked | Long.parseLong(token.substring(16), 16);
            long mask = computeMask(nonce);
            charcode = masked ^ mask;
        } catch (NumberFormatException e) {
            // A non-hex token is reported as IllegalArgumentException, as wrong lengths are.
            throw new IllegalArgumentException(e.getMessage());
        }
        return charcode;
    }

    public String encodeToken(long charcode) {
        // A fresh nonce each time means the same value gives different tokens.
        int nonce = random.nextInt();
        long mask = computeMask(nonce);
        long masked = charcode ^ mask;
        // 8 hex digits of the nonce followed by 16 hex digits of the masked value
        return String.format("%08x%016x", nonce, masked);
    }

}
