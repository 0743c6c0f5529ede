/*
 * Static helpers for Android screens: setting up a shared title bar, starting activities with a
 * slide-in transition, building dialogs and a wait popup, capturing the screen, drawing digit
 * images onto a badge, and running fade animations. Most methods act at once on the Activity or
 * View they are given, and the transition helpers cast their Context to Activity. setImageOverlay
 * splits a level string into digits and maps each to a drawable through getLvImageRes. It then
 * passes them to drawLv, which paints them onto a copy of a background bitmap and shows the result
 * in the ImageView.
 */
package com.zalrano.paopaoshow.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrano.paopaoshow.Constants;
import com.zalrano.paopaoshow.MApplication;
import com.zalrano.paopaoshow.R;
import com.zalrano.paopaoshow.activity.UserPage;
import com.zalrano.paopaoshow.beans.User;

public class UIUtil
{

	/**
	 * 获取title部分所有可操作的button view的数组 按照顺序为 左按钮 右按钮 显示title的view
	 * 
	 * @param txt
	 *            title文字用来显示在title的textview中
	 * @param visbleIcon
	 *            是否显示title后的性别图标
	 */
	public static View[] getHeadButtons(Activity activity, String txt, boolean visbleIcon, boolean visbleLeftBtn, boolean visbleRightBtn,
			boolean isVisibleRightBtn2)
	{
		// The array holds, at indices 0 to 4: left button, right button, title TextView, gender
		// icon and second right button. Each flag switches its view between VISIBLE and GONE, so
		// hidden views take no layout space. The activity's layout must contain all five ids,
		// since each found view is used without a null check.
		View views[] = new View[5];
		views[0] = activity.findViewById(R.id.left_button);
		views[1] = activity.findViewById(R.id.right_button);
		views[2] = activity.findViewById(R.id.title);
		((TextView) views[2]).setText(txt);
		views[3] = activity.findViewById(R.id.gender);
		views[4] = activity.findViewById(R.id.right_button2);
		if (visbleLeftBtn)
		{
			views[0].setVisibility(View.VISIBLE);
		}
		else
		{
			views[0].setVisibility(View.GONE);
		}
		if (visbleRightBtn)
		{
			views[1].setVisibility(View.VISIBLE);
		}
		else
		{
			views[1].setVisibility(View.GONE);
		}
		if (visbleIcon)
		{
			views[3].setVisibility(View.VISIBLE);
		}
		else
		{
			views[3].setVisibility(View.GONE);
		}
		if (isVisibleRightBtn2)
		{
			views[4].setVisibility(View.VISIBLE);
		}
		else
		{
			views[4].setVisibility(View.GONE);
		}
		return views;
	}

	/**
	 * 获取title部分所有可操作的button view的数组 按照顺序为 左按钮 右按钮 显示title的view
	 * 
	 * @param txt
	 *            title文字用来显示在title的textview中
	 * @param visbleIcon
	 *            是否显示title后的性别图标
	 */
	public static View[] getHeadButtons(View root, String txt, boolean visbleIcon, boolean visbleLeftBtn, boolean visbleRightBtn,
			boolean isVisibleRightBtn2)
	{
		// Same as the Activity overload, but the ids are looked up under root, such as an inflated
		// fragment or header view.
		View views[] = new View[5];
		views[0] = root.findViewById(R.id.left_button);
		views[1] = root.findViewById(R.id.right_button);
		views[2] = root.findViewById(R.id.title);
		((TextView) views[2]).setText(txt);
		views[3] = root.findViewById(R.id.gender);
		views[4] = root.findViewById(R.id.right_button2);
		if (visbleLeftBtn)
		{
			views[0].setVisibility(View.VISIBLE);
		}
		else
		{
			views[0].setVisibility(View.GONE);
		}
		if (visbleRightBtn)
		{
			views[1].setVisibility(View.VISIBLE);
		}
		else
		{
			views[1].setVisibility(View.GONE);
		}
		if (visbleIcon)
		{
			views[3].setVisibility(View.VISIBLE);
		}
		else
		{
			views[3].setVisibility(View.GONE);
		}
		if (isVisibleRightBtn2)
		{
			views[4].setVisibility(View.VISIBLE);
		}
		else
		{
			views[4].setVisibility(View.GONE);
		}
		return views;
	}

	public static int[] getDisplay(Activity context)
	{
		// Index 0 is the width and index 1 the height in pixels, as reported by the default
		// display's DisplayMetrics.
		int[] i = new int[2];
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		i[0] = dm.widthPixels;
		i[1] = dm.heightPixels;
		return i;
	}

