/*
 * Folds a byte array into one checksum byte, bit by bit, with no lookup table.
 */
package com.altemex.unikar.karlibrary.protocol;

/**
 * CRC-8/MAXIM (polynomial x^8+x^5+x^4+1, reflected, initial value 0) of a setup frame's bytes.
 */
public class CRC8 {

    public static byte CRC8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // & 0xFF stops a negative byte's sign bits from entering crc.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                // Example: {0x01} gives 0x5E, and an empty array gives 0.
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return (byte) crc;
    }
}
