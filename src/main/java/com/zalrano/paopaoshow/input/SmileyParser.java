/*
 * Maps emoji text codes to drawables and renders them. The Emos table pairs each code's string
 * resource with its image. The constructor resolves those strings into a code-to-drawable map and
 * compiles one regex over all codes, and addSmileySpans overlays an ImageSpan on each match. The
 * picker grid uses the page methods, which slice the same table into pages of 27 by array index,
 * so table order decides what each page shows. The single instance is built lazily from the
 * application context.
 */
package com.zalrano.paopaoshow.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.utils.ImageUtil;
import com.zalrano.paopaoshow.utils.Log;

import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实现表情输入的类
 * */
public class SmileyParser {
	private final String TAG = "SmileyParser";

	// 用于根据表情文本，进行正则查找
	private final Pattern mPattern;

	// 上下文
	private final Context mContext;

	/**
	 * 储存表情符号到资源图片的映射<br>
	 * key = 表情符号<br>
	 * Value = 资源id
	 * */
	private final HashMap<String, Integer> mSmileyToRes;

	// 唯一实例
	private static SmileyParser sInstance;

	/**
	 * 表情存储<br>
	 * [表情文字，资源图片]
	 * */
	public final int Emos[][] = {
			{ R.string.qiuzhaopian, R.drawable.qiuzhaopian },
			{ R.string.qinqin, R.drawable.qinqin },
			{ R.string.se, R.drawable.se },
			{ R.string.diaohua, R.drawable.diaohua },
			{ R.string.han, R.drawable.han },
			{ R.string.keai, R.drawable.keai },
			{ R.string.shengqi, R.drawable.shengqi },
			{ R.string.kelian, R.drawable.kelian }, { R.string.ku, R.drawable.ku },
			{ R.string.yun, R.drawable.yun }, { R.string.haixiu, R.drawable.haixiu },
			{ R.string.koubishi, R.drawable.koubishi },
			{ R.string.zhongzhi, R.drawable.zhongzhi },
			{ R.string.renpin, R.drawable.renpin },
			{ R.string.qiaotou, R.drawable.qiaotou },
			{ R.string.chijing, R.drawable.chijing },
			{ R.string.kun, R.drawable.kun },
			{ R.string.jingsong, R.drawable.jingsong },
			{ R.string.baibai, R.drawable.baibai },
			{ R.string.shuai, R.drawable.shuai },
			{ R.string.sajiao, R.drawable.sajiao },
			{ R.string.wuyu, R.drawable.wuyu },
			{ R.string.ok_face, R.drawable.ok_face },
			{ R.string.ye, R.drawable.ye },
			{ R.string.touxiao, R.drawable.touxiao },
			{ R.string.bishi, R.drawable.bishi },
			{ R.string.tanqi, R.drawable.tanqi },
			{ R.string.gaoxing, R.drawable.gaoxing },
			{ R.string.chijiecao, R.drawable.chijiecao },
			{ R.string.maimeng, R.drawable.maimeng },
			{ R.string.paishou, R.drawable.paishou },
			{ R.string.tule, R.drawable.tule },
			{ R.string.daerguang, R.drawable.daerguang },
			{ R.string.qin, R.drawable.qin },
			{ R.string.dianji, R.drawable.dianji },
			{ R.string.chouyan, R.drawable.chouyan },
			{ R.string.shengbing, R.drawable.shengbing },
			{ R.string.tanqian, R.drawable.tanqian },
			{ R.string.wenbie, R.drawable.wenbie },
			{ R.string.yiwen, R.drawable.yiwen },
			{ R.string.touxiang, R.drawable.touxiang },
			{ R.string.shihua, R.drawable.shihua },
			{ R.string.deyi, R.drawable.deyi },
			{ R.string.huaixiao, R.drawable.huaixiao },
			{ R.string.tiaopi, R.drawable.tiaopi },
			{ R.string.jiaoxiu, R.drawable.jiaoxiu },
			{ R.string.nanqin, R.drawable.nanqin },
			{ R.string.bianbian, R.drawable.bianbian },
			{ R.string.meiguihua, R.drawable.meiguihua } };
	/**
	 * 每页的表情数
	 * */
	private final int PAGE_EMOTION_COUNT = 27;

	/**
	 * 构造<br>
	 * 初始化类信息
	 * */
	private SmileyParser() {
		// Order matters here: the map needs mContext to resolve the strings, and the pattern is
		// built from the map's keys.
		mContext = MApplication.getInstance();
		mSmileyToRes = buildSmileyToRes();
		mPattern = buildPattern();
	}