	/**
	 * 打开另外一个用户的的主页
	 * 
	 * @param context
	 *            当前的Activity
	 * @param u
	 *            User 另外一个用户的User
	 * @param pageFrom
	 *            从哪个页面点过来的
	 * @param cyTag
	 *            以 CY_Tag 传给用户主页的标记
	 */
	public static void startToOtherMainPage(Context context, User u, String pageFrom, String cyTag)
	{
		Intent intent = new Intent(context, UserPage.class);
		intent.putExtra("from", pageFrom);
		intent.putExtra("CY_Tag", cyTag);
		// Intent.putExtra accepts the User only as a Parcelable or Serializable, so User must
		// implement one of them for this call to compile.
		intent.putExtra(Constants.USER_KEY, u);
		// overridePendingTransition must come right after startActivity to replace that launch's
		// animation, and the cast means context must be an Activity.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	public static void startActivityForAnim(Context context, Intent intent)
	{
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	public static void startActivityForResult(Activity context, Intent intent, int _requestCode)
	{
		// The slide animation is applied to the launch just requested, and the result comes back
		// to this activity's onActivityResult with _requestCode.
		context.startActivityForResult(intent, _requestCode);
		context.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	// 获取一个列表选择的Dialog
	public static Dialog getItemDialog(Context context, String title, String[] items, DialogInterface.OnClickListener multiclick)
	{
		Dialog dialog = null;
		// The dialog is only built, not shown, so the caller must call show(). Tapping an item
		// calls multiclick with that item's index, and Cancel only dismisses.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(null);
		builder.setTitle(title);
		builder.setItems(items, multiclick);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		dialog = builder.create();
		return dialog;
	}

	public static Dialog getCommonDialog(Context context, String title, DialogInterface.OnClickListener sureClickListener)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(null);
		builder.setTitle(title);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		// OK runs sureClickListener, and AlertDialog closes itself after either button is pressed.
		builder.setPositiveButton(R.string.ok, sureClickListener);
		dialog = builder.create();
		return dialog;
	}

	public static int getStatusBarHeight(Activity activity)
	{
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the window's visible frame is the space taken by the status bar above it.
		int statusBarHeight = frame.top;
		return statusBarHeight;
	}

	public static Bitmap takeScreenShot(Activity activity)
	{
		View view = activity.getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// The drawing cache is a bitmap of the whole decor view, status bar area included.
		Bitmap b1 = view.getDrawingCache();

		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		Log.i("TAG", "" + statusBarHeight);

		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		int height = activity.getWindowManager().getDefaultDisplay().getHeight();
		// The status bar strip is cropped off the top. For example, a 1080x1920 display with a
		// 75-pixel bar gives a 1080x1845 bitmap. The crop is made before destroyDrawingCache
		// releases the cache bitmap.
		Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
		view.destroyDrawingCache();
		return b;
	}

	public static void setImageOverlay(ImageView v, String lv, int bgId, int level)
	{
		int[] resId = null;
		// A null level is shown as "1".
		if (lv == null)
		{
			lv = "1";
		}
		char c[] = lv.toCharArray();
		// Digits are stored last-first. For "25" the array is {5, 2}, so the units digit is drawn
		// first by drawLv. Strings longer than four characters, or empty ones, show a single num_0
		// image.
		switch (c.length)
		{

		case 1:
			resId = new int[] { getLvImageRes(c[0], level) };
			break;
		case 2:
			resId = new int[] { getLvImageRes(c[1], level), getLvImageRes(c[0], level) };
			break;
		case 3:
			resId = new int[] { getLvImageRes(c[2], level), getLvImageRes(c[1], level), getLvImageRes(c[0], level) };
			break;
		case 4:
			resId = new int[] { getLvImageRes(c[3], level), getLvImageRes(c[2], level), getLvImageRes(c[1], level), getLvImageRes(c[0], level) };
			break;
		default:
			resId = new int[] { R.drawable.num_0 };
			break;
		}
		drawLv(v, bgId, resId, MApplication.getInstance());
	}

	/**
	 * Maps a digit character to its image: level 0 picks the num_ set and any other level picks
	 * the charm_ set.
	 */
	private static int getLvImageRes(char n, int level)
	{
		int resId = 0;
		switch (n)
		{
		case '0':
			resId = level == 0 ? R.drawable.num_0 : R.drawable.charm_0;
			break;
		case '1':
			resId = level == 0 ? R.drawable.num_1 : R.drawable.charm_1;
			break;
		case '2':
			resId = level == 0 ? R.drawable.num_2 : R.drawable.charm_2;
			break;
		case '3':
			resId = level == 0 ? R.drawable.num_3 : R.drawable.charm_3;
			break;
		case '4':
			resId = level == 0 ? R.drawable.num_4 : R.drawable.charm_4;
			break;
		case '5':
			resId = level == 0 ? R.drawable.num_5 : R.drawable.charm_5;
			break;
		case '6':
			resId = level == 0 ? R.drawable.num_6 : R.drawable.charm_6;
			break;
		case '7':
			resId = level == 0 ? R.drawable.num_7 : R.drawable.charm_7;
			break;
		case '8':
			resId = level == 0 ? R.drawable.num_8 : R.drawable.charm_8;
			break;
		case '9':
			resId = level == 0 ? R.drawable.num_9 : R.drawable.charm_9;
			break;
		}
		return resId;
	}

	/**
	 * 把数字位图依次覆盖到底层位图上，以底层位图的长宽为基准
	 */
	private static void drawLv(ImageView v, int bgId, int resIds[], Context context)
	{
		// The background is decoded and copied as a mutable ARGB_8888 bitmap so a Canvas can draw
		// onto it, and it sets the size of the final image.
		Bitmap newb = Bitmap.createBitmap(BitmapFactory.decodeResource(context.getResources(), bgId).copy(Bitmap.Config.ARGB_8888, true)); // 创建一个新的和SRC长度宽度一样的位图
		Canvas cv = new Canvas(newb);
		Paint paint = new Paint();
		int left = 10;
		for (int i = 0; i < resIds.length; i++)
		{
			Bitmap srcb = BitmapFactory.decodeResource(context.getResources(), resIds[i]).copy(Bitmap.Config.ARGB_8888, true);
			// Every digit is drawn 9dp from the top. The left offset starts at 10dp and moves 4dp
			// left for each further digit, so for three digits the images land at 10dp, 6dp and
			// 2dp.
			cv.drawBitmap(srcb, CommonUtils.dip2px(MApplication.getInstance(), left), CommonUtils.dip2px(MApplication.getInstance(), 9), paint);
			left -= 4;
		}
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		v.setImageBitmap(newb);
	}

	public static PopupWindow getWaitView(Context context, View root, boolean dismissOnOutTouch)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The wait layout is shown in a fixed 200x100dp popup, centred on root's window as soon as
		// this method runs. The caller keeps the returned PopupWindow to dismiss it later.
		View mainView = inflater.inflate(R.layout.wait_view, null);// 弹出对话框
		PopupWindow dialog = new PopupWindow(mainView, CommonUtils.dip2px(context, 200), CommonUtils.dip2px(context, 100));
		// A background drawable must be set for PopupWindow to react to outside touches and the
		// back key. Together with the two flags below, this lets the popup be dismissed that way
		// only when dismissOnOutTouch is true.
		dialog.setBackgroundDrawable(new BitmapDrawable());
		dialog.setOutsideTouchable(dismissOnOutTouch);
		dialog.setFocusable(dismissOnOutTouch);
		dialog.update();
		dialog.showAtLocation(root, Gravity.CENTER, 0, 0);
		return dialog;
	}

	public static void remindAnim(final View remind, Handler handler)
	{
		final Animation alpheAnim = AnimationUtils.loadAnimation(MApplication.getInstance(), R.anim.remind);
		// The view stays hidden until one second has passed, is then shown and animated, and is
		// set back to GONE when the animation ends.
		handler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				remind.setVisibility(View.VISIBLE);
				remind.startAnimation(alpheAnim);
			}
		}, 1000);
		alpheAnim.setStartTime(900);
		// The listener is attached before the delayed Runnable runs, so it is already in place
		// when the animation starts.
		alpheAnim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				remind.setVisibility(View.GONE);
			}
		});
	}

	public static void showInfodAnim(Context context, final TextView textView)
	{
		// The text fades in over 400ms. When that ends, the listener starts the fade-out, which
		// waits 2000ms and then lasts 400ms, so the text disappears about 2.8 seconds after the
		// call.
		final Animation alpheAnim1 = new AlphaAnimation(0.01f, 1);
		alpheAnim1.setDuration(400);
		final Animation alpheAnim2 = new AlphaAnimation(1, 0);
		alpheAnim2.setDuration(400);
		alpheAnim2.setStartOffset(2000);
		// fillAfter keeps the faded-out state, so the text stays invisible while its visibility is
		// still VISIBLE and it keeps its layout space.
		alpheAnim2.setFillAfter(true);
		alpheAnim1.setFillAfter(true);
		Animation.AnimationListener listener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				textView.startAnimation(alpheAnim2);
				Log.i("KAKAKKA", "KAKAKKA");
			}
		};
		alpheAnim1.setAnimationListener(listener);
		textView.startAnimation(alpheAnim1);
	}

	/**
	 * The side of a TextView on which setTextDrawbale places its image.
	 */
	public static enum TextDrawbaleOrientation
	{
		LEFT, RIGHT, TOP, BOTTOM;
	}

	/**
	 * 设置控件的四周的图片
	 */
	public static void setTextDrawbale(TextView v, int drawbleId, TextDrawbaleOrientation tdo)
	{
		Drawable drawable = null;
		// A drawbleId of 0 gives a null drawable, which clears the chosen side.
		if (drawbleId != 0)
		{
			drawable = MApplication.getInstance().getResources().getDrawable(drawbleId);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set here to
			// its minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		}
		// Only one side receives the drawable, and the other three are always set to null, which
		// replaces any drawables they had.
		switch (tdo)
		{
		case LEFT:
			v.setCompoundDrawables(drawable, null, null, null);
			break;
		case TOP:
			v.setCompoundDrawables(null, drawable, null, null);
			break;
		case RIGHT:
			v.setCompoundDrawables(null, null, drawable, null);
			break;
		case BOTTOM:
			v.setCompoundDrawables(null, null, null, drawable);
			break;
		}
	}
}
