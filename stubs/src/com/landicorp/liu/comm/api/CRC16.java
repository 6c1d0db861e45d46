/* Stand-in for the card-reader maker's comm library (com.landicorp.liu.comm.api), which cannot be had:
 * a CRC-16 (CCITT polynomial 0x1021, start value 0xFFFF, no reflection, no final XOR). */
package com.landicorp.liu.comm.api;

public class CRC16 {
    public CRC16() {
    }

    public short getCrc(byte[] data) {
        int crc = 0xFFFF;
        if (data != null) {
            for (byte b : data) {
                crc ^= (b & 0xFF) << 8;
                for (int i = 0; i < 8; i++) {
                    crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                }
                crc &= 0xFFFF;
            }
        }
        return (short) crc;
    }
}
