/*
 * Static helpers shared across the app: angle and unit conversion, hit tests for polygons and
 * ellipses, drawing bitmaps and drawables, app-private file I/O, zipping, share and email intents,
 * and rotating views. Most methods stand alone; a few chain together. exportFile copies a file
 * through copyFile and is in turn used by sendEmail, writeFileWithSizeLimit and writeLines both
 * write through writeFile, setRadioButtonDrawable builds its dots with createCircleDrawable, and
 * shareBitmap stores its image through bitmapToUri. The only shared state is the read-only buffer
 * size used by zipFiles.
 */
package com.solvevia.multi_measures.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solvevia.multi_measures.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ViewUtils {

    /**
     * Linear mapping that extrapolates outside the input range; for example 5 in 0..10 mapped to
     * 100..200 gives 0.5 * 100 + 100 = 150. If inmin equals inmax the double division gives
     * infinity or NaN rather than an exception.
     */
    public static double mapRange(double val, double inmin, double inmax, double outmin, double outmax) {
        return (val - inmin) / (inmax - inmin) * (outmax - outmin) + outmin;
    }

    public static float toDegrees(float radians) {
        return (float) ((radians * 180.0) / Math.PI);
    }

    /**
     * Returns angle1 minus angle2 wrapped into [0, 2π). For example, 0.5 and 6.0 give -5.5, plus
     * 2π gives about 0.783, and the floor term is 0, so the result is 0.783.
     */
    public static float angleDifference(float angle1, float angle2) {
        float diff = angle1 - angle2;

        if (diff < 0)
            diff += Math.PI * 2;
        // The floor term removes whole turns for any size of difference; 7 gives floor(7 / 6.283)
        // = 1, so the result is 7 - 6.283 = 0.717.
        return (float) (diff - ((int) Math.floor(diff / (2 * Math.PI))) * 2 * Math.PI);
    }

    /**
     * Zero counts as positive, so sign(0) is 1, never 0.
     */
    public static int sign(double x) {
        return (x < 0) ? -1 : 1;
    }

    public static int sign(int x) {
        return (x < 0) ? -1 : 1;
    }

	/**
	 * Reads a static int field by name through reflection; for a static field the object passed to
	 * getInt is ignored. A missing field, a field that is not an int, or an access error is
	 * rethrown unchecked with the name and class in the message.
	 */
	public static int getResourceId(String pVariableName, Class<?> pClass) {
        try {
            Field field = pClass.getDeclaredField(pVariableName);
            return field.getInt(field);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + pVariableName + " / " + pClass, e);
        }
    }

	/**
	 * The root view must already be laid out, since a zero width or height makes
	 * Bitmap.createBitmap throw.
	 */
	public static Bitmap captureScreen(Activity activity) {
        View v1 = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        View v = v1.getRootView();

        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(canvas);
        else{
            // Opaque white is painted when there is no background, so the bitmap is not left
            // transparent under the view.
            canvas.drawColor(0xFFFFFFFF);
        }
        v.draw(canvas);
        return bitmap;
    }
	
    /**
     * The resource must be a bitmap, because the drawable is cast to BitmapDrawable. The font
     * asset is loaded again on each call.
     */
    public static BitmapDrawable drawTextOverImage(Context context, int backgroundResource, String text, int textSize, int textColor) {
        float scale = context.getResources().getDisplayMetrics().density;

        BitmapDrawable backgroundDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, backgroundResource);

        Bitmap backgroundImageBmp = backgroundDrawable.getBitmap();

        Bitmap.Config bitmapConfig = backgroundImageBmp.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        Bitmap backgroundBmp = backgroundImageBmp.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(backgroundBmp);

        Typeface mediumTypeface = Typeface.createFromAsset(
                context.getAssets(), "fonts/Eurostile LT Demi.ttf");

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(mediumTypeface);
        paint.setColor(textColor);
        // textSize is in dp and is scaled by screen density, so 20 at density 2 becomes 40 pixels.
        paint.setTextSize(textSize * scale);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        // x centres the text horizontally and y is the baseline for rough vertical centring; a
        // 200x100 bitmap with 80x30 text bounds gives x = 60 and y = 65.
        int x = (backgroundBmp.getWidth() - bounds.width()) / 2;
        int y = (backgroundBmp.getHeight() + bounds.height()) / 2;

        canvas.drawText(text, x, y, paint);

        return new BitmapDrawable(context.getResources(), backgroundBmp);
    }

    public static GradientDrawable createCircleDrawable(Context pContext, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        // The same dimension is used for width and height, so the oval is a circle; getDimension
        // returns pixels, and the value is truncated to an int.
        int radius = (int) pContext.getResources().getDimension(R.dimen.DECIBEL_GRAPH_INDICATOR_DOT_SIZE);
        drawable.setSize(radius, radius);
        return drawable;
    }

    public static Uri bitmapToUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(
                inContext.getContentResolver(),
                inImage, "Title", null);
        // The insert gives null when it fails, for example without storage permission.
        return path == null ? null : Uri.parse(path);
    }

    /**
     * Reads the app-private file one line at a time with line endings removed. A missing or
     * unreadable file is logged, and the lines read so far (none if it could not be opened) are
     * returned.
     */
    public static ArrayList<String> readLinesFromFile(Context context, String pFileName) {
        ArrayList<String> ret = new ArrayList<String>();

        try {
            InputStream inputStream = context.openFileInput(pFileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";

                while ((receiveString = bufferedReader.readLine()) != null) {
                    ret.add(receiveString);
                }

                inputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void shareBitmap(Activity activity, Bitmap bitmap) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        // If storing the image fails, bitmapToUri returns null and the stream extra is null.
        shareIntent.putExtra(Intent.EXTRA_STREAM, ViewUtils.bitmapToUri(activity, bitmap));

        try {
            activity.startActivity(Intent.createChooser(shareIntent, "My Profile ..."));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this after the dialog has been shown, since its views and buttons exist only then. Both
     * buttons are used without null checks, so the dialog needs a positive and a negative button.
     */
    public static void setDialogTextSize(Context pContext, AlertDialog pAlertDialog) {
        // getDimension gives pixels, so the sizes below use COMPLEX_UNIT_PX to avoid scaling a
        // second time.
        float textSize = pContext.getResources().getDimension(R.dimen.ALERT_DIALOG_FONT_SIZE);

        TextView textView = pAlertDialog.findViewById(android.R.id.message);
        if (textView != null)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // The title view is found by its identifier name in the "android" package; if it is not
        // found, the title keeps its size.
        int alertTitleId = pContext.getResources().getIdentifier("alertTitle", "id", "android");
        TextView alertTitle = pAlertDialog.findViewById(alertTitleId);
        if (alertTitle != null)
            alertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        Button btnPos = pAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btnPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        Button btnNeg = pAlertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnNeg.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * StateListDrawable uses the first entry whose states match, in the order they are added, so a
     * checked or pressed button shows the filled colour. Any exception is swallowed and leaves the
     * button as it was.
     */
    public static void setRadioButtonDrawable(Context pContext, RadioButton pRadioBtn) {
        try {
            GradientDrawable checkedDot = createCircleDrawable(pContext, ContextCompat.getColor(pContext, R.color.DECIBEL_GRAPH_INDICATOR_CHECKED_COLOR));
            GradientDrawable uncheckedDot = createCircleDrawable(pContext, ContextCompat.getColor(pContext, R.color.DECIBEL_GRAPH_INDICATOR_UNCHECKED_COLOR));
            StateListDrawable states = new StateListDrawable();
            states.addState(new int[] {
                    android.R.attr.state_checked
            }, checkedDot);
            states.addState(new int[] {
                    android.R.attr.state_pressed
            }, checkedDot);
            states.addState(new int[] {
                    android.R.attr.state_checked, android.R.attr.state_enabled
            }, checkedDot);
            states.addState(new int[] {
                    android.R.attr.state_checked, -android.R.attr.state_enabled
            }, checkedDot);
            // The empty state set matches every state, so it must be added last as the fallback
            // unchecked dot.
            states.addState(new int[] {}, uncheckedDot);
            pRadioBtn.setButtonDrawable(states);
        } catch (Exception e) {}
    }

    /**
     * Copies from the app's internal files directory to its app-specific external files directory.
     */
    public static void exportFile(Context pContext, String srcFileName, String dstFileName) throws IOException {
        File src = new File(pContext.getFilesDir(), srcFileName);
        File dst = new File(pContext.getExternalFilesDir(null), dstFileName);
        copyFile(src, dst);
    }

    public static void sendEmail(Context pContext, String pTo, String pSubject, String pBody, String pAttachmentFileName) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");

        // ACTION_SENDTO takes the recipient from the data URI, so pTo must be a full URI such as a
        // mailto: address.
        emailIntent.setData(Uri.parse(pTo));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, pSubject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, pBody);
        if (pAttachmentFileName != null) {
            File attachment;
            try {
                // The attachment is first copied to external storage under the same name, and that
                // copy is attached. If the copy fails, the mail is sent without an attachment.
                exportFile(pContext, pAttachmentFileName, pAttachmentFileName);
                attachment = new File(pContext.getExternalFilesDir(null) + "/" + pAttachmentFileName);
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachment));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // NEW_TASK allows starting from a non-Activity context; the read grant lets the chosen
        // client open the attachment.
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            pContext.startActivity(Intent.createChooser(emailIntent, "Choose an email client ..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(pContext, "There are no email clients installed.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * MODE_APPEND adds to the end of an existing file, while MODE_PRIVATE replaces its contents.
     * The finally block closes the writer even when the write fails.
     */
    public static void writeFile(Context pContext, String pFileName, String pText, boolean pAppend) {
        try {
            OutputStreamWriter outputStreamWriter;
            if (pAppend)
                outputStreamWriter = new OutputStreamWriter(pContext.openFileOutput(pFileName, Context.MODE_APPEND));
            else
                outputStreamWriter = new OutputStreamWriter(pContext.openFileOutput(pFileName, Context.MODE_PRIVATE));
            try {
                outputStreamWriter.write(pText);
            } finally {
                outputStreamWriter.close();
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeFileWithSizeLimit(
            Context pContext, String pFileName, String pText, boolean pAppend, long pTargetSizeMegaBytes) {
        // the file is written with openFileOutput, so it lives in the app's files directory
        File file = new File(pContext.getFilesDir(), pFileName);
        // The size is checked before writing, so the file can exceed the limit by one write. With
        // a limit of 2, a file over 2,097,152 bytes is deleted and pText starts a new file.
        if (file != null)
            if (file.length() > 1024L * 1024L * pTargetSizeMegaBytes)
                file.delete();
        writeFile(pContext, pFileName, pText, pAppend);
    }

    /**
     * Each line, including the last, is followed by "\n", and the file is overwritten, so
     * readLinesFromFile returns the same lines. An empty list leaves an empty file.
     */
    public static void writeLines(Context pContext, String pFileName, ArrayList<String> pLines) {
        String text = "";
        for (int iIndexList = 0; iIndexList < pLines.size(); iIndexList++)
            text = text + pLines.get(iIndexList) + "\n";

        writeFile(pContext, pFileName, text, false);
    }

    /**
     * Turns x, y, width and height into left, top, right and bottom; (10, 20, 30, 40) becomes (10,
     * 20, 40, 60).
     */
    public static void setRect(Rect pRect, int pX, int pY, int pWidth, int pHeight) {
        pRect.set(pX, pY, pX + pWidth, pY + pHeight);
    }

    @SuppressLint("NewApi")
	public static void rotateView(View pView, float pAngle, float pXOffset, float pYOffset) {
        // The start and end angles are equal and the duration is zero, so with fill after, the
        // view is held at pAngle. The pivot is given in pixels, and only the drawing is rotated,
        // not the layout or touch area.
        RotateAnimation rotation = new RotateAnimation(pAngle, pAngle, pXOffset, pYOffset);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setStartTime(0);
        rotation.setStartOffset(0);
        rotation.setDuration(0);
        rotation.setFillEnabled(true);
        rotation.setFillBefore(true);
        rotation.setFillAfter(true);

        pView.startAnimation(rotation);
    }

    /**
     * Rotates linearly from pAngleBegin to pAngleEnd over pDuration milliseconds. Fill after keeps
     * the end angle once it finishes, and the listener is told of start, end and repeat.
     */
    public static void rotateViewAnimated(View pView, float pAngleBegin, float pAngleEnd, float pXOffset, float pYOffset, long pDuration, Animation.AnimationListener pAnimationListener) {
        RotateAnimation rotation = new RotateAnimation(pAngleBegin, pAngleEnd, pXOffset, pYOffset);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setStartTime(0);
        rotation.setStartOffset(0);
        rotation.setDuration(pDuration);
        rotation.setFillEnabled(true);
        rotation.setFillBefore(true);
        rotation.setFillAfter(true);
        rotation.setAnimationListener(pAnimationListener);
        pView.startAnimation(rotation);
    }

    /**
     * Read buffer size for zipFiles.
     */
    private static int bufferSize = 0x800; // 2KB

    /**
     * Creates or overwrites target with the contents of source in one channel transfer. The
     * finally block closes both channels and streams even when the transfer throws.
     */
    private static void copyFile(File source, File target) throws IOException {
        FileInputStream inStream = new FileInputStream(source);
        FileOutputStream outStream = new FileOutputStream(target);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
            if (inStream != null)
                inStream.close();
            if (outStream != null)
                outStream.close();
        }
    }

    /**
     * Paths are plain file system paths. Each entry is named by the text after the last "/", so
     * "/a/log.txt" is stored as "log.txt", and two inputs with the same base name make
     * putNextEntry throw. The zip stream is closed in the finally block even on failure.
     */
    public static void zipFiles(String[] pFileNames, String pOutFileName) throws IOException {
        ZipOutputStream zipOutStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(pOutFileName)));
        try {
            byte[] data = new byte[bufferSize];

            for (int iFile = 0; iFile < pFileNames.length; iFile++) {
                FileInputStream fileInStream = new FileInputStream(pFileNames[iFile]);
                BufferedInputStream origin = new BufferedInputStream(fileInStream, bufferSize);
                try {
                    ZipEntry entry = new ZipEntry(pFileNames[iFile].substring(pFileNames[iFile].lastIndexOf("/") + 1));
                    zipOutStream.putNextEntry(entry);
                    int count;
                    while ((count = origin.read(data, 0, bufferSize)) != -1) {
                        zipOutStream.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }
        } finally {
            zipOutStream.close();
        }
    }

    /**
     * Ray-casting test. Vertices are packed as x0, y0, x1, y1, and so on, with pVectorSize
     * counting vertices, so the array needs 2 * pVectorSize floats. An odd number of edge
     * crossings to the right of the point means the point is inside.
     */
    public static boolean isPointInPolygon(float x, float y, float[] pVectPolygon, int pVectorSize) {
        boolean odd = false;
        // j trails i, so each pass tests the edge from vertex j to vertex i, and the first pass
        // covers the closing edge from the last vertex to the first.
        int j = pVectorSize - 1;
        for(int i = 0; i < pVectorSize; i++) {
            // Only edges that straddle the horizontal line through y are tested, which also rules
            // out horizontal edges and any division by zero. For the square (0,0), (10,0),
            // (10,10), (0,10) and the point (5,5), only the crossing at x = 10 lies to the right,
            // so the result is true.
            if(( (pVectPolygon[i*2 + 1] > y) != (pVectPolygon[j*2 + 1] > y) ) &&
                    (x < (pVectPolygon[j*2] - pVectPolygon[i*2]) * (y - pVectPolygon[i*2 + 1])
                            / (pVectPolygon[j*2 + 1] - pVectPolygon[i*2 + 1]) + pVectPolygon[i*2]))
                odd = !odd;
            j=i;
        }
        return odd;
    }

    /**
     * a and b are full axis lengths along x and y, and (f1x, f1y) is the point being tested,
     * relative to the ellipse centre. The point is inside when its distances to the two foci at
     * (±E, 0) add up to at most the major axis.
     */
    public static boolean isPointInEllipse(int x, int y, int a, int b, int f1x, int f1y) {
        float aa = a / 2f;
        float bb = b / 2f;
        // Focal distance; if b is larger than a this is the square root of a negative number,
        // which is NaN, and the test always returns false.
        double E = (Math.sqrt(aa * aa - bb * bb));
        double l1 = Math.sqrt((f1x + E) * (f1x + E) + f1y * f1y);
        double l2 = Math.sqrt((f1x - E) * (f1x - E) + f1y * f1y);
        // For a = 10 and b = 6, aa = 5 and E = 4. The point (5, 0) gives 9 + 1 = 10 <= 10, so
        // boundary points count as inside.
        return l1 + l2 <= 2 * aa;
    }

    public static float toRadians(float pDegrees) {
        return (float) ((pDegrees * Math.PI) / 180.0);
    }

    /**
     * π radians becomes 200 gradians.
     */
    public static float toGradians(float pRadians) {
        return (float) (pRadians * 200.0 / Math.PI);
    }

    public static float gradiansToRadians(float pGradians) {
        return (float) (pGradians * Math.PI / 200.0);
    }

    /**
     * π radians gives 0.5 and 2π gives 1; halfCirclesToRadians below is the inverse.
     */
    public static float radiansToHalfCircles(float pRadians) {
        return (float) (pRadians * 0.5 / Math.PI);
    }

    public static float halfCirclesToRadians(float pHalfCircles) {
        return (float) (pHalfCircles * Math.PI / 0.5);
    }

    /**
     * Slope in percent: π/4 gives 100. The value grows without bound near π/2.
     */
    public static float tanPercent(float pRadians) {
        return (float) (Math.tan(pRadians) * 100.0);
    }

    public static String formatDegrees(float pRadians) {
        float degrees = toDegrees(pRadians);
        // Locale.US keeps a "." decimal separator on every device; π radians formats as "180.0".
        return String.format(Locale.US, "%.1f", degrees);
    }

    public static String formatGradians(float pRadians) {
        float gradians = toGradians(pRadians);
        return String.format(Locale.US, "%.1f", gradians);
    }

    public static String formatHalfCircles(float pRadians) {
        float halfCircles = radiansToHalfCircles(pRadians);
        return String.format(Locale.US, "%.2f", halfCircles);
    }

    public static int sign(float m) {
        return (Math.signum(m) < 0) ? -1 : 1;
    }

    /**
     * Mirrors the angle within one turn; π/2 becomes 3π/2, and 0 becomes 2π rather than 0.
     */
    public static float reverseAngle(float pAngle) {
        return (float) ((2.0 * Math.PI) - pAngle);
    }

    /**
     * pDuration is in seconds, and the parts are not zero-padded. For 3725 the minutes are (62.08
     * % 60) = 2, the seconds are 3725 - 62 * 60 = 5 and the hours are 1, giving "1h:2m:5s".
     */
    public static String formatDuration(float pDuration) {
        int durMinutes = (int) ((pDuration / 60) % 60);
        // Fractions are dropped, so 45.7 formats as "45s".
        int durSeconds = (int) (pDuration - Math.floor(pDuration / 60) * 60);
        if (pDuration < 60) {
            return (String.format(Locale.US, "%ds", durSeconds));
        }
        else if (pDuration < 60 * 60) { 
            return (String.format(Locale.US, "%dm:%ds", durMinutes, durSeconds));
        }
        else {
            int durHours = (int) (pDuration / 3600);
            return (String.format(Locale.US, "%dh:%dm:%ds", durHours, durMinutes, durSeconds));
        }
    }

}
