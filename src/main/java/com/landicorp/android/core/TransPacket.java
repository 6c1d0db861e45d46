/*
 * Builds and parses the framed messages exchanged with a terminal: a 4-byte random number, a
 * 1-byte path, a 1-byte return code, a 2-byte data length, then the data, which carries an encoded
 * TlvPacket, possibly after other bytes. The constructors take hex strings or byte arrays and fill
 * the fields through setFieldsFromHex and setFields, and buildRequest joins the fields into one
 * request. parseResponseChecked splits a response back into fields, routes the data by path and
 * checks the random number against a static sessionId.
 */
package com.landicorp.android.core;

import java.util.Arrays;
import java.util.Calendar;

import com.landicorp.android.util.AppUtils;
import com.landicorp.android.util.Logger;

public class TransPacket {

  /**
   * Shared by every packet; setSessionId writes it only while it is null or empty, so the first id
   * holds until clearSessionId.
   */
  public static String sessionId = "";
  public TlvItem randomNumber = new TlvItem("随机数", 0, 4, null);
  public TlvItem path = new TlvItem("路径", 0, 1, null);
  public TlvItem returnCode = new TlvItem("返回码", 0, 1, null);
  public TlvItem length = new TlvItem("长度", 0, 2, null);
  public TlvItem data = new TlvItem("数据", 0, 0, null);
  public TlvPacket terminal = new TlvPacket();
  public TlvItem iso8583Data = new TlvItem("8583数据", 0, 0, null);

  public TransPacket() {}

  public TransPacket(TlvPacket terminal) throws Exception
  {
    this.terminal = terminal;
    // The last 8 decimal digits of the current millisecond time are adopted only if no session
    // exists; e.g. ...9912345678 gives "12345678", which parses as 4 hex bytes.
    String key = String.valueOf(Calendar.getInstance().getTimeInMillis());
    setSessionId(key.substring(key.length() - 8, key.length()));
    setFieldsFromHex(sessionId, "00", "00", AppUtils.bytesToHexString(terminal.encode()));
  }

  public TransPacket(String randomNumber, TlvPacket terminal) throws Exception
  {
    this.terminal = terminal;
    setFieldsFromHex(randomNumber, "00", "00", AppUtils.bytesToHexString(terminal.encode()));
  }

  public TransPacket(String randomNumber, String path, String returnCode, TlvPacket terminal) throws Exception
  {
    this.terminal = terminal;
    setFieldsFromHex(randomNumber, path, returnCode, AppUtils.bytesToHexString(terminal.encode()));
  }

  public TransPacket(String randomNumber, String path, String returnCode, String data, TlvPacket terminal) throws Exception
  {
    this.terminal = terminal;
    // The caller's data hex goes in front of the encoded TLV bytes, inside the same data field.
    setFieldsFromHex(randomNumber, path, returnCode, data + AppUtils.bytesToHexString(terminal.encode()));
  }

  public TransPacket(byte[] randomNumber, byte[] path, byte[] returnCode, byte[] data) throws Exception
  {
    setFields(randomNumber, path, returnCode, data);
  }

  void setFieldsFromHex(String randomNumber, String path, String returnCode, String data)
    throws Exception
  {
    setFields(AppUtils.hexStringToBytes(randomNumber), AppUtils.hexStringToBytes(path), AppUtils.hexStringToBytes(returnCode), AppUtils.hexStringToBytes(data));
  }

  void setFields(byte[] randomNumber, byte[] path, byte[] returnCode, byte[] data) throws Exception
  {
    this.randomNumber.setValue(randomNumber);
    this.path.setValue(path);
    this.returnCode.setValue(returnCode);
    // The length is derived from the data instead of being passed in, so the header always matches
    // the data field.
    this.length.setValue(AppUtils.intToBytes(data.length, 2));
    this.data.setValue(data);
  }

  public boolean parseResponse(byte[] response)
  {
    return parseResponseChecked(response, true);
  }

  public boolean parseResponseChecked(byte[] response, boolean isSessionChecked)
  {
    boolean result = true;
    Logger.logBytes("接受M35返回数据", response);

    // Anything shorter than 8 bytes cannot hold the header, so it fails without parsing.
    if ((response != null) && (response.length >= 8))
      try {
        int pdl = 0;
        byte[] payload = null;

        this.randomNumber.setValue(Arrays.copyOfRange(response, 0, 4));
        this.path.setValue(Arrays.copyOfRange(response, 4, 5));
        this.returnCode.setValue(Arrays.copyOfRange(response, 5, 6));
        this.length.setValue(Arrays.copyOfRange(response, 6, 8));

        // The declared length plus 8 header bytes must equal the whole response; on a mismatch it
        // returns false, with the header fields already overwritten.
        if (response.length != AppUtils.bytesToInt(this.length.getValue()) + 8)
          return false;
        this.data.setValue(Arrays.copyOfRange(response, 8, response.length));
        
        if (this.data.getValue() != null) {
          // Path 0 or 3 means the data is only TLV; path 2 is also TLV but skips the session
          // check; any other path first splits off a length-prefixed 8583 block.
          if (path.getValue()[0] == 0 || path.getValue()[0] == 3) {
            this.terminal.parse(this.data.getValue());
          }
          else if(path.getValue()[0] == 2){
            this.terminal.parse(this.data.getValue());
            isSessionChecked = false;
          }
          else {
            // 8583 data is prefixed by its own 2-byte length, the terminal data follows it
            payload = this.data.getValue();

            // If the 2-byte prefix reads as 5, iso8583Data keeps 7 bytes (the prefix included) and
            // the TLV starts at index 7.
            pdl = AppUtils.bytesToInt(Arrays.copyOf(payload, 2));
            this.iso8583Data.setValue(Arrays.copyOfRange(payload, 0, pdl + 2));
            this.terminal.parse(Arrays.copyOfRange(payload, pdl + 2, payload.length));
          }
          this.terminal.toDisplayString();
        }
        Logger.log("end", "-------------------------------------------------------------");

        // setSessionId adopts id only when no session is held, so this comparison fails only when
        // an earlier, different id is already stored.
        if (isSessionChecked) {
          String id = AppUtils.bytesToHexString(this.randomNumber.getValue());
          setSessionId(id);
          if (!sessionId.equalsIgnoreCase(id))
            result = false;
        }
      }
      catch (Exception e) {
        // Any exception during parsing, such as a malformed TLV or a payload shorter than its
        // prefix claims, turns into a false result.
        e.printStackTrace();
        result = false;
      }
    else {
      result = false;
    }
    return result;
  }

  public byte[] buildRequest() {
    // The concatenation order matches the parse offsets: 4+1+1+2 header bytes, then the data.
    byte[] request = AppUtils.concat(AppUtils.concat(AppUtils.concat(AppUtils.concat(this.randomNumber.getValue(), this.path.getValue()), this.returnCode.getValue()), this.length.getValue()), this.data.getValue());
    Logger.logBytes("向Ｍ３５发送数据", request);
    if (this.terminal != null) {
      this.terminal.toDisplayString();
      // The TLV is shown once and then dropped, so later calls skip the display.
      this.terminal = null;
    }
    Logger.log("end", "-------------------------------------------------------------");

    return request;
  }

  public static void setSessionId(String id)
  {
    if ((sessionId == null) || (sessionId.length() <= 0))
      sessionId = id;
  }

  /**
   * Must be called before a new id can replace the current one through setSessionId.
   */
  public static void clearSessionId()
  {
    sessionId = "";
  }
}
