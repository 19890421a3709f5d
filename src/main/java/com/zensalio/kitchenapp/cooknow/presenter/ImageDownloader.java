package com.zensalio.kitchenapp.cooknow.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zensalio.kitchenapp.prod.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Helper class that replaces the tags of the cook now text with
 * drawable icons and colored text, then shows the result in a text view.
 *
 */
public class  ImageDownloader {

    /**
     * Shared ImageDownloader instance
     */
    public static ImageDownloader self = new ImageDownloader();


    public enum Mode {NO_ASYNC_TASK, NO_DOWNLOADED_DRAWABLE, CORRECT}


    /**
     * Mode of the {@code ImageDownloader}
     */
    private Mode mode = Mode.CORRECT;

    /**
     * List of drawables for cook now icons
     */
    private List<Drawable> downloadedDrawables;

    /**
     * Cooknow text
     */
    private String text;

    /**
     * Textview
     */
    private TextView textView;

    /**
     * Progress bar
     */
    private ProgressBar progressBar;


    /**
     * Returns the one shared instance. Every call to startUpdatingSpannable overwrites its text,
     * view and drawable fields, so only the latest call's values are used.
     */
    public static ImageDownloader getInstance() {
        return self;
    }


    /**
     * Each name in imgUrl is looked up as a drawable resource of this package. Names that do not
     * resolve (id 0) are skipped, so the next drawable found takes that icon slot instead.
     */
    public void startUpdatingSpannable(Context context, String[] imgUrl, String text, TextView textView, ProgressBar progressBar){

        downloadedDrawables = new ArrayList<>(imgUrl.length);
        this.text = text;
        this.textView = textView;
        this.progressBar = progressBar;

        for(String url : imgUrl){
            int resId = context.getResources().getIdentifier(url, "drawable", context.getPackageName());
            if(resId != 0){
                // The theme-aware overload exists only from Lollipop on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    downloadedDrawables.add( context.getResources().getDrawable(resId, context.getTheme()));

                } else {
                    downloadedDrawables.add( context.getResources().getDrawable(resId));

                }
            }
        }

        updateTextView(context);
    }


    /**
     * Update TextView
     *
     * @param context
     */
    private synchronized void updateTextView(Context context) {
        progressBar.setVisibility(View.INVISIBLE);
        textView.setText(addSmileySpans(context, text));
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Method that change tags <icon></ icon> in image
     *
     * @param context
     * @param text
     * @return
     */
    public CharSequence addSmileySpans(Context context, CharSequence text) {
        // Each tag is padded with spaces. Only the brackets are removed later, so the spaces stay
        // around the icon.
        String parsedText = text.toString().replace("<icon>", " <icon> ");
        SpannableStringBuilder builder = new SpannableStringBuilder(parsedText);
        Pattern pattern = Pattern.compile("<icon>");
        if (pattern != null) {
            Matcher matcher = pattern.matcher(parsedText);
            int tagsFound = 0;
            while(matcher.find()) {
                String tagName = matcher.group().subSequence(1, matcher.group().length() - 1).toString();
                System.out.println("pattern is::" + tagName);
                // Each earlier tag removed two characters ('<' and '>') from the builder. The
                // matcher still reads the unedited parsedText, so offsets move back by 2 per tag
                // already handled.
                int start = matcher.start() - (tagsFound*2);
                int end = matcher.end() - (tagsFound*2);
                // If there are more tags than drawables, the error is logged and the loop stops,
                // leaving the remaining tags as literal text.
                if (tagsFound > downloadedDrawables.size()-1) {
                    Log.e("ImageDownloaderCookNow", "Errore di formattazione stringa");
                    break;
                }
                Drawable myDrawable = downloadedDrawables.get(tagsFound);
                int size = context.getResources().getDimensionPixelSize(R.dimen.cooknow_icon_size);
                myDrawable.setBounds(0, 0, size, size);
                ImageSpan span = new ImageSpan(myDrawable, 0);
                // The image covers "icon" inside the brackets. Deleting '<' first moves '>' from
                // end-1 to end-2. For example, "a<icon>b" becomes "a icon b" with the image over
                // "icon".
                builder.setSpan(span, start + 1, end - 1, 0);
                builder.delete(start, start + 1);
                builder.delete(end - 2, end - 1);
                tagsFound++;
            }

            //mettere rosso testo tra h
            Pattern patternStart = Pattern.compile("<h>");
            Pattern patternEnd = Pattern.compile("</h>");
            Matcher matcherStart = patternStart.matcher(builder.toString());
            Matcher matcherEnd = patternEnd.matcher(builder.toString());
            // Each <h>...</h> pair removes 7 characters (3 + 4). Both matchers read a snapshot
            // taken before any deletion, hence the shift of 7 per earlier pair; the closing tag is
            // searched in that snapshot from the unshifted end of the opening one.
            int tagPosFor7 = 0;
            while (matcherStart.find()) {
                int start = matcherStart.end() - (tagPosFor7 * 7);
                if (matcherEnd.find(matcherStart.end())) {
                    int end = matcherEnd.start() - (tagPosFor7 * 7);
                    // Example: "x<h>ab</h>" gives start 4 and end 6. The red span goes on "ab",
                    // then "<h>" at 1..4 and "</h>" (now at 3..7) are deleted, leaving "xab" with
                    // "ab" red.
                    builder.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.delete(matcherStart.start() - (tagPosFor7*7), matcherStart.start() - (tagPosFor7*7) + 3);
                    builder.delete(end - 3, + end + 1);
                }
                tagPosFor7++;
            }

        }
        return builder;
    }
}
