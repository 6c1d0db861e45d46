/*
 * Decodes and encodes a TLV buffer whose one-byte tags map to named TlvItem fields. Each item
 * receives the shared tagHandlers map, which parseTlv uses to route each decoded value to its item
 * by tag and buildTlv walks to collect entries for encoding. Tag 5 values are also parsed as
 * nested TlvPacket records and appended to details.
 */
package com.landicorp.android.basetran;

import com.landicorp.android.core.TlvEntry;
import com.landicorp.android.core.TlvItem;
import com.landicorp.android.core.TlvPacket;
import com.landicorp.android.core.TlvUtils;
import com.landicorp.android.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TlvTransData {
	
	/**
	 * Must stay above the items: instance fields are initialised in textual order, so declaring it
	 * later would hand null to each TlvItem constructor.
	 */
	public HashMap<Integer, TlvItem> tagHandlers  = new HashMap<Integer, TlvItem>();
	
	public TlvItem onlineCount = new TlvItem("联机记录数", 1, 0, tagHandlers);
	public TlvItem offlineCount = new TlvItem("脱机记录数", 2, 0, tagHandlers);
	public TlvItem queryIndex = new TlvItem("查询的索引", 3, 0,tagHandlers);
	public TlvItem queryCount = new TlvItem("查询的记录数", 4, 0,tagHandlers);
	public TlvItem transDetails = new TlvItem("交易明细", 5, 0,tagHandlers);
	public TlvItem startDate = new TlvItem("开始日期", 6, 0,tagHandlers);
	public TlvItem endDate = new TlvItem("结束日期", 7, 0,tagHandlers);
	public TlvItem sessionId = new TlvItem("会话ID", 8, 0,tagHandlers);
	
	/**
	 * Only appended to, never cleared, so parsing twice into the same object accumulates packets
	 * from both buffers.
	 */
	public ArrayList<TlvPacket> details = new ArrayList<TlvPacket>();
	
	public  void parseTlv(byte[] in) throws Exception{
		// Null input leaves all values and details unchanged.
		if(in == null){
			return ;
		}
		ArrayList<TlvEntry> entryList = TlvUtils.parseList(in);
		for (int i = 0; i < entryList.size(); i++) {
			TlvEntry current = entryList.get(i);
			// Any tag longer than one byte aborts the whole parse with an exception, after earlier
			// entries have already been stored.
			if(current.getTag().length != 1){
				throw new Exception("TAG：的字节数不为1 "+current.getTag());
			}
			
			// Masking with 0xFF makes the key unsigned, so a tag byte of 0x85 looks up 133 instead
			// of -123.
			TlvItem ti = tagHandlers.get(current.getTag()[0] & 0xFF );
			if(ti != null){
				ti.setValue(current.getValue());
			}else{
				Logger.log("解析TLV数据,没有" + (current.getTag()[0] & 0xFF) + "TAC");
			}
			// Every tag 5 entry yields its own packet, so three detail entries in one buffer add
			// three elements to details.
			if(ti != null && ti.tag == 5){
				TlvPacket tp = new TlvPacket();
				tp.parse(ti.getValue());
				details.add(tp);
			}
		}
	}
	
	public byte[] buildTlv(){
		ArrayList<TlvEntry> entryList = new ArrayList<TlvEntry>();
		// HashMap iteration order is not defined, so the encoded entries need not come out in tag
		// order.
		Iterator<Integer> keys = tagHandlers.keySet().iterator();
		while (keys.hasNext()) {
			TlvItem ti = tagHandlers.get(keys.next());
			ti.addTo(entryList);
		}
		return TlvUtils.encodeList(entryList);
	}
}