	/**
	 * Duplicate code strings collapse to one key, and the drawable from the later table row is
	 * kept.
	 */
	private HashMap<String, Integer> buildSmileyToRes() {
		int smileLength = Emos.length;
		HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
				smileLength);
		for (int i = 0; i < smileLength; i++) {
			final String smileCodeStr = mContext.getResources().getString(
					Emos[i][0]);// 表情代码
			smileyToRes.put(smileCodeStr, Emos[i][1]);
			Log.i(TAG, "装载：" + smileCodeStr);
		}
		return smileyToRes;
	}

	/**
	 * Builds one alternation of quoted codes by appending each key plus '|' after an opening '('
	 * and then replacing the last '|' with ')'. Quoting keeps any regex symbols in a code literal.
	 * The alternatives follow the map's iteration order, and that order decides the match where
	 * one code is a prefix of another.
	 */
	private Pattern buildPattern() {
		int smileLength = Emos.length;
		Set<String> mSmileyTexts = mSmileyToRes.keySet();
		StringBuilder patternString = new StringBuilder(smileLength * 3);

		patternString.append('(');
		for (String s : mSmileyTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(),
				")");
		return Pattern.compile(patternString.toString());
	}

	/**
	 * 单例模式取得类实例<br>
	 * 线程不安全
	 * */
	public static SmileyParser getInstance() {
		// The first call must come after the application instance exists, because the constructor
		// reads it.
		if (sInstance == null) {
			sInstance = new SmileyParser();
		}
		return sInstance;
	}

	/**
	 * 返回添加了表情的文字串
	 * */
	public CharSequence addSmileySpans(CharSequence text) {

		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		// Every match is a map key, since the pattern is built from the keys, so the lookup finds
		// an id. The span covers the code's characters, and EXCLUSIVE_EXCLUSIVE keeps text typed
		// at its edges out of the image.
		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			Log.i(TAG, "\t find id ...");
			int id = mSmileyToRes.get(matcher.group());
			ImageSpan imageSpan = new ImageSpan(mContext, id);
			builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		Log.i(TAG, "\t finished finding id ...");
		return builder;
	}

	/**
	 * 返回添加了表情的文字串，表情图片按比例缩放
	 * */
	public CharSequence addSmileySpans(CharSequence text , float scale) {

		SpannableStringBuilder builder = new SpannableStringBuilder(text);

		Matcher matcher = mPattern.matcher(text);
		while (matcher.find()) {
			Log.i(TAG, "\t find id ...");
			int id = mSmileyToRes.get(matcher.group());
			ImageSpan imageSpan;
			// A scale of exactly 0 falls back to the unscaled resource. Otherwise the drawable is
			// drawn into a bitmap and scaled, and the source bitmap is recycled unless equals
			// reports that the scaled result is the same bitmap.
			if (scale != 0.0f) {
				Drawable drawable = mContext.getResources().getDrawable(
						id);
				Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
				drawable.setCallback(null);
				Bitmap newBitmap = ImageUtil.scaleBitmap(bitmap, scale);
				imageSpan = new ImageSpan(mContext, newBitmap);
				if (!bitmap.equals(newBitmap)) {
					bitmap.recycle();
				}
			}else {
				imageSpan = new ImageSpan(mContext, id);
			}
			
			builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		Log.i(TAG, "\t finished finding id ...");
		return builder;
	}
	
	/**
	 * 判断是否有表情
	 * */
	public boolean hasTheEmotion(CharSequence text) {
		// Returns true as soon as any code appears anywhere in the text.
		Matcher matcher = mPattern.matcher(text);
		return matcher.find();
	}

	/**
	 * 获取取得定义表情的页数
	 * */
	public int getDefaultEmotionPagesCount() {
		// The fixed count matches the table: 49 rows at 27 per page fill two pages.
		return 2;
	}
	
	/**
	 * 获取取得自定义表情的页数
	 * */
	public int getSelfEmotionPagesCount() {
		// 自定义表情目前只有1页
		return 1;
	}

	/**
	 * 根据页码取得每页的表情<br>
	 * 从0开始
	 * */
	public int getEmotionCountInPages(int pagesLoacion) {
		Log.i(TAG, "getEmotionCountInPages "+(pagesLoacion+1)+" "+
					 ((pagesLoacion+1) * PAGE_EMOTION_COUNT)+" "+Emos.length);
		// The page index is made 1-based before the check. A page whose end stays within the table
		// is full; otherwise it gets the remainder. With 49 rows, page 0 gives 27 (since 27 ≤ 49)
		// and page 1 gives 49 % 27 = 22.
		if (((++pagesLoacion) * PAGE_EMOTION_COUNT) <= Emos.length) {
			Log.i(TAG, "\t return full page emotion count .");
			return PAGE_EMOTION_COUNT;
		} else {
			Log.i(TAG, "\t return remained page emotion count ." + Emos.length
					% PAGE_EMOTION_COUNT);
			return Emos.length % PAGE_EMOTION_COUNT;
		}
	}

	/**
	 * 根据页码获取每一个表情
	 * */
	public int getEmotionDrawableId(int pagesLocacion, int positon) {
		Log.i(TAG, "getEmotionDrawableId");
		int emotionDrawableID = 0;
		// Flattens page and slot into a table index; for example, page 1, slot 5 gives 27 + 5 =
		// 32. An index past the end returns 0 instead of throwing.
		int value = (pagesLocacion * PAGE_EMOTION_COUNT) + positon;
		if (value < Emos.length) {
			Log.i(TAG, "\t return the " + value + "st emotion");
			emotionDrawableID = Emos[(pagesLocacion * PAGE_EMOTION_COUNT) + positon][1];
		} else {
			Log.i(TAG, "\t error occur when get emotion ...");
		}

		return emotionDrawableID;
	}

	/**
	 * 根据页码获取每一个表情的文字资源
	 * */
	public int getEmotionResourceID(int pagesLocacion, int positon) {
		Log.i(TAG, "getEmotionResourceID");
		int resourceID = 0;
		// Uses the same indexing as getEmotionDrawableId but returns the row's string resource,
		// which is the code text the grid inserts; it returns 0 when out of range.
		int value = (pagesLocacion * PAGE_EMOTION_COUNT) + positon;
		if (value < Emos.length) {
			Log.i(TAG, "\t return the " + value + "st emotion");
			resourceID = Emos[(pagesLocacion * PAGE_EMOTION_COUNT) + positon][0];
		} else {
			Log.i(TAG, "\t error occur when get emotion ...");
		}

		return resourceID;
	}

}
