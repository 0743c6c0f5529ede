// Stand-in for the WeChat SDK (com.tencent.mm.sdk): a shared image, kept as the bitmap's JPEG
// bytes. No WeChat is reached; see openapi.WXAPIFactory.
package com.tencent.mm.sdk.modelmsg;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	private final byte[] imageData;

	public WXImageObject(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		}
		imageData = out.toByteArray();
	}
}
