/*
 * Draws text or image watermarks onto a bitmap from a JSON array of step objects. addWatermarks
 * and addWatermarksWithResources read each step's fields with defaults, turn row/col or the tile
 * flag into a position index, decode any image, and call buildWatermark. buildWatermark fills a
 * StampConfig and has a new StampPainter paint it. Steps are applied in array order, each onto the
 * previous step's output, so later stamps overlay earlier ones. The resources variant can also
 * load the image from a local resource path resolved by resolveLocalResource.
 */
package com.welbefen.kit.internal.common.util.rubberStamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.Base64;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.util.FileUtil;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.common.util.UrlDecoder;
import com.welbefen.kit.plugin.web.common.MXFile;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.file.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RubberStampRenderer {
	/**
	 * Replaced by a new painter on every buildWatermark call, so it only ever holds the one used
	 * most recently.
	 */
	private StampPainter stampPainter;

	/**
	 * Indices 0 to 8 are a 3x3 grid read row by row, 9 is CUSTOM and 10 is TILE. Index 4 and any
	 * value outside 0 to 10 fall through to CENTER.
	 */
	private RubberStampPosition positionFromIndex(int index) {
		switch (index) {
			case 0:
				return RubberStampPosition.TOP_LEFT;
			case 1:
				return RubberStampPosition.TOP_CENTER;
			case 2:
				return RubberStampPosition.TOP_RIGHT;
			case 3:
				return RubberStampPosition.CENTER_LEFT;
			case 5:
				return RubberStampPosition.CENTER_RIGHT;
			case 6:
				return RubberStampPosition.BOTTOM_LEFT;
			case 7:
				return RubberStampPosition.BOTTOM_CENTER;
			case 8:
				return RubberStampPosition.BOTTOM_RIGHT;
			case 9:
				return RubberStampPosition.CUSTOM;
			case 10:
				return RubberStampPosition.TILE;
			case 4:
			default:
				return RubberStampPosition.CENTER;
		}
	}

	/**
	 * Build StampConfig and render the stamp onto the given background bitmap.
	 *
	 * @return the resulting watermarked bitmap
	 */

	public Bitmap buildWatermark(Context context, Bitmap background, String text, int textColor, int textSize, int rotate, int borderColor, int positionIndex, Bitmap watermarkBitmap, boolean hasWaterMark) {
		stampPainter = new StampPainter(context);
		RubberStampPosition position = positionFromIndex(positionIndex);

		StampConfig.StampConfigBuilder configBuilder = new StampConfig.StampConfigBuilder().background(background).rotation(rotate).position(position);
		StampConfig config = null;
		// hasWaterMark picks one mode. In image mode only the watermark bitmap is set, with no
		// text, color, padding or border. Otherwise only the text settings are used, and
		// watermarkBitmap is ignored.
		if (hasWaterMark) {
			config = configBuilder.watermark(watermarkBitmap).build();
		} else {
			createGradientShader(borderColor);
			// Text mode appends a run of trailing spaces to the text, uses padding 20 on both axes
			// and draws a border of width 1 in borderColor.
			config = configBuilder.text(text + "              ").textColor(textColor).padding(20, 20).border(1.0F, 0.0F, 0.0F, borderColor).textSize(textSize).build();
		}
		return renderStamp(stampPainter, config);
	}

	/**
	 * Delegates to the painter, which builds the output bitmap from the config.
	 */
	public Bitmap renderStamp(StampPainter stampPainter, StampConfig config) {
		return stampPainter.paint(config);
	}

	/**
	 * Builds a two-color gradient from the given color to black over 0..100 on the y axis,
	 * mirrored beyond that range. The null positions spread the colors evenly. Rotating the local
	 * matrix by 90 degrees makes the gradient vary along x instead.
	 */
	public Shader createGradientShader(int color) {
		int colors[] = new int[2];
		float[] position = null;

		colors[0] = color;
		colors[1] = Color.BLACK;

		Shader shader = new LinearGradient(0, 0, 0, 100, colors, position, Shader.TileMode.MIRROR);

		Matrix matrix = new Matrix();
		matrix.setRotate(90);
		shader.setLocalMatrix(matrix);

		return shader;
	}

	public Bitmap addWatermarks(Context context, JSONArray steps, Bitmap bitmap, File file) {
		// An empty array returns the input bitmap unchanged, with no painting.
		if (null != steps && steps.length() < 1) {
			return bitmap;
		}
		// Stays null until the first step is painted, which tells the loop whether to draw on the
		// input bitmap or on the previous result.
		Bitmap outputBitmap = null;
		try {
			Bitmap watermarkBitmap = null;
			for (int i = 0; i < steps.length(); i++) {
				JSONObject stepObj = steps.getJSONObject(i);
				MXLog.log("web", "watermark obj is: " + stepObj.toString());

				String text = null;
				if (stepObj.has("content")) {
					text = stepObj.getString("content");
				}
				MXLog.log("web", "text: " + text);

				// Missing fields keep these defaults. Color.parseColor throws
				// IllegalArgumentException for an unparsable color string, and that exception is
				// not caught here.
				int textColor = Color.parseColor("#000000");
				if (stepObj.has("fontColor")) {
					textColor = Color.parseColor(stepObj.getString("fontColor"));
					MXLog.log("web", "textColor: " + stepObj.getString("fontColor"));
				}
				MXLog.log("web", "textColor: " + textColor);

				int textSize = 30;
				if (stepObj.has("fontSize")) {
					// fontSize is multiplied by 10, so fontSize 3 gives 30, the same as the
					// default.
					textSize = stepObj.getInt("fontSize") * 10;
				}
				MXLog.log("web", "fontSize: " + textSize);

				int borderColor = Color.parseColor("#000000");
				if (stepObj.has("borderColor")) {
					borderColor = Color.parseColor(stepObj.getString("borderColor"));
				}
				MXLog.log("web", "borderColor: " + borderColor);

				int rowValue = 1;
				if (stepObj.has("row")) {
					rowValue = stepObj.getInt("row");
				}
				MXLog.log("web", "rowValue: " + rowValue);

				int colValue = 1;
				if (stepObj.has("col")) {
					colValue = stepObj.getInt("col");
				}
				MXLog.log("web", "colValue: " + colValue);

				int waterMarkWidth = 0;
				if (stepObj.has("width")) {
					// Width and height are tripled here and converted from dp to pixels when the
					// image is scaled. For example, width 50 becomes 150 dp.
					waterMarkWidth = stepObj.getInt("width") * 3;
				}
				MXLog.log("web", "width: " + waterMarkWidth);

				int waterMarkHeight = 0;
				if (stepObj.has("height")) {
					waterMarkHeight = stepObj.getInt("height") * 3;
				}
				MXLog.log("web", "height: " + waterMarkHeight);

				int rotate = 0;
				if (stepObj.has("rotate")) {
					rotate = stepObj.getInt("rotate");
				}
				MXLog.log("web", "rotate: " + rotate);

				String base64Data = null;
				if (stepObj.has("base64")) {
					base64Data = stepObj.getString("base64");
					// Lazily strips everything from "data" up to the first "base64,", removing a
					// data-URI header so only the raw Base64 payload is decoded.
					String regex = "data[\\s\\S]*?base64,";
					Pattern p = Pattern.compile(regex);
					Matcher m = p.matcher(base64Data);
					base64Data = m.replaceAll("");
				}
				MXLog.log("web", "watermark obj is: " + stepObj.toString());

				int positionIndex = 10;
				if (stepObj.has("tile")) {
					// A tile flag of true selects index 10 (TILE). A flag of false, or no flag,
					// uses the row/col grid position.
					positionIndex = stepObj.getBoolean("tile") ? 10 : gridPositionIndex(rowValue, colValue);
				} else {
					positionIndex = gridPositionIndex(rowValue, colValue);
				}
				boolean hasWaterMarkBitmap = false;
				// The literal string "null" counts as having no image, so the step is drawn as
				// text.
				if (null != base64Data && !"null".equals(base64Data)) {
					byte[] watermark = Base64.decode(base64Data, Base64.DEFAULT);
					watermarkBitmap = BitmapFactory.decodeByteArray(watermark, 0, watermark.length);
					watermarkBitmap = ImageUtil.scaleBitmap(watermarkBitmap, WindowUtils.dip2px(context, waterMarkWidth), WindowUtils.dip2px(context, waterMarkHeight));
					hasWaterMarkBitmap = true;
				}

				if (outputBitmap == null) {
					outputBitmap = buildWatermark(context, bitmap, text, textColor, textSize, rotate, borderColor, positionIndex, watermarkBitmap, hasWaterMarkBitmap);
				} else {
					// Chaining: every later step paints onto the bitmap returned by the step
					// before it.
					outputBitmap = buildWatermark(context, outputBitmap, text, textColor, textSize, rotate, borderColor, positionIndex, watermarkBitmap, hasWaterMarkBitmap);
				}
			}
		} catch (JSONException e) {
			// A malformed step stops the loop, and the method returns whatever was painted so far.
			// That is null if the first step failed.
			e.printStackTrace();
		}
		return outputBitmap;
	}

	private String resolveLocalResource(String localResourceUrl, HashMap<String, String> localResources) {
		if (TextUtils.isEmpty(localResourceUrl)) {
			return null;
		}
		if (null == localResources) {
			// A null map is replaced by an empty one, so the lookup simply misses and decoding is
			// used.
			localResources = new HashMap<String, String>();
		}
		String[] localResourceUrlArr = localResourceUrl.split("mxlocalresources://");
		String localResoureUrl = "";
		// Without the scheme, the split yields one element and the lookup key stays empty.
		if (localResourceUrlArr.length > 1) {
			localResoureUrl = localResourceUrlArr[1];
		}
		String filepath = localResources.get(localResoureUrl);
		if (TextUtils.isEmpty(filepath)) {
			try {
				filepath = UrlDecoder.decode(localResoureUrl);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return filepath;
	}

	/**
	 * Same step format as addWatermarks, with some differences. fontSize is scaled by 8. Width and
	 * height are multiplied by 8 as raw pixels instead of being tripled and converted from dp.
	 * They shrink for landscape input. A localRes path takes precedence over base64.
	 */
	public Bitmap addWatermarksWithResources(Context context, JSONArray steps, Bitmap bitmap, HashMap<String, String> localResources, File file) {
		if (null != steps && steps.length() < 1) {
			return bitmap;
		}
		Bitmap outputBitmap = null;
		try {
			Bitmap watermarkBitmap = null;
			for (int i = 0; i < steps.length(); i++) {
				JSONObject stepObj = steps.getJSONObject(i);
				MXLog.log("web", "watermark obj is: " + stepObj.toString());

				String text = null;
				if (stepObj.has("content")) {
					text = stepObj.getString("content");
				}
				MXLog.log("web", "text: " + text);
				// 默认黑色
				int textColor = Color.parseColor("#000000");
				if (stepObj.has("fontColor")) {
					textColor = Color.parseColor(stepObj.getString("fontColor"));
					MXLog.log("web", "textColor: " + stepObj.getString("fontColor"));
				}
				MXLog.log("web", "textColor: " + textColor);

				// 默认30
				int textSize = 30;
				if (stepObj.has("fontSize")) {
					// For example, fontSize 3 gives 24 here, against 30 in addWatermarks.
					textSize = stepObj.getInt("fontSize") * 8;
				}
				MXLog.log("web", "fontSize: " + textSize);

				int borderColor = Color.parseColor("#000000");
				if (stepObj.has("borderColor")) {
					borderColor = Color.parseColor(stepObj.getString("borderColor"));
				}
				MXLog.log("web", "borderColor: " + borderColor);

				int rowValue = 1;
				if (stepObj.has("row")) {
					rowValue = stepObj.getInt("row");
				}
				MXLog.log("web", "rowValue: " + rowValue);

				int colValue = 1;
				if (stepObj.has("col")) {
					colValue = stepObj.getInt("col");
				}
				MXLog.log("web", "colValue: " + colValue);

				int waterMarkWidth = 0;
				if (stepObj.has("width")) {
					waterMarkWidth = stepObj.getInt("width");
				}
				MXLog.log("web", "width: " + waterMarkWidth);

				int waterMarkHeight = 0;
				if (stepObj.has("height")) {
					waterMarkHeight = stepObj.getInt("height");
				}
				MXLog.log("web", "height: " + waterMarkHeight);

				int rotate = 0;
				if (stepObj.has("rotate")) {
					rotate = stepObj.getInt("rotate");
				}
				MXLog.log("web", "rotate: " + rotate);

				String base64Data = null;
				if (stepObj.has("base64")) {
					base64Data = stepObj.getString("base64");
					String regex = "data[\\s\\S]*?base64,";
					Pattern p = Pattern.compile(regex);
					Matcher m = p.matcher(base64Data);
					base64Data = m.replaceAll("");
				}
				String localRes = null;
				if (stepObj.has("localRes")) {
					localRes = stepObj.getString("localRes");
				}
				MXLog.log("web", "localRes: " + localRes);
				MXLog.log("web", "watermark obj is: " + stepObj.toString());

				int positionIndex = 10;
				if (stepObj.has("tile")) {
					positionIndex = stepObj.getBoolean("tile") ? 10 : gridPositionIndex(rowValue, colValue);
				} else {
					positionIndex = gridPositionIndex(rowValue, colValue);
				}
				// 横版图片水印宽高缩小为0.6倍
				if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
					waterMarkWidth = (int)(waterMarkWidth * 0.6f);
					waterMarkHeight = (int)(waterMarkHeight * 0.6f);
				}
				boolean hasWaterMarkBitmap = false;
				// localRes is checked first, so base64 is only used when localRes is absent or
				// empty.
				if (!TextUtils.isEmpty(localRes)) {
					String absLocalRes = MXFile.trimPublicLocalResUrl(localRes);
					String resFile = resolveLocalResource(absLocalRes, localResources);
					File watermarkfFile = null;
					// 相机缓存中的资源先写入传入的文件再读取
					if (resFile.startsWith(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache")) {
						FileUtil.copyFile(file, FileUtil.loadFile(resFile));
						watermarkfFile = file;
					} else {
						watermarkfFile = new File(resFile);
					}
					if (null != watermarkfFile && watermarkfFile.exists()) {
						byte[] watermark = FileUtils.File2Bytes(watermarkfFile);
						watermarkBitmap = BitmapFactory.decodeByteArray(watermark, 0, watermark.length);
						watermarkBitmap = ImageUtil.scaleBitmap(watermarkBitmap, waterMarkWidth * 8, waterMarkHeight * 8);
					}
					hasWaterMarkBitmap = true;
				} else if (null != base64Data && !"null".equals(base64Data)) {
					hasWaterMarkBitmap = true;
					byte[] watermark = Base64.decode(base64Data, Base64.DEFAULT);
					watermarkBitmap = BitmapFactory.decodeByteArray(watermark, 0, watermark.length);
					// The image is scaled to eight times the step's width and height. For example,
					// 50x20 gives 400x160 pixels.
					watermarkBitmap = ImageUtil.scaleBitmap(watermarkBitmap, waterMarkWidth * 8, waterMarkHeight * 8);
				}
				if (outputBitmap == null) {
					outputBitmap = buildWatermark(context, bitmap, text, textColor, textSize, rotate, borderColor, positionIndex, watermarkBitmap, hasWaterMarkBitmap);
				} else {
					outputBitmap = buildWatermark(context, outputBitmap, text, textColor, textSize, rotate, borderColor, positionIndex, watermarkBitmap, hasWaterMarkBitmap);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return outputBitmap;
	}

	/**
	 * Translate a (rowValue, colValue) pair into a position index for positionFromIndex; anything else maps to the center.
	 */
	private int gridPositionIndex(int rowValue, int colValue) {
		// 第一行
		if (rowValue == 1 && colValue == 1) {
			// Indices run row by row: index = (row - 1) * 3 + (col - 1) for rows and columns 1 to
			// 3. For example, row 3, column 2 gives 7, which is BOTTOM_CENTER, and row 4, column 1
			// falls through to 4, which is CENTER.
			return 0;
		}
		if (rowValue == 1 && colValue == 2) {
			return 1;
		}
		if (rowValue == 1 && colValue == 3) {
			return 2;
		}
		// 第二行
		if (rowValue == 2 && colValue == 1) {
			return 3;
		}
		if (rowValue == 2 && colValue == 2) {
			return 4;
		}
		if (rowValue == 2 && colValue == 3) {
			return 5;
		}
		// 第三行
		if (rowValue == 3 && colValue == 1) {
			return 6;
		}
		if (rowValue == 3 && colValue == 2) {
			return 7;
		}
		if (rowValue == 3 && colValue == 3) {
			return 8;
		}
		// 其他
		return 4;
	}
}
