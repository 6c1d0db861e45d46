/*
 * Builds a list of print lines, all on page 1, plus a separate list of images. Each image records
 * the index in lines where it belongs. QR code and bar code lines use alignment 0, ZOME2X2 as
 * their degree, and format 17.
 */
package com.landicorp.android.misposprinter;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class MPosPrintNewData {
	public ArrayList<MPosPrintLine>		lines		= new ArrayList<>();
	public ArrayList<ImageInfo>	imageInfos = new ArrayList<>();

	public void addTextLine(byte alignPos, byte font, int degree, byte format, String content)
			throws Exception {
		lines.add(new MPosPrintLine(MPosPrintLine.TEXT, alignPos,font,
				(byte)1, (byte) degree, format,content));
	}
	
	public void addQRcode(String content)throws Exception {
		lines.add(new MPosPrintLine(MPosPrintLine.QRCODE, (byte)0,MPosPrintLine.NORMAL,
				(byte)1,MPosPrintLine.ZOME2X2 , (byte)17 ,content));
	}
	
	public void addBarCode(String content)throws Exception {
		lines.add(new MPosPrintLine(MPosPrintLine.BARCODE, (byte)0,MPosPrintLine.NORMAL,
				(byte)1,MPosPrintLine.ZOME2X2 , (byte)17 ,content));
	}
	
	
	
	public void addImageLine(int offset,int w,int h,Bitmap bm,boolean burn) {
		// pos is the number of lines added so far. The image therefore sits after those lines and
		// before the next line added.
		imageInfos.add(new ImageInfo(lines.size(),offset,w,h,bm,burn));
	}
	
	
	
	
	public class ImageInfo{
		public int pos;
		public int offset;
		public int w;
		public int h;
		public Bitmap bm;
		public boolean isreverse;
		public ImageInfo(int pos,int offset,int w,int h,Bitmap bm,boolean isreverse) {
			this.pos =pos;
			this.offset=offset;
			this.w = w;
			this.h = h;
			this.bm =Bitmap.createBitmap(bm);
			this.isreverse =isreverse;
		}
		
	}

}
