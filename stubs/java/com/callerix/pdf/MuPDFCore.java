// Stands in for the MuPDF renderer: counts the /Type /Page objects of the file, takes the first
// /MediaBox as the page size (A4 if none) and draws each page as a white sheet with its number.
package com.callerix.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
	private int pages;
	private PointF size = new PointF(595, 842);

	public MuPDFCore(Context context, String path) throws Exception {
		String pdf = new String(Files.readAllBytes(new File(path).toPath()), "ISO-8859-1");
		Matcher m = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(pdf);
		while (m.find())
			pages++;
		m = Pattern.compile("/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)").matcher(pdf);
		if (m.find())
			size = new PointF(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1)),
					Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)));
	}

	public int countPages() {
		return pages;
	}

	/**
	 * The page argument is ignored, so every page reports the first MediaBox size, whereas MuPDF
	 * reports each page's own size.
	 */
	public PointF getPageSize(int page) {
		return new PointF(size.x, size.y);
	}

	public synchronized Bitmap drawPage1(int page, int pageW, int pageH, int patchX, int patchY,
			int patchW, int patchH, long cookie) {
		Bitmap bitmap = Bitmap.createBitmap(patchW, patchH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(pageH / 12f);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(String.valueOf(page + 1), pageW / 2f - patchX, pageH / 2f - patchY, paint);
		return bitmap;
	}
}
