/*
 * Static Android helpers for a video-recording app: re-decoding text, parsing URL query strings,
 * decoding and scaling bitmaps, formatting times and phone numbers, building movie and photo file
 * paths, reading device identifiers and orientation settings, and launching dialogs, the video
 * player and the hourly upload alarm. The class holds no instance state; apart from the shared
 * formatter, every method works only on its arguments, Constants, preferences and the system
 * services it looks up. Several path helpers chain: getVideoPath calls getMovieFilePath, which
 * reads the folder from getMovieFolderPath, and both cast the passed Context to GlobalApplication,
 * so callers must pass the application object itself.
 */
package com.rentatix.blackbox.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.util.MemoryStatus;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.vo.Size;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Common {

	/**
	 * Zero-pads to two digits, e.g. 7 formats as "07"; DecimalFormat instances are not
	 * synchronized.
	 */
	public static DecimalFormat twoDigitFormat = new DecimalFormat("00");

	/**
	 * Re-encodes the string's chars as ISO-8859-1 bytes, then tries strict UTF-8 decoding and
	 * falls back to EUC-KR when those bytes are not valid UTF-8. Returns null for null input or
	 * when an encoding is unsupported.
	 */
	public static String LocalString(String val) {

		String LocalString = null;

		if (val != null) {
			try {
				// "8859_1" maps each char up to U+00FF to one byte, recovering the raw bytes of
				// text that was earlier decoded as Latin-1; higher chars become '?'.
				byte[] bytes = val.getBytes("8859_1");

				CharsetDecoder cd = Charset.forName("UTF-8").newDecoder();
				try {

					// A decoder from newDecoder reports malformed input by throwing, which is what
					// routes invalid UTF-8 to the EUC-KR branch instead of silently substituting
					// characters.
					CharBuffer cb = cd.decode(ByteBuffer.wrap(bytes));
					LocalString = cb.toString();
				} catch (CharacterCodingException e) {

					LocalString = new String(bytes, "EUC-KR");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return LocalString;
	}
	
	/**
	 * Encodes as EUC-KR and decodes those bytes as UTF-8; when they are invalid UTF-8, the
	 * fallback String constructor replaces bad sequences with U+FFFD instead of throwing. Pure
	 * ASCII input comes back unchanged.
	 */
	public static String LocalString_UTF8(String val) {

		String LocalString = null;

		if (val != null) {
			try {
				byte[] bytes = val.getBytes("EUC-KR");

				CharsetDecoder cd = Charset.forName("UTF-8").newDecoder();
				try {

					CharBuffer cb = cd.decode(ByteBuffer.wrap(bytes));
					LocalString = cb.toString();
				} catch (CharacterCodingException e) {

					LocalString = new String(bytes, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return LocalString;
	}

	/**
	 * parsing url parameter map handler.
	 * 
	 * @param paramString
	 * @return
	 */
	public static Map getParameterMap(String paramString) {
		// Parses the part after the first '?' into key/value pairs. Example: "a?x=1&y=&z=2" splits
		// into "x=1", "y=", "z=2"; "y=" splits to just ["y"], so the map is {x=1, z=2}. Returns
		// null for null input or when nothing follows a '?'; a repeated key keeps its last value.
		Map map = new HashMap();
		if (paramString != null && paramString != "") {

			String[] queryString = paramString.split("\\?");
			if (queryString == null || queryString.length < 2) {
				return null;
			}

			String[] params = queryString[1].split("&");
			for (int i = 0; i < params.length; i++) {
				String[] p = params[i].split("=");

				String val = "";
				// Only pairs with a non-empty value are stored; "a=b=c" keeps just "b" because
				// later segments are ignored.
				if (p.length > 1) {
					if (p[1] == null)
						val = "";
					else
						val = p[1];
					map.put(p[0], val);
				}
			}
			return map;
		} else {
			return null;
		}
	}

	/**
	 * Returns true when val contains any listed punctuation or a space, or is empty, because the
	 * negated class with + must cover every char and needs at least one. Example: "abc" gives
	 * false, "a b" gives true. Null val throws from matcher.
	 */
	public static boolean isExistMatch(String val) {

		final String id_ps_gp_regex = "[^`~!@#$%^&*()\\-+=_{}\\|\\[\\]\\\\.,<>?/:;\"' ]+";
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(id_ps_gp_regex);
		java.util.regex.Matcher matcher = pattern.matcher(val);

		boolean isRegex = matcher.matches();

		return !isRegex;
	}

	/**
	 * Picks the value from the type Util.getConnectedNetworkType reports: 20000 for Wi-Fi, 10000
	 * for mobile, 1000 for anything else including no connection.
	 */
	public static int getMaxConnectTimeout(Context context) {

		int connection = Util.getConnectedNetworkType(context);
		if (connection == Util.NETWORK_WIFI) {
			return 20000;
		} else if (connection == Util.NETWORK_MOBILE) {
			return 10000;
		} else {
			return 1000;
		}

	}

	public static void openMediaPlayer(Context context, String VOD_URL) {

		// ACTION_VIEW with type video/mp4 lets the system choose a video app; startActivity throws
		// ActivityNotFoundException when no app handles it.
		Intent pi = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(VOD_URL);
		pi.setDataAndType(uri, "video/mp4");
		context.startActivity(pi);
	}

	/**
	 * True when the file is at least 1 MiB: floor(bytes / 1048576) is 0 below 1,048,576 bytes. A
	 * missing file has length 0 and gives false.
	 */
	public static boolean availUploadVodSize(String VOD_FILENAME_PATH) {
		File file = new File(VOD_FILENAME_PATH);
		long fileSize = file.length();

		double uploadSizeByte = Math.floor(new Double(fileSize) / new Double(1048576));
		if (uploadSizeByte >= 1) {

			return true;
		} else {

			return false;
		}

	}

	/**
	 * Two-pass decode. The inJustDecodeBounds pass fills outWidth/outHeight without allocating
	 * pixels; the loop then finds the largest sample size whose divided width and height both
	 * still reach the target, or 1 if halving already falls short. Example: 1920x1080 to 320x240:
	 * at 5, 1080/5=216 is below 240, so scale steps back to 4. The sampled image is then stretched
	 * to exactly dstWidth x dstHeight, ignoring aspect ratio; null if the file cannot be decoded.
	 */
	public static Bitmap bitmapDecoder(String path, int dstWidth, int dstHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options); // get bound of bitmap

		options.inJustDecodeBounds = false;

		int scale = 2;
		while (options.outWidth / scale >= dstWidth && options.outHeight / scale >= dstHeight) {
			scale++;
		}
		--scale;
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		if (bitmap != null) {
			Bitmap temp = bitmap;
			bitmap = Bitmap.createScaledBitmap(temp, dstWidth, dstHeight, true);
			// recycleBitmap only acts below API 11, so on newer releases the intermediate is left
			// to the garbage collector.
			recycleBitmap(temp);
		}

		return bitmap;
	}
	
	/**
	 * Returns a new bitmap stretched to exactly dstWidth x dstHeight; the options and scale
	 * computed here do not affect the result. The source is not recycled, so the caller still owns
	 * it.
	 */
	public static Bitmap bitmapDecoder(Bitmap bitmap, int dstWidth, int dstHeight) {
		
		if(bitmap == null){
			return null;
		}
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inJustDecodeBounds = false;

		int scale = 2;
		while (bitmap.getWidth() / scale >= dstWidth && bitmap.getHeight() / scale >= dstHeight) {
			scale++;
		}
		--scale;
		options.inSampleSize = scale;
		bitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);

		return bitmap;
	}

	/**
	 * Decodes the file at full resolution with sample size 1 and no scaling; returns null if it
	 * cannot be decoded.
	 */
	public static Bitmap bitmapDecoderFix(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options); // get bound of bitmap

		options.inJustDecodeBounds = false;

		int scale = 1;

		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);

		return bitmap;
	}

	/**
	 * Stretches to the exact size; below API 11 the source is recycled, so callers must not use
	 * the passed bitmap afterwards. Null in gives null out.
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {

		if (bitmap != null) {
			Bitmap temp = bitmap;
			bitmap = Bitmap.createScaledBitmap(temp, dstWidth, dstHeight, true);
			recycleBitmap(temp);

		}
		return bitmap;
	}

	/**
	 * Runs the same bounds pass and sample-size search as bitmapDecoder(path) but returns the
	 * options, reset for a real decode, for the caller's own decodeFile; outWidth/outHeight still
	 * hold the original size.
	 */
	public static BitmapFactory.Options getSamppleSize(String path, int dstWidth, int dstHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options); // get bound of bitmap

		options.inJustDecodeBounds = false;

		int scale = 2;
		while (options.outWidth / scale >= dstWidth && options.outHeight / scale >= dstHeight) {
			scale++;
		}
		--scale;
		options.inSampleSize = scale;
		return options;
	}

	/**
	 * 토스트 메시지 출력.
	 * 
	 * @param context
	 * @param msg
	 */
	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
	 */
	public static void toast(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}

	/**
	 * Turns seconds into h:m:s or m:s without zero padding. Example: 3725 gives minute 62 and
	 * second 5, then hour 1 and minute 2, so "1:2:5"; 59 gives "0:59".
	 */
	public static String getPlayTimeStr(int duration) {
		int minute = 0;
		int hour = 0;
		int second = duration;

		if (duration >= 60) {
			minute = duration / 60;
			second = duration - (minute * 60);

			if (minute >= 60) {
				hour = minute / 60;
				minute = minute - (hour * 60);
			}
		}

		String str = "";
		if (hour > 0) {
			str = hour + ":" + minute + ":" + second;
		} else if (minute > 0) {
			str = minute + ":" + second;
		} else {
			str = minute + ":" + second;
		}

		return str;
	}

	/**
	 * path 값을 넣어서 해당화면으로 바로 이동.
	 * 
	 * @param context
	 * @param localActivityManager
	 * @param id
	 * @param bundle
	 * @return
	 */
	public static View getView(Context context, LocalActivityManager localActivityManager, String id, Bundle bundle) {

		// Destroys every activity this manager hosts before starting the new one, so only one
		// embedded screen is alive at a time.
		localActivityManager.removeAllActivities();

		Intent intent = null;

		try {
			// id must be a fully qualified activity class name; it also serves as the manager's id
			// for the started activity.
			intent = new Intent(context, Class.forName(id));

			if (bundle != null) {
				intent.putExtras(bundle);
			}

			// setFlags replaces any flags, then addFlags combines CLEAR_TOP with SINGLE_TOP.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		} catch (ClassNotFoundException e) {
			Log.e("AUTOBOY_BLACKBOX_DEVLOG", e.getMessage());
			return null;
		}

		// The returned window's decor view is what the caller embeds in its own layout.
		Window localActivity = localActivityManager.startActivity(id, intent);

		return localActivity.getDecorView();

	}

	/**
	 * Inserts "_167" before the last dot, e.g. "/a/b.jpg" becomes "/a/b_167.jpg"; a path without
	 * any dot gives null.
	 */
	public static String getThumbA_128(String reImgPath) {
		String imgSmallPath = null;

		if (reImgPath.indexOf(".") > -1) {
			String prePath = reImgPath.substring(0, reImgPath.lastIndexOf("."));
			String fileExt = reImgPath.substring(reImgPath.lastIndexOf("."), reImgPath.length());
			imgSmallPath = new StringBuilder(prePath).append("_167").append(fileExt).toString();
		}
		return imgSmallPath;
	}

	/**
	 * 널체크를 한다. 값이 null이면 공백스트링을 리턴한다.
	 * 
	 * @param nullable
	 * @return
	 */
	public static String nullCheck(String nullable) {

		// Both null and the literal text "null" map to an empty string.
		return ("null".equals(nullable) || nullable == null) ? "" : nullable;

	}

	/**
	 * 이메일 유효성 검사.
	 * 
	 * @param emailAddr
	 * @return
	 */
	public static boolean checkEmail(String emailAddr) {

		final String id_ps_gp_regex = ".+@.+\\.[a-z]+";

		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(id_ps_gp_regex);
		java.util.regex.Matcher matcher = pattern.matcher(emailAddr);

		if (matcher.matches())
			return true;
		else
			return false;

	}

	/**
	 * 풀네임에서 성 가져오기.
	 * 
	 * @param fullName
	 * @return
	 */
	public static String getSecondName(String fullName) {
		// With a comma returns the text before the first comma ("AB,CD" gives "AB"); otherwise the
		// first character ("ABC" gives "A"); null or empty gives "".
		String secondName = "";

		if (fullName != null && !"".equals(fullName)) {
			if (fullName.indexOf(",") > -1) {
				String[] tmp = fullName.split(",");

				// Input "," splits to zero elements because trailing empty strings are dropped, so
				// the result stays "".
				if (tmp != null && tmp.length > 0) {
					secondName = tmp[0];
				}
			} else {
				secondName = fullName.substring(0, 1);
			}
		}

		return secondName;
	}

	/**
	 * 풀네임에서 이름 추출하기.
	 * 
	 * @param fullName
	 * @return
	 */
	public static String getFirstName(String fullName) {
		// With a comma returns only the second segment ("AB,CD" gives "CD", "A,B,C" gives "B");
		// "AB," splits to one element and gives ""; without a comma drops the first character
		// ("ABC" gives "BC").
		String secondName = "";

		if (fullName != null && !"".equals(fullName)) {
			if (fullName.indexOf(",") > -1) {
				String[] tmp = fullName.split(",");

				if (tmp.length > 1) {
					secondName = tmp[1];
				}
			} else {
				secondName = fullName.substring(1, fullName.length());
			}
		}

		return secondName;
	}

	/**
	 * 전화걸기 기능 수행함.
	 * 
	 * @param aContext
	 * @param aNum
	 */
	public static void phoneCall(Context aContext, String aNum) {
		// ACTION_CALL dials immediately without user confirmation and needs the CALL_PHONE
		// permission.
		aContext.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + aNum)));
	}

	/**
	 * 이메일 앱이동.
	 * 
	 * @param aContext
	 * @param aEmailAddr
	 */
	public static void sendEmail(Context aContext, String aEmailAddr) {
		// 이메일 전송
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("plain/text");

		// 주소를 배열에 담는다.
		String[] address = { aEmailAddr };
		// 이메일 주소
		emailIntent.putExtra(Intent.EXTRA_EMAIL, address);

		// Wrapping in a chooser always shows the app picker, titled "Send mail".
		aContext.startActivity(Intent.createChooser(emailIntent, "Send mail"));
	}

	/**
	 * Prefixes n2Pn tries in order; none is a prefix of another, so a number matches at most one.
	 */
	public static final String[] firstTel = { "010", "011", "016", "017", "018", "019", "0130", "02", "031", "032", "033"
			, "041", "042", "043", "051", "052", "053", "054", "055", "061", "062", "063", "064", "070", "080", "0502", "0505", "0506", "0303" };

	/**
	 * 전화번호 값이 '-' 사인이 없는 경우 추가해서 넘겨준다.
	 * 
	 * @param pn
	 * @return
	 */
	public static String n2Pn(String pn) {

		// Returns already hyphenated input unchanged and "" for fewer than 9 chars. Otherwise
		// splits as prefix-middle-last four digits: "01012345678" gives "010-1234-5678",
		// "021234567" gives "02-123-4567"; no matching prefix gives "".
		if (pn.indexOf("-") > -1) {
			return pn;
		}

		String phoneNumber = "";

		if (pn.length() < 9) {
			return phoneNumber;
		}

		for (int i = 0; i < firstTel.length; i++) {

			String areaCode = firstTel[i];

			if (pn.substring(0, areaCode.length()).equals(areaCode)) {

				int telLen = pn.length();
				phoneNumber = new StringBuilder(areaCode).append("-").append(pn.substring(areaCode.length(), telLen - 4)).append("-")
						.append(pn.substring(telLen - 4, telLen)).toString();
			}
		}

		return phoneNumber;
	}

	/** 디바이스의 전화번호 가져오기 */
	public static String getPhoneNumber(Context context) {
		// getLine1Number needs phone-state permission and may return null or an empty string
		// depending on the SIM.
		TelephonyManager telephoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String phoneNum = telephoneMgr.getLine1Number();

		// +82로 시작하는 번호는 +82를 0으로 변경해 준다.
		String plusRegion = "+82";

		// Replaces the first three chars with "0", e.g. "+821012345678" becomes "01012345678".
		if (phoneNum != null && phoneNum.indexOf(plusRegion) > -1) {
			phoneNum = "0" + phoneNum.substring(plusRegion.length(), phoneNum.length());
		}

		return phoneNum;
	}

	/**
	 * 사용자가 입력한 데이터의 유효성 검사 영문숫자 혼합이면 true, 특수문자, 한글포함이면 false
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumericAndAlpa(String str) {
		boolean bIsValid = false;

		// The * quantifier lets an empty string match, so "" returns true; null throws.
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile("[0-9a-zA-Z]*"); // 숫자와
		// 알파벳만
		java.util.regex.Matcher matcher = pattern.matcher(str);
		bIsValid = matcher.matches();
		return bIsValid;
	}

	/** 디바이스 아이디 얻어오기. */
	public static String getDeviceId(Context context) {

		TelephonyManager telephoneMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephoneMgr.getDeviceId();

		return deviceId;
	}

	/**
	 * Falls back in order: the telephony device id if alphanumeric, then ANDROID_ID if
	 * alphanumeric, then the phone number, which may itself be null.
	 */
	public static String getDeviceUUID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, androidId;

		tmDevice = tm.getDeviceId();

		androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

		if (tmDevice != null && isNumericAndAlpa(tmDevice)) {
			return tmDevice;
		} else if (androidId != null && isNumericAndAlpa(androidId)) {
			return androidId;
		} else {
			return getPhoneNumber(context);
		}
	}

	/** 보내기 임시파일 경로 생성. */
	public static boolean createUploadPath() {
		// An existing folder gives true. Otherwise the mkdirs result is returned, after a
		// ".nomedia" file is added so the media scanner skips the folder; failing to create that
		// file returns false.
		File uploadFile = new File(Constants.SAVE_MOVIE_PATH);
		boolean isMake = false;
		if (uploadFile.exists()) {
			isMake = true;
		} else {

			isMake = uploadFile.mkdirs();

			try {
				File nomedia = new File(uploadFile, ".nomedia");
				nomedia.createNewFile();
			} catch (IOException e) {
				Log.e("AUTOBOY_BLACKBOX_DEVLOG", e.getMessage());
				return false;
			}
		}
		return isMake;
	}

	/**
	 * 네트워크 체크.
	 * 
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// getActiveNetworkInfo is null when there is no default network, which counts as
		// unavailable.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		if (activeNetwork == null) {
			return false;
		} else {
			return activeNetwork.isConnected();
		}
	}

	/**
	 * Builds "<folder>/<timestamp>.mp4" from the current time via DateUtil.getDate2. If the
	 * preferred folder cannot be created, the preference is reset to the default and the path is
	 * rebuilt under SAVE_MOVIE_PATH; the second mkdirs result is not checked.
	 */
	public static String getMovieFilePath(Context context) {
		// 저장 폴더 설정.

		String savepath = getMovieFolderPath(context);

		File file = new File(savepath);

		Calendar cal = Calendar.getInstance(Locale.getDefault());
		long currentTime = cal.getTimeInMillis();
		Date date = new Date(currentTime);

		String strTime = DateUtil.getDate2(date);

		if (file.exists()) {
			return new StringBuilder(savepath).append("/").append(strTime).append(".mp4").toString();
		} else {

			if (file.mkdirs()) {
				return new StringBuilder(savepath).append("/").append(strTime).append(".mp4").toString();
			} else {
				String default_savapath = context.getString(R.string.default_savepath);
				((GlobalApplication) context).getPreferences().edit().putString(context.getString(R.string.preference_savepath), default_savapath).commit();

				savepath = new StringBuilder(Constants.SAVE_MOVIE_PATH).append(default_savapath).toString();
				file = new File(savepath);
				file.mkdirs();
				return new StringBuilder(savepath).append("/").append(strTime).append(".mp4").toString();
			}
		}
	}

	/**
	 * 이미지 파일 생성 및 파일 명 생성.
	 * 
	 * @param ext
	 * @return
	 */
	public static String getMovieFilePathAndName(String ext) {
		// ext must include its dot, e.g. ".jpg". Returns null when the photo folder cannot be
		// created or anything throws; unlike getPhotoFilePathAndName, an existing file with the
		// same name is not avoided.
		File file = null;
		String strTime = null;

		try {
			file = new File(Constants.PHOTO_IMAGE_PATH);

			Calendar cal = Calendar.getInstance(Locale.getDefault());
			long currentTime = cal.getTimeInMillis();
			Date date = new Date(currentTime);

			strTime = DateUtil.getDate2(date);

			if (file.exists()) {
				return new StringBuilder(Constants.PHOTO_IMAGE_PATH).append("/").append(strTime).append(ext).toString();
			} else {

				if (file.mkdirs()) {
					return new StringBuilder(Constants.PHOTO_IMAGE_PATH).append("/").append(strTime).append(ext).toString();
				} else {
					return null;
				}
			}
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Appends the stored folder to SAVE_MOVIE_PATH with no separator, so the stored value must
	 * carry any leading separator it needs. The cast requires context to be the GlobalApplication
	 * instance.
	 */
	public static String getMovieFolderPath(Context context) {
		String default_savapath = context.getString(R.string.default_savepath);
		String savepath = ((GlobalApplication) context).getPreferences().getString(context.getString(R.string.preference_savepath), default_savapath);
		return new StringBuilder(Constants.SAVE_MOVIE_PATH).append(savepath).toString();
	}

	public static String getMovieTempFileName(Context context) {
		// Names the file "<epoch millis>.mp4", unique as long as calls are at least a millisecond
		// apart.
		return new StringBuilder().append(System.currentTimeMillis()).append(".mp4").toString();
	}

	/**
	 * local date type.
	 * 
	 * @param dateType
	 * @return
	 */
	public static String getDateType(int dateType) {
		// Maps 0 to 8 to date-time patterns that vary day/month/year order and the separator (-,
		// ., /); any other value gets the same pattern as 0.
		String result = "yyyy-MM-dd HH:mm:ss";
		switch (dateType) {
		case 0:
			result = "yyyy-MM-dd HH:mm:ss";
			break;
		case 1:
			result = "yyyy.MM.dd HH:mm:ss";
			break;

		case 2:
			result = "yyyy/MM/dd HH:mm:ss";
			break;

		case 3:
			result = "MM-dd-yyyy HH:mm:ss";
			break;

		case 4:
			result = "MM.dd.yyyy HH:mm:ss";
			break;

		case 5:
			result = "MM/dd/yyyy HH:mm:ss";
			break;

		case 6:
			result = "dd-MM-yyyy HH:mm:ss";
			break;

		case 7:
			result = "dd.MM.yyyy HH:mm:ss";
			break;

		case 8:
			result = "dd/MM/yyyy HH:mm:ss";
			break;

		default:
			result = "yyyy-MM-dd HH:mm:ss";
			break;
		}

		return result;
	}

	/**
	 * Builds six "label value" lines separated by "\n", with no trailing newline after the size.
	 * Address falls back to the no-address text for null, "" or "null"; start and end millis are
	 * formatted with dateFormat.
	 */
	public static String makeSmsText(Context context, MovieData data, String dateFormat) {

		String typeStr = "";

		// 2: 사고 영상
		if (data.getType() == Constants.MOVIE_TYPE_ACCIDENT) {
			typeStr = context.getString(R.string.accident_movie);
		} else {
			typeStr = context.getString(R.string.general_movie);
		}
		String address = "";

		if (data.getAddress() == null) {
			address = context.getString(R.string.no_address_info);
		} else if ("".equals(data.getAddress()) || "null".equals(data.getAddress())) {
			address = context.getString(R.string.no_address_info);
		} else {
			address = data.getAddress();
		}

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(context.getString(R.string.save_info_start_time));
		strBuilder.append(" ");
		strBuilder.append(DateUtil.mills2StrDate(data.getStarttime(), dateFormat));
		strBuilder.append("\n");
		strBuilder.append(context.getString(R.string.save_info_end_time));
		strBuilder.append(" ");
		strBuilder.append(DateUtil.mills2StrDate(data.getEndtime(), dateFormat));
		strBuilder.append("\n");
		strBuilder.append(context.getString(R.string.save_info_recording_type));
		strBuilder.append(" ");
		strBuilder.append(typeStr);
		strBuilder.append("\n");
		strBuilder.append(context.getString(R.string.save_info_recording_address));
		strBuilder.append(" ");
		strBuilder.append(address);
		strBuilder.append("\n");
		strBuilder.append(context.getString(R.string.save_info_movie_path));
		strBuilder.append(" ");
		strBuilder.append(data.getFilename());
		strBuilder.append("\n");
		strBuilder.append(context.getString(R.string.save_info_movie_size));
		strBuilder.append(" ");
		strBuilder.append(Util.calFileSize(data.getFilesize()));

		return strBuilder.toString();

	}

	/**
	 * Any type other than the accident constant gets the general label.
	 */
	public static String getTypeStr(Context context, int type) {
		return (type == Constants.MOVIE_TYPE_ACCIDENT) ? context.getString(R.string.accident_movie) : context.getString(R.string.general_movie);
	}

	/**
	 * 이미지 회전 및 사이즈 변경
	 * 
	 * @param bitmapOrg
	 * @param rotate
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap rotateBitmap(Bitmap bitmapOrg, int rotate, int newWidth, int newHeight) {

		// Scales first, then rotates; createBitmap shifts the result to fit, so with 90 degrees
		// the output sides swap: a 200x100 source with target 100x50 comes out 50x100.
		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();

		// 크기변경 비율 계산

		float scaleWidth = ((float) newWidth) / width;

		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation

		Matrix matrix = new Matrix();

		// 비율 변경

		matrix.postScale(scaleWidth, scaleHeight);

		// 회전 각도

		matrix.postRotate(rotate);

		// 이미지 새로 할당.

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

		return resizedBitmap;

	}

	/**
	 * 이미지 회전 및 지정 영역 잘라내기.
	 * 
	 * @param res
	 * @param id
	 * @param rotate
	 * @param width
	 * @param height
	 * @return
	 */
	public static Drawable rotateBitmap(Resources res, int id, int rotate, int width, int height) {

		// width and height select a region from the top-left of the decoded resource and must fit
		// inside it, or createBitmap throws IllegalArgumentException.
		Bitmap _bitmap = BitmapFactory.decodeResource(res, id);
		Matrix matrix = new Matrix();
		matrix.postRotate(rotate);

		Bitmap resizedBitmap = Bitmap.createBitmap(_bitmap, 0, 0, width, height, matrix, true);
		return new BitmapDrawable(resizedBitmap);
	}

	public static Bitmap drawable2bitmap(Context context, int drawable) {
		// Throws ClassCastException when the resource is not a bitmap drawable, such as a shape or
		// vector.
		BitmapDrawable bm = ((BitmapDrawable) context.getResources().getDrawable(drawable));
		return bm.getBitmap();
	}

	/**
	 * Recursively deletes files but keeps every directory. listFiles returns null for a
	 * non-directory, and the resulting exception is caught, so nothing happens; an exception also
	 * stops processing of the remaining entries at that level.
	 */
	public static void clearApplicationCache(java.io.File dir) {

		java.io.File[] children = dir.listFiles();

		try {
			for (int i = 0; i < children.length; i++)
				if (children[i].isDirectory())
					clearApplicationCache(children[i]);
				else
					children[i].delete();
		} catch (Exception e) {

		}
	}

	public static boolean isAvailableSDCard() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED, a read-write mount, counts; a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) { // 사용가능
			return true;
		}
		return false;
	}

	/** 파일 스캔 추가. */
	public static void scanFile(Context context, String filepath) {

		Uri uri = Uri.parse("file://" + filepath);
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);
	}

	public static void recycleBitmap(Bitmap photo) {
		// Recycles only below API 11; a null photo throws there, while on newer releases the call
		// does nothing.
		if(Build.VERSION.SDK_INT < 11)
			if(!photo.isRecycled())
				photo.recycle();
	}

	/** 영상 회전(MediaRecorder.setOrientationHint) 지원 여부 */
	public static boolean isAvailableVideoRotation() {
		return Build.VERSION.SDK_INT >= 9;
	}

	/** 화면 회전(Camera.setDisplayOrientation) 지원 여부 */
	public static boolean isAvailableRotate(Context context) {
		return Build.VERSION.SDK_INT >= 8;
	}

	/** 설정의 화면 방향이 세로인지 (0 : 가로, 1 : 세로) */
	public static boolean isPortraitSetting(Context context) {
		return RecordPreferences.getScreenOrientation(context) == 1;
	}

	/** 현재 화면이 세로인지 */
	public static boolean isPortraitMode(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/** 설정의 화면 방향 -> ActivityInfo.SCREEN_ORIENTATION_* */
	public static int getScreenOrientationValue(Context context) {
		// Portrait only when the rotation API exists and the setting is portrait; otherwise
		// landscape.
		if (isAvailableRotate(context) && isPortraitSetting(context)) {
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	}

	/** 녹화 영상의 회전 값 */
	public static int getVideoOrientationHint(Context context) {
		// Recording and preview hints use the same rule: 90 degrees for the portrait setting, 0
		// otherwise.
		return isPortraitSetting(context) ? 90 : 0;
	}

	/** 카메라 미리보기 회전 값 */
	public static int getCameraOrientationHint(Context context) {
		return isPortraitSetting(context) ? 90 : 0;
	}

	/** 앱의 화면이 맨 앞에 있는지 (이 앱의 화면 중 resume 상태인 것이 있는지) */
	public static boolean isFourground(Context context) {
		// Goes through getApplicationContext, so any Context works here, unlike the path helpers
		// that cast the argument directly.
		return ((GlobalApplication) context.getApplicationContext()).isActivityResumed();
	}

	/** LCD 크기 */
	public static Size getLcdSize(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Pixel dimensions of the default display in its current rotation, so width and height
		// swap when the device rotates.
		return new Size(dm.widthPixels, dm.heightPixels);
	}

	/** 썸네일 캐시 폴더 */
	public static File getCacheDir(Context context) {
		File dir = new File(Constants.CACHE_PATH);
		// Falls back to the app's private cache folder only when the shared folder is missing and
		// cannot be created.
		if (!dir.exists() && !dir.mkdirs()) {
			return context.getCacheDir();
		}
		return dir;
	}

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		// View.setBackground exists from API 16; older releases need the deprecated setter.
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/** 버튼 문자열이 비어 있으면 그 버튼은 표시하지 않는다 */
	public static void showMessageDialog(Context context, String title, String message, String positiveText, String negativeText,
			DialogInterface.OnClickListener positiveListener, DialogInterface.OnClickListener negativeListener) {
		// The message is always set; title and each button are added only when UaTools.isNull
		// reports their text as present. A null listener still dismisses the dialog on click.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!UaTools.isNull(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		if (!UaTools.isNull(positiveText)) {
			builder.setPositiveButton(positiveText, positiveListener);
		}
		if (!UaTools.isNull(negativeText)) {
			builder.setNegativeButton(negativeText, negativeListener);
		}
		builder.show();
	}

	/** 녹화 파일 경로 (영상 폴더/날짜.mp4) */
	public static String getVideoPath(Context context) {
		return getMovieFilePath(context);
	}

	/** 최소 크기보다 작은 영상을 옮겨두는 임시 폴더 */
	public static String getVideoTempPath(Context context) {
		// Returns the constant path whether or not directory creation succeeded.
		String path = Constants.TEMP_PATH;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}

	/** 사진 파일 경로 : 녹화중이면 녹화 시작 시간 폴더, 아니면 capture 폴더 */
	public static String getPhotoFilePathAndName(String folderName, String ext) {
		// A null folderName appends PHOTO_IMAGE_PATH_DEFAULT as is; otherwise a separator and
		// folderName. A clash with an existing file adds a counter: "t.jpg", then "t_1.jpg",
		// "t_2.jpg" until a free name is found.
		String folder = Constants.PHOTO_IMAGE_PATH + (folderName == null ? Constants.PHOTO_IMAGE_PATH_DEFAULT : File.separator + folderName);
		File dir = new File(folder);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String strTime = DateUtil.getDate2(new Date(DateUtil.getTimeInMillis()));
		String path = folder + File.separator + strTime + ext;
		int i = 1;
		while (new File(path).exists()) {
			path = folder + File.separator + strTime + "_" + (i++) + ext;
		}
		return path;
	}

	/** 남은 용량이 Constants.LIMIT_MEMORY(GB) 이상이면 녹화 가능 (용량을 알 수 없으면 가능) */
	public static boolean isAvailableRecording(Context context) {
		// -1 from MemoryStatus means the free space is unknown, which is treated as enough.
		long availableMemory = MemoryStatus.getAvailableExternalMemorySize(Constants.getRootPath());
		if (availableMemory == -1) {
			return true;
		}
		// Divides the byte count by MEMORY_UNIT three times and compares the result against
		// LIMIT_MEMORY.
		double gb = availableMemory / Constants.MEMORY_UNIT / Constants.MEMORY_UNIT / Constants.MEMORY_UNIT;
		return gb >= Constants.LIMIT_MEMORY;
	}

	/** 설정된 블루투스 기기 목록에 있는지 */
	public static boolean isExistBluetooth(String devices, String name) {
		// devices is one string of names joined by BLUETOOTH_SEPARATOR; the match is exact and
		// case-sensitive, and a null argument gives false.
		if (devices == null || name == null) {
			return false;
		}
		for (String device : devices.split(BLUETOOTH_SEPARATOR)) {
			if (name.equals(device)) {
				return true;
			}
		}
		return false;
	}

	/** 블루투스 기기 목록 구분자 (MultiSelectListPreference 저장 형식) */
	public static final String BLUETOOTH_SEPARATOR = "OV=I=XO";

	/** 유튜브 채널이 연결되어 있으면 바로 올리기 가능 */
	public static boolean isForceUploadAvaliable(Context context) {
		// Both conditions are required: a stored account name and the linked-channel flag.
		return AutoBoyPerferernce.getAccountName(context) != null && AutoBoyPerferernce.isYoutubeChannelLinked(context);
	}

	/** 유튜브 자동 업로드: 한 시간마다 알람(AlarmReceiver)으로 업로드 서비스를 돌리고, 지금 한 번 돌린다 */
	public static void startUploadService(Context context, boolean isForceUpload) {
		// Without forcing, does nothing unless auto-upload is enabled in the recording
		// preferences.
		if (!isForceUpload && !RecordPreferences.isYoutubeAutoUpload(context.getApplicationContext())) {
			return;
		}
		android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each call, so a
		// later call replaces the earlier alarm instead of adding another.
		android.app.PendingIntent pendingIntent = android.app.PendingIntent.getBroadcast(context, 0,
				new Intent(context, com.rentatix.blackbox.recode.service.AlarmReceiver.class), android.app.PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME does not wake the device; the first run comes about an hour from now,
		// then roughly hourly.
		alarmManager.setInexactRepeating(android.app.AlarmManager.ELAPSED_REALTIME, android.os.SystemClock.elapsedRealtime()
				+ android.app.AlarmManager.INTERVAL_HOUR, android.app.AlarmManager.INTERVAL_HOUR, pendingIntent);
		// Starts the upload service at once as well, so there is no wait for the first alarm.
		context.startService(new Intent(context, com.rentatix.blackbox.video.youtube.UploadService.class));
	}

	/**
	 * 영상 플레이어(JJangPlayer) 실행. movieType 1: 일반, 2: 사고, 3: 보관함, 0: 전체
	 */
	public static void startPlayer(Context context, long startTime, int movieType) {
		// A saveTime of 0 means playback is not tied to a saved photo time.
		startPlayer(context, startTime, movieType, 0);
	}

	/**
	 * 영상 플레이어 실행. saveTime 이 있으면 그 시간(사진 저장 시간)부터 재생한다.
	 */
	public static void startPlayer(Context context, long startTime, int movieType, long saveTime) {
		// The player reads these three extras by the keys "startTime", "saveTime" and "movieType",
		// so the names must match on both sides.
		Intent intent = new Intent(context, com.rentatix.blackbox.player.JJangPlayer.class);
		intent.putExtra("startTime", startTime);
		intent.putExtra("saveTime", saveTime);
		intent.putExtra("movieType", movieType);
		context.startActivity(intent);
	}
}
