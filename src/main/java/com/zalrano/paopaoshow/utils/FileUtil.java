/*
 * Gathers file and image helpers for the app folder under external storage: timestamped files,
 * bitmap loading and downsampling, WebP conversion through GL2JNILib, EXIF orientation matrices,
 * JPEG writing, gzip and folder sizes, and cache deletion. Image loading runs getWebPImgByteArray,
 * then getBitmapFromUri, getImagePathFromURI and getBitmap, turning a Uri into a path, then a
 * downsampled RGB_565 bitmap, then WebP bytes. Paths are built from the external storage directory
 * plus PATH_NAME.
 */
package com.zalrano.paopaoshow.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.zalrano.camera.glsl.GL2JNILib;
import com.zalrano.paopaoshow.MApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

public class FileUtil {

    private static final String TAG = "FileUtil";
    /**
     * New files are named with second resolution, so two calls within the same second get the same
     * path.
     */
    private static final String FILE_NAME_FORMAT = "yyyyMMddHHmmss";

    public static final String PATH_NAME = "/PaoPaoShow/";
    public static String mFileTail = ".3gp";

    public static final Uri createNewFile(String subdirectory) {
        return Uri.fromFile(createFile(subdirectory));
    }

    @SuppressLint("SimpleDateFormat")
    public static File createFile(String subdirectory) {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(FILE_NAME_FORMAT);
        Date date = new Date();
        String filename = timeStampFormat.format(date);
        String filepath = Environment.getExternalStorageDirectory().toString() + PATH_NAME + subdirectory + "/" + filename;
        File f = new File(filepath);
        // An existing file at that path is returned as is; otherwise missing parent folders are
        // made and an empty file created, with an IOException only printed, so the returned File
        // may not exist.
        if (!f.exists()) {
            File parent = new File(f.getParent());
            if (!parent.exists()) {
                parent.mkdirs();
            }

            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return f;
    }

    public static void deleteCameraCache(String subdirectory) {
        String filepath = Environment.getExternalStorageDirectory().toString() + PATH_NAME + subdirectory + "/";
        try {
            // Passing false removes every file below the cache subdirectory while the folders,
            // including this one, remain.
            deleteFolderFile(new File(filepath), false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getBitmapFromUri(Context thisContext, Uri imgUri) {
        String fileName;
        Bitmap bitmap = null;
        if (imgUri == null) {
            return null;
        }
        fileName = getImagePathFromURI(thisContext, imgUri);
        Log.i(TAG, fileName);

        bitmap = getBitmap(fileName);

        return bitmap;
    }

    public static final String getImagePathFromURI(Context thisContext, Uri imgUri) {
        String result = null;

        if (imgUri != null) {
            // file:// URIs map directly to a path
            if ("file".equals(imgUri.getScheme())) {
                result = imgUri.getPath();
            } else {

                // Other schemes are resolved by asking the content resolver for the DATA column of
                // the first row; any exception is printed and leaves the result null, and the
                // cursor is closed in finally.
                String[] proj = { MediaStore.Images.Media.DATA };
                Cursor cursor = thisContext.getContentResolver().query(imgUri, proj, null, null, null);
                try {
                    if (cursor != null) {
                        cursor.moveToFirst();

                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if (column_index < cursor.getCount()) {
                            result = cursor.getString(column_index);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (Exception e) {
                        }
                    }
                }

            }
        }
        return result;
    }

    // Decodes with a sample size so the longer side stays near 1080 px; retries coarser on OOM
    private static Bitmap getBitmap(String fileName) {
        Bitmap bitmap = null;
        if (null != fileName) {
            final int size = 1080;
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            final BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(fileName, opt);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            int w = opt.outWidth;
            int h = opt.outHeight;
            // Integer division on the longer side gives the sample size, e.g. 4000x3000 gives
            // 4000/1080 = 3; any side under 2160 gives 0 or 1, and 0 is raised to 1.
            int scale = w >= h ? w / size : h / size;
            if (scale < 1) {
                scale = 1;
            }
            opt.inSampleSize = scale;

            opt.inJustDecodeBounds = false;
            // RGB_565 takes two bytes per pixel, half of ARGB_8888, and has no alpha.
            opt.inPreferredConfig = Bitmap.Config.RGB_565;

            opt.inDither = false;
            // Turning off inScaled stops density scaling, so only inSampleSize changes the size.
            opt.inScaled = false;
            Bitmap imgBitmap = null;
            try {
                bitmap = BitmapFactory.decodeFile(fileName, opt);
            } catch (java.lang.OutOfMemoryError oome) {
                oome.printStackTrace();

                if (imgBitmap != null && !imgBitmap.isRecycled()) {
                    imgBitmap.recycle();
                }
                // On OutOfMemoryError the decode is retried once with the sample size one larger;
                // a second failure returns null.
                opt.inSampleSize = scale + 1;

                try {
                    bitmap = BitmapFactory.decodeFile(fileName, opt);
                } catch (java.lang.OutOfMemoryError oome1) {
                    oome1.printStackTrace();

                    if (imgBitmap != null && !imgBitmap.isRecycled()) {
                        imgBitmap.recycle();
                    }
                    bitmap = null;
                }
            } catch (Exception e) {
                Log.i(TAG, "擦。。。  内存挂了");
                e.printStackTrace();
                if (imgBitmap != null) {
                    imgBitmap.recycle();
                }
                bitmap = null;
            }
        } else {
            Log.i(TAG, "getBitmapFromUri fileName is null...");
        }

        return bitmap;
    }

    public static Bitmap createBitmapForFilePath(String path, int w, int h) {
        // Any exception or OutOfMemoryError is printed and null is returned.
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true; // 获得图片的尺寸
            BitmapFactory.decodeFile(path, opts);
            int scalaeWidth = opts.outWidth;
            int srcWidth = opts.outWidth; // 获取图片宽度
            int scalaeHeight = opts.outHeight;
            int srcHeight = opts.outHeight; // 获取图片高度
            double ratio = 0.0;
            // 缩放的比例，缩放是很难按准备的比例进行缩放的
            if (srcWidth >= w && srcHeight >= h) {
                if (srcWidth > srcHeight) {
                    ratio = (double) srcWidth / w;
                    scalaeWidth = w;
                    scalaeHeight = (int) (srcHeight / ratio);
                } else {
                    ratio = (double) srcHeight / h;
                    scalaeHeight = h;
                    scalaeWidth = (int) (srcWidth / ratio);

                }
            } else {
                ratio = 0.0;
                scalaeWidth = srcWidth;
                scalaeHeight = srcHeight;
            }

            BitmapFactory.Options newOpts = new BitmapFactory.Options();

            newOpts.inSampleSize = ((int) ratio) + 1;
            newOpts.inJustDecodeBounds = false;

            newOpts.outHeight = scalaeHeight;
            newOpts.outWidth = scalaeWidth;
            Bitmap bmp = BitmapFactory.decodeFile(path, newOpts);
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] getWebPImgByteArray(final Context context, final Uri imgUri) {

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Bitmap bitmap = null;
        byte[] imgByte = null;
        try {
            // A loading failure returns null; otherwise the bitmap is encoded and then recycled
            // whether or not encoding succeeds, so the caller gets bytes only.
            bitmap = FileUtil.getBitmapFromUri(context, imgUri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (bitmap != null) {
            try {
                imgByte = FileUtil.rgbToWebp(bitmap);
                bytes.close();
                bitmap.recycle();
            } catch (Exception e) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
                imgByte = null;
            }
        }

        return imgByte;
    }

    public static final byte[] rgbToWebp(Bitmap rgb) {
        return GL2JNILib.bitmapEncodeWebp(rgb, 100.0F);
    }

    public static final Bitmap webpToRGB(byte[] webp) {
        // Null or empty input returns null without calling into native code.
        if (webp == null || webp.length == 0) {
            return null;
        }
        return GL2JNILib.webpDecodeBitmap(webp, webp.length, 4);
    }

    /**
     * Flip orientations return at once with one axis mirrored. Every other value, including -1 for
     * an unreadable file, ends at the uniform postScale.
     */
    public static Matrix getExifInterfaceMatrix(String filename, float scale) {
        Matrix matrix = new Matrix();
        int orientation = getExifOrientation(filename);
        switch (orientation) {
            case ExifInterface.ORIENTATION_UNDEFINED:

                break;
            case ExifInterface.ORIENTATION_NORMAL:

                break;

            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-scale, scale);
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(scale, -scale);
                return matrix;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
        }
        // Rotation cases apply the rotation first and then the scale, e.g. ROTATE_90 with scale
        // 0.5 turns the image a quarter turn and halves both axes.
        matrix.postScale(scale, scale);

        return matrix;
    }

    public static int getExifOrientation(String filename) {
        int mOrientation = -1;
        try {
            // An unreadable file gives -1, the same value returned when the orientation tag is
            // missing.
            ExifInterface exif = new ExifInterface(filename);

            // 获取图片的旋转信息
            mOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

        } catch (IOException e) {
            e.printStackTrace();
            mOrientation = -1;
        }
        return mOrientation;
    }

    public static File bitmapToFile(Context context, Bitmap bitmap, String filePath) throws IOException {
        File f = new File(filePath);
        // An existing file is deleted and recreated empty, while a new one gets its parent folders
        // made first; a null or recycled bitmap leaves an empty file.
        if (f.exists()) {
            f.delete();
        } else {
            File parent = new File(f.getParent());
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
        f.createNewFile();

        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The whole JPEG at quality 80 is built in memory before it is written to the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            
            byte[] bitmapdata = bos.toByteArray();

            FileOutputStream fos = new FileOutputStream(f);
            try {
                fos.write(bitmapdata);
                fos.flush();
            } finally {
                fos.close();
            }
        }
        return f;
    }

    public static int getStringGzipLength(String str) {
        // Returns the length of the gzip-compressed bytes of str in the platform default charset,
        // or 0 if compression throws.
        ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes());
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] output = null;
        
        try {
            compress(bais, baos);
            output = baos.toByteArray();
            baos.flush();
            baos.close();
            bais.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return output != null ? output.length : 0;
    }

    public static void compress(InputStream is, OutputStream os) throws Exception {

        GZIPOutputStream gos = new GZIPOutputStream(os);

        int count;
        byte data[] = new byte[FileUtil.BUFFER];
        // Copies in BUFFER-sized chunks until read returns -1; closing the gzip stream also closes
        // os.
        while ((count = is.read(data, 0, FileUtil.BUFFER)) != -1) {
            gos.write(data, 0, count);
        }
        gos.finish();
        gos.flush();
        gos.close();
    }

    public static final int BUFFER = 1024;

    // Size in MB
    public static long getFolderSize(File file) throws Exception {
        // Integer division by 1048576 truncates, so a folder under 1 MB reports 0.
        return getFolderBytes(file) / 1048576;
    }

    // Size in bytes
    private static long getFolderBytes(File file) {
        // Sums file lengths, recursing into subfolders.
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderBytes(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    public static void deleteFolderFile(File file, boolean deleteThisPath) throws IOException {
        // Directories recurse with deleteThisPath true, yet only plain files ever reach
        // deleteFile, so the folder structure stays in place.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i], true);
                }
            }
        } else {
            if (deleteThisPath) {
                deleteFile(file);
            }
        }
    }

    private static void deleteFile(File file) {
        if (!file.isDirectory()) {
            file.delete();
            Log.i(TAG, "删除  " + file.getName() + "  路径：" + file.getPath());
        } else {
            if (file.listFiles().length == 0) {
                file.delete();
                Log.i(TAG, "删除  " + file.getName() + "  路径：" + file.getPath());
            }
        }
    }

    @SuppressWarnings("deprecation")
    public static long getSDFreeSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs sf = new StatFs(path.getPath());
        // Both values are widened to long before multiplying, e.g. 2,000,000 free blocks of 4096
        // bytes give 8,192,000,000 bytes, which is 7812 whole MB.
        long blockSize = sf.getBlockSize();
        long freeBlocks = sf.getAvailableBlocks();
        return (freeBlocks * blockSize) / 1024 / 1024;
    }

    public static String getIMEI() {
        TelephonyManager telephonyManager = (TelephonyManager) MApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public static void delCache() {
        Log.i(TAG, "....." + Environment.getExternalStorageDirectory().toString() + FileUtil.PATH_NAME);
        File file = new File(Environment.getExternalStorageDirectory().toString() + FileUtil.PATH_NAME);

        // Only .jpg files directly inside the app folder are deleted; subfolders such as camera
        // caches are left untouched.
        if (file.exists()) {
            File[] files = file.listFiles();
            Log.i(TAG, "临时照片文件存在");
            if (files != null) {
                for (File f : files) {
                    String fileName = f.getName();// 文件名
                    Log.i(TAG, "要删除的文件名：" + fileName);
                    if (f.isFile() && fileName.endsWith(".jpg")) {
                        if (f.delete()) {
                            Log.i(TAG, "已删除文件：" + fileName);
                        }
                    }
                }
            }
        } else {
            Log.i(TAG, "临时照片文件不存在。。。");
        }
    }
}
