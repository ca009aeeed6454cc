/*
 * Builds a full-screen storefront screen entirely in code. On creation it shows a spinner and
 * starts an asynchronous content request. Two layout builders turn a list of download items into
 * the same styled cards inside a scroll view over a remote background image: one places the cards
 * side by side in a horizontal scroller, the other stacks them in a column. Both builders finish
 * by optionally adding a floating support widget on top and asking for storage permissions. Every
 * remote image is fetched on its own background thread and set on the UI thread. The support
 * widget opens a chat link and, when no app can handle that link, shows a scannable QR code
 * instead.
 */
package com.store.rmdigital;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.WriterException;
import com.library.content.ContentLoader;
import com.store.painelsuportep2p.R;

import androidmads.library.qrgenearator.QRGEncoder;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Host activity for the store screen. Only the root with id main, the progress bar and one banner
 * image view come from the inflated layout; every other view is created programmatically and
 * attached to the root.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, so the flag is shared by every instance. The first back press sets it and only the
     * second clears it, with no time limit between the two presses.
     */
    static boolean backPressedOnce;
    ContentLoader loader;

    /**
     * Must run after setContentView, because it looks up the spinner in the inflated layout. The
     * request is enqueued rather than executed, so this returns at once. The spinner is made
     * visible here and handed to the callback together with this activity; nothing in this method
     * hides it again.
     */
    private void loadContent() {
        ProgressBar progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getService().getContent().enqueue(new UpdateResponseCallback(this, progressBar));
    }


    /**
     * Returns a square QR bitmap that encodes a web chat link for the given number, or null if
     * encoding fails.
     */
    private Bitmap createQrBitmap(String phone) {
        // Every non-digit is stripped first, so '+1 (23) 45-67' becomes '1234567' inside the link.
        String whatsappUrl = "https://api.whatsapp.com/send?phone=" + phone.replaceAll("\\D+", "") + "&text=" + "Olá!";
        WindowManager winman = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display disp = winman.getDefaultDisplay();
        Point point = new Point();
        disp.getSize(point);
        // The side length is three quarters of the shorter screen edge. On a 1080 by 2340 pixel
        // display the edge is 1080, so the bitmap is 810 pixels square.
        int edge = Math.min(point.x, point.y);
        int eyesize = (edge * 3) / 4;
        QRGEncoder writer = new QRGEncoder(whatsappUrl, null, "TEXT_TYPE", eyesize);
        Bitmap bitmap = null;
        try {
            bitmap = writer.encodeAsBitmap();
        } catch (WriterException e) {
            // A failed encode is only logged and the method returns null. The caller passes that
            // null straight to setImageBitmap, which leaves the QR view empty.
            Log.e("Tag", e.toString());
        }
        return bitmap;
    }

    /**
     * Creates the floating support widget that both builders add last, on top of the whole screen.
     */
    private LinearLayout buildWhatsappLayout(String phone) {
        LinearLayout layoutWhatsapp = new LinearLayout(this);
        ImageView imgZap = new ImageView(this);
        ImageView imageView = new ImageView(this);
        ImageView imgQR = new ImageView(this);
        LinearLayout.LayoutParams layoutWhatsappParams = new LinearLayout.LayoutParams(-1, -1);

        layoutWhatsapp.setLayoutParams(layoutWhatsappParams);
        // The layout fills its parent with gravity bottom end, so its children gather in the lower
        // trailing corner inside a 20 dp inset on every side. They are added as QR, icon, label,
        // so the QR appears above the icon when shown.
        layoutWhatsapp.setGravity(Gravity.BOTTOM | Gravity.END);
        layoutWhatsapp.setOrientation(LinearLayout.VERTICAL);
        layoutWhatsapp.setClickable(false);
        layoutWhatsapp.setFocusable(false);
        // The background is fully transparent and the layout itself is neither clickable nor
        // focusable; only the icon takes focus and clicks.
        layoutWhatsapp.setBackgroundColor(Color.parseColor("#00000000"));
        layoutWhatsapp.setPadding(dpToPx(20), dpToPx(20), dpToPx(20), dpToPx(20));

        LinearLayout.LayoutParams zapParams = new LinearLayout.LayoutParams(dpToPx(60), dpToPx(60));
        imgZap.setLayoutParams(zapParams);
        imgZap.setFocusable(true);
        imgZap.setClickable(true);
        imgZap.setBackgroundResource(R.drawable.zp);
        // Grows the icon from 60 to 65 dp while it has focus, which gives key or remote navigation
        // a visible cue. Losing focus also hides the QR code, so it does not stay open once focus
        // moves away.
        imgZap.setOnFocusChangeListener(new View.OnFocusChangeListener() {


            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LinearLayout.LayoutParams zapParams2;
                if (hasFocus) {
                    zapParams2 = new LinearLayout.LayoutParams(dpToPx(65), dpToPx(65));
                } else {
                    zapParams2 = new LinearLayout.LayoutParams(dpToPx(60), dpToPx(60));
                    imgQR.setVisibility(View.GONE);
                }
                imgZap.setLayoutParams(zapParams2);
            }
        });

        // The QR view is 160 dp square with a 20 dp gap below it and starts hidden. The larger
        // screen-sized bitmap is scaled down into this box.
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(dpToPx(160), dpToPx(160));
        qrParams.setMargins(0, 0, 0, dpToPx(20));
        imgQR.setLayoutParams(qrParams);
        imgQR.setFocusable(false);
        imgQR.setClickable(false);
        imgQR.setVisibility(View.GONE);
        // The bitmap is generated once, when the widget is built, not on each click.
        Bitmap qrBitmap = createQrBitmap(phone);
        imgQR.setImageBitmap(qrBitmap);
        // Digits-only copy of the number for the app link, captured by the click listener below.
        String digits = phone.replaceAll("\\D+", "");
        imgZap.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Tries the app's own URI scheme first. When no installed app handles it,
                // startActivity throws and the catch block toggles the QR code instead.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("whatsapp://send?phone=" + digits + "&text=Olá"));
                    startActivity(intent);
                } catch (Exception e) {
                    // The first failed tap shows the QR with a hint to scan it, and the next
                    // failed tap hides it again.
                    if (imgQR.getVisibility() == View.GONE) {
                        imgQR.setVisibility(View.VISIBLE);
                        Toast.makeText(MainActivity.this, "Aponte a câmera para o QR CODE", Toast.LENGTH_LONG).show();
                    } else if (imgQR.getVisibility() == View.VISIBLE) {
                        imgQR.setVisibility(View.GONE);
                    }
                }
            }
        });
        // The label has the same 60 dp box as the icon and a negative top margin of that same
        // height. This pulls it up to sit exactly over the icon. Gravity 17 is Gravity.CENTER and
        // text size unit 2 is scaled pixels.
        TextView textZap = new TextView(this);
        LinearLayout.LayoutParams textZapParams = new LinearLayout.LayoutParams(dpToPx(60), dpToPx(60));
        textZapParams.setMargins(0, -dpToPx(60), 0, 0);
        textZap.setLayoutParams(textZapParams);
        textZap.setGravity(17);
        textZap.setText("Suporte");
        textZap.setTextColor(Color.parseColor("#FFFFFF"));
        textZap.setTextSize(2, 12.0f);
        layoutWhatsapp.addView(imgQR);
        layoutWhatsapp.addView(imgZap);
        layoutWhatsapp.addView(textZap);
        return layoutWhatsapp;
    }

    /**
     * Converts dp to physical pixels, rounding to nearest by adding 0.5 before the int cast. At
     * density 2.625, 20 dp gives 52.5 + 0.5 = 53 px; at density 2.0, 60 dp gives 120 px. The
     * rounding assumes a non-negative argument, so callers negate the result instead, as the label
     * margin does.
     */
    private int dpToPx(int i) {
        return (int) ((getResources().getDisplayMetrics().density * ((float) i)) + 0.5f);
    }

    /**
     * Returns an unstyled button whose click handler receives the item name, its link, the button
     * itself, both colors and the slide list. The caller sets the text, size and background
     * afterwards.
     */
    private Button createButton(String fromTo, String pressColor, String cor, ArrayList<Slide> slideList, String name) {
        Button button = new Button(MainActivity.this);
        button.setOnClickListener(new DownloadClickListener(MainActivity.this, name, fromTo, button, pressColor, cor, slideList));
        return button;
    }


    /**
     * A StateListDrawable uses the first entry whose states match, so the empty state set is added
     * last as the fallback. Pressed, selected or focused buttons show pressColor and all others
     * show cor. Color.parseColor throws IllegalArgumentException for text it cannot read, such as
     * 'FF0000' without the leading '#'. The eight radii are the x and y values for each of the
     * four corners, in pixels.
     */
    final StateListDrawable createButtonBackground(String pressColor, String cor) {
        GradientDrawable shape5 = new GradientDrawable();
        shape5.setShape(GradientDrawable.RECTANGLE);
        shape5.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape5.setColor(Color.parseColor(pressColor));
        GradientDrawable shape6 = new GradientDrawable();
        shape6.setShape(GradientDrawable.RECTANGLE);
        shape6.setCornerRadii(new float[]{10, 10, 10, 10, 10, 10, 10, 10});
        shape6.setColor(Color.parseColor(cor));
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[]{android.R.attr.state_pressed}, shape5);
        state.addState(new int[]{android.R.attr.state_selected}, shape5);
        state.addState(new int[]{android.R.attr.state_focused}, shape5);
        state.addState(new int[0], shape6);
        return state;
    }


    /**
     * Lays the cards out side by side in a horizontal scroller under a logo, over a full-screen
     * background image. It is not called from inside this class; its caller supplies the item
     * list, colors, support number and layout mode.
     */
    final void buildHorizontalLayout(String title, String imagem, String cor, String bg, String zapNumber, ArrayList<DownloadItem> itemList, String pressColor, ArrayList<Slide> slideList, int layoutMode) {
        // Sizes come from the real display metrics, so the layout scales with screen pixels rather
        // than with density.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        int width = outMetrics.widthPixels;
        // Lifts every StrictMode thread restriction for the calling thread, so disk or network
        // access made on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // The root is a RelativeLayout, so its children overlap in add order: the background image
        // first, the scroll view above it, and the support widget last, on top.
        RelativeLayout relativeLayout = findViewById(R.id.main);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout2 = new LinearLayout(this);
        LinearLayout linearLayoutTopo = new LinearLayout(this);
        ImageView logo = new ImageView(this);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        LinearLayout linearLayout3 = new LinearLayout(this);
        ImageView imageView = new ImageView(this);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        imageView.setLayoutParams(relativeLayoutParams);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        loadImage(imageView, bg);
        relativeLayout.addView(imageView);
        // One percent of the screen height and width in pixels, used as size units below; integer
        // division drops the remainder. A 1920 pixel tall screen gives h = 19, so the logo is 35 ×
        // 19 = 665 pixels tall and each thumbnail 570.
        int h = height / 100;
        int w = width / 100;
        // In the layout params, -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Gravity 48 is
        // Gravity.TOP and 17 is Gravity.CENTER.
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -2);
        layoutParams4.gravity = 48;
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        linearLayout2.setLayoutParams(layoutParams4);
        linearLayout2.setGravity(17);
        linearLayout2.setOrientation(LinearLayout.VERTICAL);
        linearLayoutTopo.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayoutTopo.setGravity(17);
        linearLayoutTopo.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-2, h * 35);
        layoutParams6.gravity = 17;
        logo.setLayoutParams(layoutParams6);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        logo.setAdjustViewBounds(true);
        loadImage(logo, imagem);
        horizontalScrollView.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        linearLayout3.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        int i = 0;
        // Builds one card per item in list order. An empty list yields just the logo and an empty
        // scroller.
        while (i < itemList.size()) {
            DownloadItem item = itemList.get(i);
            String name = item.getName();
            String imagem2 = item.getImage();
            String tamanho = item.getSize();
            String fromTo = item.getFromTo();
            String cat = item.getCategory();
            String downs = item.getCount();
            LinearLayout linearLayout4 = new LinearLayout(this);
            ImageView minimagem = new ImageView(this);
            LinearLayout linearLayout5 = new LinearLayout(this);
            RelativeLayout relativeLayout2 = new RelativeLayout(this);
            LinearLayout linearLayoutCat = new LinearLayout(this);
            ImageView catimg = new ImageView(this);
            TextView cat_text = new TextView(this);
            LinearLayout linearLayoutDowns = new LinearLayout(this);
            ImageView downsimg = new ImageView(this);
            TextView downs_text = new TextView(this);
            LinearLayout linearLayoutDiv = new LinearLayout(this);
            TextView textNome = new TextView(this);
            Button button = createButton(fromTo, pressColor, cor, slideList, name);
            LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(-1, -1);
            // Each card starts 20 dp after the previous divider, so the first card is also inset
            // 20 dp from the start edge.
            layoutParams8.setMarginStart(dpToPx(20));
            linearLayout4.setLayoutParams(layoutParams8);
            linearLayout4.setOrientation(LinearLayout.VERTICAL);
            // Accent strip 4 dp tall at the top of each card, drawn in the item color cor.
            LinearLayout.LayoutParams layoutParams42 = new LinearLayout.LayoutParams(-1, dpToPx(4));
            layoutParams42.setMargins(0, 0, 0, 0);
            layoutParams42.gravity = 17;
            linearLayout5.setLayoutParams(layoutParams42);
            linearLayout5.setOrientation(LinearLayout.VERTICAL);
            linearLayout5.setBackgroundColor(Color.parseColor(cor));
            linearLayout5.setFocusable(false);
            // Vertical divider after each card, 4 dp wide and as tall as the row. Its side margins
            // come from the height unit and its top and bottom margins from the width unit. For
            // example, h = 19 and w = 10 give 76 and 57 pixels beside it and 100 pixels above and
            // below.
            LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(dpToPx(4), -1);
            layoutParams22.setMargins((h * 4), w * 10, (h * 3), w * 10);
            layoutParams22.gravity = 17;
            linearLayoutDiv.setLayoutParams(layoutParams22);
            linearLayoutDiv.setOrientation(LinearLayout.VERTICAL);
            linearLayoutDiv.setBackgroundColor(Color.parseColor("#9928282b"));
            linearLayoutDiv.setFocusable(false);
            // Thumbnails share a fixed height of 30 height units so cards line up in the row,
            // while their width follows the image.
            LinearLayout.LayoutParams layoutParams32 = new LinearLayout.LayoutParams(-2, h * 30);
            minimagem.setLayoutParams(layoutParams32);
            minimagem.setScaleType(ImageView.ScaleType.CENTER);
            minimagem.setAdjustViewBounds(true);
            loadImage(minimagem, imagem2);
            // Row that holds the category and the count, 35 dp tall. Its start and end margins of
            // 30 are raw pixels, not dp. Both inner rows fill this space, so gravity 19 (center
            // vertical, left) puts the category at the left edge and gravity 21 (center vertical,
            // right) puts the count at the right edge.
            RelativeLayout.LayoutParams layoutParams9 = new RelativeLayout.LayoutParams(-1, dpToPx(35));
            layoutParams9.setMarginStart(30);
            layoutParams9.setMarginEnd(30);
            relativeLayout2.setLayoutParams(layoutParams9);
            relativeLayout2.setFocusable(false);
            LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-1, -1);
            layoutParams10.setMargins(0, dpToPx(15), 0, 0);
            linearLayoutCat.setLayoutParams(layoutParams10);
            linearLayoutCat.setGravity(19);
            linearLayoutCat.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutCat.setFocusable(false);
            LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(-1, -1);
            layoutParams11.setMargins(0, dpToPx(15), 0, 0);
            linearLayoutDowns.setLayoutParams(layoutParams11);
            linearLayoutDowns.setGravity(21);
            linearLayoutDowns.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutDowns.setFocusable(false);
            LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12));
            catimg.setLayoutParams(layoutParams12);
            catimg.setBackgroundResource(R.drawable.hastag);
            // The icon sits in the background, so the background tint list is what colors it with
            // cor. The color filter acts only on image content set as the source.
            catimg.setColorFilter(Color.parseColor(cor));
            catimg.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(cor)));
            catimg.setFocusable(false);
            catimg.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-2, -2);
            cat_text.setLayoutParams(layoutParams13);
            cat_text.setGravity(17);
            cat_text.setPaddingRelative(dpToPx(10), 0, dpToPx(10), 0);
            cat_text.setText(cat);
            cat_text.setTextColor(Color.parseColor("#FFFFFFFF"));
            cat_text.setTextSize(2, 16.0f);
            cat_text.setFocusable(false);
            LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(-2, -2);
            downs_text.setLayoutParams(layoutParams14);
            downs_text.setGravity(17);
            downs_text.setPaddingRelative(dpToPx(10), 0, dpToPx(10), 0);
            downs_text.setText(downs);
            downs_text.setTextColor(Color.parseColor("#FFFFFFFF"));
            downs_text.setTextSize(2, 16.0f);
            downs_text.setFocusable(false);
            LinearLayout.LayoutParams layoutParams15 = new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12));
            downsimg.setLayoutParams(layoutParams15);
            downsimg.setBackgroundResource(R.drawable.download);
            if (fromTo.split("view").length > 1) {
                downsimg.setBackgroundResource(R.drawable.view);
            }
            downsimg.setColorFilter(Color.parseColor(cor));
            downsimg.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(cor)));
            downsimg.setFocusable(false);
            downsimg.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams16 = new LinearLayout.LayoutParams(-1, -2);
            textNome.setLayoutParams(layoutParams16);
            textNome.setGravity(17);
            textNome.setPadding(0, dpToPx(20), 0, dpToPx(20));
            textNome.setText(name);
            textNome.setTextColor(Color.parseColor("#FFFFFF"));
            textNome.setTextSize(2, 28.0f);
            LinearLayout.LayoutParams layoutParams17 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams17.gravity = 17;
            button.setLayoutParams(layoutParams17);
            button.setGravity(17);
            // Shows the size string as given, so '120' becomes 'BAIXAR   (120 mb)'. The same
            // 'view' test as the icon then swaps the label to ACESSAR.
            button.setText("BAIXAR   (" + tamanho + " mb)");
            if (fromTo.split("view").length > 1) {
                button.setText("ACESSAR");
            }
            button.setTextColor(Color.parseColor("#FFFFFF"));
            button.setLinkTextColor(Color.parseColor("#FFFFFF"));
            button.setLinkTextColor(Color.parseColor("#FFFFFF"));
            button.setHighlightColor(Color.parseColor("#FFFFFF"));
            button.setFocusable(true);
            button.setTextSize(2, 18.0f);
            button.setBackground(createButtonBackground(pressColor, cor));
            linearLayoutCat.addView(catimg);
            linearLayoutCat.addView(cat_text);
            relativeLayout2.addView(linearLayoutCat);
            linearLayoutDowns.addView(downsimg);
            linearLayoutDowns.addView(downs_text);
            relativeLayout2.addView(linearLayoutDowns);
            linearLayout4.addView(linearLayout5);
            linearLayout4.addView(minimagem);
            // The category and count row appears only in layout mode 1. Any other value leaves
            // each card with the strip, image, name and button.
            if (layoutMode == 1) {
                linearLayout4.addView(relativeLayout2);
            }
            linearLayout4.addView(textNome);
            linearLayout4.addView(button);
            // Card and divider are added as a pair, so the last card is also followed by a
            // divider.
            linearLayout3.addView(linearLayout4);
            linearLayout3.addView(linearLayoutDiv);
            i++;
        }
        linearLayoutTopo.addView(logo);
        horizontalScrollView.addView(linearLayout3);
        linearLayout2.addView(linearLayoutTopo);
        linearLayout2.addView(horizontalScrollView);
        scrollView.addView(linearLayout2);
        relativeLayout.addView(scrollView);
        // An empty number means no support widget. equals is called on the number itself, so it
        // must not be null.
        if (!zapNumber.equals("")) {
            relativeLayout.addView(buildWhatsappLayout(zapNumber));
        }
        // Permissions are asked for after the screen is built, each time a builder runs.
        requestStoragePermissions();
    }

    /**
     * Uses the same card recipe as the horizontal builder but stacks the cards in one column. Each
     * card carries its own horizontal divider at the bottom, and the logo and column widths are
     * percentages of screen width. It is not called from inside this class.
     */
    final void buildVerticalLayout(String title, String imagem, String cor, String bg, String zapNumber, ArrayList<DownloadItem> itemList, String pressColor, ArrayList<Slide> slideList, int layoutMode) {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        RelativeLayout relativeLayout = findViewById(R.id.main);
        ScrollView scrollView = new ScrollView(this);
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout linearLayout2 = new LinearLayout(this);
        ImageView imageView = new ImageView(this);
        LinearLayout linearLayout3 = new LinearLayout(this);
        ImageView imageView2 = new ImageView(this);
        imageView2.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        imageView2.setAdjustViewBounds(true);
        imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView2.setBackground(null);
        loadImage(imageView2, bg);
        relativeLayout.addView(imageView2);
        // w * 90 and w * 94 below make the logo and the column 90 and 94 percent of screen width,
        // for example 900 and 940 pixels on a 1080 pixel wide screen. The column is centered
        // because its parent has gravity 17.
        int w = width / 100;
        int h = height / 100;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.gravity = 48;
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(17);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayout2.setGravity(17);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams minilogo = new LinearLayout.LayoutParams((w * 90), -2);
        minilogo.gravity = 17;
        imageView.setLayoutParams(minilogo);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setAdjustViewBounds(true);
        loadImage(imageView, imagem);
        linearLayout3.setLayoutParams(new LinearLayout.LayoutParams((w * 94), -2));
        linearLayout3.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < itemList.size(); i++) {
            DownloadItem item = itemList.get(i);
            String name = item.getName();
            String imagem2 = item.getImage();
            String tamanho = item.getSize();
            String fromTo = item.getFromTo();
            String cat = item.getCategory();
            String downs = item.getCount();
            LinearLayout linearLayout4 = new LinearLayout(this);
            ImageView minimagem = new ImageView(this);
            LinearLayout linearLayout5 = new LinearLayout(this);
            RelativeLayout relativeLayout2 = new RelativeLayout(this);
            LinearLayout linearLayoutCat = new LinearLayout(this);
            ImageView catimg = new ImageView(this);
            TextView cat_text = new TextView(this);
            LinearLayout linearLayoutDowns = new LinearLayout(this);
            ImageView downsimg = new ImageView(this);
            TextView downs_text = new TextView(this);
            LinearLayout linearLayoutDiv = new LinearLayout(this);
            TextView textNome = new TextView(this);
            Button button = createButton(fromTo, pressColor, cor, slideList, name);
            LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(-1, -1);
            layoutParams4.setMargins(0, 0, 0, 0);
            layoutParams4.gravity = 17;
            linearLayout4.setLayoutParams(layoutParams4);
            linearLayout4.setOrientation(LinearLayout.VERTICAL);
            LinearLayout.LayoutParams layoutParams42 = new LinearLayout.LayoutParams(-1, dpToPx(4));
            layoutParams42.setMargins(0, 0, 0, 0);
            layoutParams42.gravity = 17;
            linearLayout5.setLayoutParams(layoutParams42);
            linearLayout5.setOrientation(LinearLayout.VERTICAL);
            linearLayout5.setBackgroundColor(Color.parseColor(cor));
            linearLayout5.setFocusable(false);
            // Horizontal divider 4 dp tall, inset by ten height units on each side and five above
            // and below. With h = 19 that is 190 pixel side margins and 95 pixel gaps.
            LinearLayout.LayoutParams layoutParams22 = new LinearLayout.LayoutParams(-1, dpToPx(4));
            layoutParams22.setMargins((h * 10), (h * 5), (h * 10), (h * 5));
            layoutParams22.gravity = 17;
            linearLayoutDiv.setLayoutParams(layoutParams22);
            linearLayoutDiv.setOrientation(LinearLayout.VERTICAL);
            linearLayoutDiv.setBackgroundColor(Color.parseColor("#9928282b"));
            linearLayoutDiv.setFocusable(false);
            // Here the thumbnail spans the column width and keeps its natural height, unlike the
            // fixed h * 30 height in the horizontal builder.
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams3.gravity = 17;
            minimagem.setLayoutParams(layoutParams3);
            minimagem.setScaleType(ImageView.ScaleType.CENTER);
            minimagem.setAdjustViewBounds(true);
            loadImage(minimagem, imagem2);
            RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(-1, dpToPx(35));
            layoutParams5.setMarginStart(30);
            layoutParams5.setMarginEnd(30);
            relativeLayout2.setLayoutParams(layoutParams5);
            relativeLayout2.setFocusable(false);
            LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(-1, -1);
            layoutParams6.setMargins(0, dpToPx(15), 0, 0);
            linearLayoutCat.setLayoutParams(layoutParams6);
            linearLayoutCat.setGravity(19);
            linearLayoutCat.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutCat.setFocusable(false);
            LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(-1, -1);
            layoutParams7.setMargins(0, dpToPx(15), 0, 0);
            linearLayoutDowns.setLayoutParams(layoutParams7);
            linearLayoutDowns.setGravity(21);
            linearLayoutDowns.setOrientation(LinearLayout.HORIZONTAL);
            linearLayoutDowns.setFocusable(false);
            LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12));
            catimg.setLayoutParams(layoutParams8);
            catimg.setBackgroundResource(R.drawable.hastag);
            catimg.setColorFilter(Color.parseColor(cor));
            catimg.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(cor)));
            catimg.setFocusable(false);
            catimg.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams(-2, -2);
            cat_text.setLayoutParams(layoutParams9);
            cat_text.setGravity(17);
            cat_text.setPaddingRelative(dpToPx(10), 0, dpToPx(10), 0);
            cat_text.setText(cat);
            cat_text.setTextColor(Color.parseColor("#FFFFFFFF"));
            cat_text.setTextSize(2, 16.0f);
            cat_text.setFocusable(false);
            LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(-2, -2);
            downs_text.setLayoutParams(layoutParams10);
            downs_text.setGravity(17);
            downs_text.setPaddingRelative(dpToPx(10), 0, dpToPx(10), 0);
            downs_text.setText(downs);
            downs_text.setTextColor(Color.parseColor("#FFFFFFFF"));
            downs_text.setTextSize(2, 16.0f);
            downs_text.setFocusable(false);
            LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams(dpToPx(12), dpToPx(12));
            downsimg.setLayoutParams(layoutParams11);
            downsimg.setBackgroundResource(R.drawable.download);
            if (fromTo.split("view").length > 1) {
                downsimg.setBackgroundResource(R.drawable.view);
            }
            downsimg.setColorFilter(Color.parseColor(cor));
            downsimg.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(cor)));
            downsimg.setFocusable(false);
            downsimg.setAdjustViewBounds(true);
            LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams12.setMarginStart(20);
            layoutParams12.setMarginEnd(20);
            textNome.setLayoutParams(layoutParams12);
            textNome.setGravity(17);
            textNome.setPadding(0, dpToPx(15), 0, dpToPx(15));
            textNome.setText(name);
            textNome.setTextColor(Color.parseColor("#FFFFFF"));
            // The name is kept to one line with an ellipsis at the end, so a long name cannot
            // change the card height.
            textNome.setSingleLine(true);
            textNome.setEllipsize(TextUtils.TruncateAt.END);
            textNome.setTextSize(2, 28.0f);
            LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(-1, -2);
            layoutParams13.gravity = 17;
            layoutParams13.setMarginStart(30);
            layoutParams13.setMarginEnd(30);
            button.setLayoutParams(layoutParams13);
            button.setGravity(17);
            button.setText("BAIXAR   (" + tamanho + " mb)");
            if (fromTo.split("view").length > 1) {
                button.setText("ACESSAR");
            }
            button.setTextColor(Color.parseColor("#FFFFFF"));
            button.setLinkTextColor(Color.parseColor("#FFFFFF"));
            button.setLinkTextColor(Color.parseColor("#FFFFFF"));
            button.setHighlightColor(Color.parseColor("#FFFFFF"));
            button.setFocusable(true);
            button.setTextSize(2, 18.0f);
            button.setBackground(createButtonBackground(pressColor, cor));
            linearLayoutCat.addView(catimg);
            linearLayoutCat.addView(cat_text);
            relativeLayout2.addView(linearLayoutCat);
            linearLayoutDowns.addView(downsimg);
            linearLayoutDowns.addView(downs_text);
            relativeLayout2.addView(linearLayoutDowns);
            linearLayout4.addView(linearLayout5);
            linearLayout4.addView(minimagem);
            if (layoutMode == 1) {
                linearLayout4.addView(relativeLayout2);
            }
            linearLayout4.addView(textNome);
            linearLayout4.addView(button);
            // Unlike in the horizontal builder, the divider lives inside the card, below its
            // button.
            linearLayout4.addView(linearLayoutDiv);
            linearLayout3.addView(linearLayout4);
        }
        linearLayout2.addView(imageView);
        linearLayout.addView(linearLayout2);
        linearLayout.addView(linearLayout3);
        scrollView.addView(linearLayout);
        relativeLayout.addView(scrollView);
        if (!zapNumber.equals("")) {
            relativeLayout.addView(buildWhatsappLayout(zapNumber));
        }
        requestStoragePermissions();
    }

    /**
     * Fetches the banner into the imageView2 view from the inflated layout. Like every image here
     * it loads asynchronously, so this returns before the bitmap arrives. It is not called from
     * inside this class.
     */
    final void loadBannerImage(String imagem) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        RelativeLayout relativeLayout = findViewById(R.id.main);
        LinearLayout linearLayout2 = new LinearLayout(this);
        ImageView imageView = findViewById(R.id.imageView2);
        loadImage(imageView, imagem);
    }

    // Downloads the image off the main thread, and shows it once it arrives
    private void loadImage(ImageView imageView, String url) {
        // One new thread per call. For n items each builder therefore starts n + 2 concurrent
        // downloads: one for the background, one for the logo and one thumbnail per item.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // decodeStream returns null when the bytes are not a decodable image, and that
                    // null is still posted, leaving the view empty. The catch covers IOException,
                    // which includes a malformed URL.
                    Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
                    // Views may only be changed on the UI thread, so the bitmap is handed back
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Deletes depth first, removing children before their parent, because File.delete cannot
     * remove a directory that still has entries. It is not called from inside this class.
     */
    public void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * From API 23 on these are runtime permissions; below that nothing is asked. Both checks run
     * in the same call. If read access is missing, read and write are requested together with
     * request code 1. If write access is missing, a second request for write alone follows.
     */
    public void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"}, 1);
            }
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            }
        }
    }

    /**
     * Back exits only on the second press. The first press sets the flag and shows a hint toast;
     * the next clears the flag and lets the default handling finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            backPressedOnce = false;
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, "Volte novamente para sair.", Toast.LENGTH_LONG).show();
    }

    
    /**
     * Hides the action bar and sets the full-screen and no-limits window flags before the layout
     * is inflated. requireNonNull throws if the theme provides no action bar. Night mode is forced
     * off, and loading starts last because it needs the inflated spinner.
     */
    @Override 
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_main);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        loadContent();
    }
}
